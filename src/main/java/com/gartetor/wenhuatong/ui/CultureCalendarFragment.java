/*
 * Keeps one Calendar, selected, as the state behind both the week strip and the event list. Every
 * change to it, whether from the week buttons, a day cell or setWeekDate, goes through showWeek.
 * showWeek redraws the seven day cells, empties the list and starts a LoadCulturesTask for that
 * day. Each task remembers its date and drops its answer if the selection has moved on, so only
 * the latest day's events reach the list. The month button leaves for the month calendar, and a
 * list tap opens ArticleDetailActivity.
 */
package com.gartetor.wenhuatong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.PageInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.util.JsonParser;
import com.gartetor.wenhuatong.wuxi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The week calendar: the week (Sunday to Saturday) of the selected day, the selected day marked,
 * and the culture events of that day from the culture server.
 */
public class CultureCalendarFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The host activity must implement this; onAttach casts to it and throws ClassCastException
	 * otherwise.
	 */
	public interface OnCultureCalendarListener {
		void goToCalendar(int year, int month, int day);
	}

	/**
	 * Only this many events of a day are requested; there is no paging here.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Starts at the current moment, time of day included. Day cells are cloned from it and moved
	 * by whole days, so they keep that time, and the equals test in showWeek matches exactly one
	 * cell.
	 */
	private final Calendar selected = Calendar.getInstance();
	/**
	 * Backs the adapter; every change must be followed by notifyDataSetChanged.
	 */
	private final List<ArticleNewsInfo> cultures = new ArrayList<ArticleNewsInfo>();
	private OnCultureCalendarListener listener;
	private TextView tvWeekTitle;
	private LinearLayout llWeekDays;
	private ArrayAdapter<ArticleNewsInfo> adapter;

	public static CultureCalendarFragment newInstance() {
		return new CultureCalendarFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnCultureCalendarListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_culture_calendar, container, false);
		tvWeekTitle = (TextView) view.findViewById(R.id.tvWeekTitle);
		llWeekDays = (LinearLayout) view.findViewById(R.id.llWeekDays);
		// Assumes the first seven children of llWeekDays are TextViews in order from Sunday to
		// Saturday. They share this click listener, and onClick tells them apart because their ids
		// fall through to the day branch.
		for (int i = 0; i < 7; i++)
			llWeekDays.getChildAt(i).setOnClickListener(this);
		view.findViewById(R.id.btnPreWeek).setOnClickListener(this);
		view.findViewById(R.id.btnNextWeek).setOnClickListener(this);
		view.findViewById(R.id.btnMonth).setOnClickListener(this);
		// With text1 given, ArrayAdapter would put toString into the first line. getView
		// overwrites both lines, with the title and then the time and address.
		adapter = new ArrayAdapter<ArticleNewsInfo>(getActivity(), android.R.layout.simple_list_item_2,
				android.R.id.text1, cultures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				ArticleNewsInfo info = getItem(position);
				((TextView) item.findViewById(android.R.id.text1)).setText(info.getTitle());
				((TextView) item.findViewById(android.R.id.text2)).setText(info.getActtime() + " " + info.getActaddress());
				return item;
			}
		};
		ListView lvCulture = (ListView) view.findViewById(R.id.lvCulture);
		// The empty view also shows while a day's events are loading, since showWeek empties the
		// list first.
		lvCulture.setEmptyView(view.findViewById(R.id.tvEmpty));
		lvCulture.setAdapter(adapter);
		lvCulture.setOnItemClickListener(this);
		// Called last because showWeek needs tvWeekTitle, llWeekDays and adapter to be set.
		showWeek();
		return view;
	}

	/**
	 * The month is zero-based, as Calendar.set takes it; the time of day in selected is kept.
	 */
	public void setWeekDate(int year, int month, int day) {
		selected.set(year, month, day);
		showWeek();
	}

	private void showWeek() {
		tvWeekTitle.setText(getString(R.string.calendar_month, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH) + 1));
		Calendar day = (Calendar) selected.clone();
		// Moves back to the week's Sunday. For a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so
		// it adds -3; on a Sunday it adds 0. Calendar.add carries across month ends, so a week can
		// read 29, 30, 31, 1, 2, 3, 4.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < 7; i++) {
			TextView tvDay = (TextView) llWeekDays.getChildAt(i);
			tvDay.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// A clone is needed because day keeps moving; each cell's tag holds its own day for
			// onClick.
			tvDay.setTag(day.clone());
			// Only the cell whose calendar equals selected gets the pressed background; 0 removes
			// any background left over from the last week.
			tvDay.setBackgroundResource(day.equals(selected) ? R.drawable.calendar_press : 0);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		cultures.clear();
		adapter.notifyDataSetChanged();
		// Earlier tasks keep running; the date check in onPostExecute drops their results.
		new LoadCulturesTask().execute(selectedDate());
	}

	private String selectedDate() {
		// %tF gives year, month and day with zero padding. The same string is both the request
		// date and the key a task compares against.
		return String.format(Locale.CHINA, "%tF", selected);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnMonth) {
			listener.goToCalendar(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
			return;
		}
		// Moving seven days lands on the same weekday of the neighbouring week, so that weekday
		// stays marked.
		if (id == R.id.btnPreWeek || id == R.id.btnNextWeek)
			selected.add(Calendar.DAY_OF_MONTH, id == R.id.btnPreWeek ? -7 : 7);
		else
			selected.setTimeInMillis(((Calendar) v.getTag()).getTimeInMillis());
		showWeek();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
		// Positions map straight into cultures, as the list has no header rows.
		intent.putExtra(ArticleDetailActivity.ArticleDetailInfoFragment.ARTICEL_ID, cultures.get(position).getArticleid());
		intent.putExtra(ArticleDetailActivity.ArticleDetailInfoFragment.BACK_NAME, getString(R.string.calendar_title));
		startActivity(intent);
	}

	/**
	 * Loads the events of one day, all categories; the answer is shown only if that day is still
	 * the selected one.
	 */
	private class LoadCulturesTask extends MyAsyncTask<String, Void, PageInfo> {
		private String date;
		/**
		 * Filled in the background and copied into cultures only in onPostExecute, so the
		 * adapter's list changes in one place.
		 */
		private final List<ArticleNewsInfo> found = new ArrayList<ArticleNewsInfo>();

		@Override
		protected PageInfo doInBackground(String... params) {
			date = params[0];
			return JsonParser.getArticleNewsInfoList(String.format(WenHuaTongInterface.WENHUATONG_SEARCH_CULTURE_BY_DATEANDCATE,
					date, date, 0, 0, PAGE_SIZE, 100, 100), found);
		}

		@Override
		protected void onPostExecute(PageInfo result) {
			// No activity means the fragment is detached; a different date means the user has
			// moved to another day since this task began.
			if (getActivity() == null || !date.equals(selectedDate()))
				return;
			// A null page means the request failed. The toast shows, and the list is still
			// replaced by whatever found holds.
			if (result == null)
				ToastManager.showNoNetWorkMessage(getActivity());
			cultures.clear();
			cultures.addAll(found);
			adapter.notifyDataSetChanged();
		}
	}
}
