/*
 * Rows read from the given list, which the adapter keeps without copying. setSelectedId redraws
 * the rows so one school shows highlighted.
 */
package com.gartetor.school;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.document.AreaInfo;

import java.util.List;

/**
 * A row per school or area: its name, an arrow on an area, the selected school highlighted.
 */
public class SchoolAdapter extends BaseAdapter {

	private static final int SELECTED_COLOR = 0xFFD6E6F5;

	private final Context context;
	private final List<NamedInfo> schoolList;
	/**
	 * -1 matches no entry whose ensure() holds, since those ids are above 0, so nothing starts
	 * highlighted.
	 */
	private int selectedId = -1;

	public SchoolAdapter(Context context, List<NamedInfo> schoolList) {
		this.context = context;
		this.schoolList = schoolList;
	}

	public List<NamedInfo> getSchoolList() {
		return schoolList;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		// Redraws the visible rows so the highlight moves at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return schoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id; entry ids are not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the school_item layout's root view is a TextView. A recycled row keeps
		// its old arrow and background until they are set again below.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(R.layout.school_item, parent,
					false);
		}
		NamedInfo info = schoolList.get(position);
		row.setText(info.getName());
		// The right-hand arrow appears on area rows only. 0 clears any arrow left over on a
		// recycled row.
		row.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				info instanceof AreaInfo ? R.drawable.school_area_arrow : 0, 0);
		// Areas are never highlighted, even when an area's id equals selectedId. The transparent
		// background clears the highlight on recycled rows.
		row.setBackgroundColor(info.getId() == selectedId && !(info instanceof AreaInfo)
				? SELECTED_COLOR : Color.TRANSPARENT);
		return row;
	}
}
