/*
 * Tracks a pull in onTouchEvent using only the down and up positions. A down while the first
 * visible item is the header records startY, and an up far enough below it calls
 * setRefreshing(true) and then the listener. The header's text and spinner follow refreshing,
 * which also blocks new pulls until onRefreshComplete.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.DisplayUtil;

/**
 * A list that, once its refresh header is added, asks its listener to refresh when it is pulled
 * down from the top by PULL_DISTANCE dp or more, and shows a spinner until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Given in dp and turned into pixels on each release, so the pull length looks the same at any
	 * screen density.
	 */
	private static final int PULL_DISTANCE = 60;

	private OnRefreshListener onRefreshListener;
	private View headerView;
	private TextView tvRefresh;
	private View pbRefresh;
	private boolean refreshing;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before onRefreshComplete, which uses the header's views.
	 */
	public void addRefreshHeaderView() {
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header,
				this, false);
		tvRefresh = (TextView) headerView.findViewById(R.id.tvRefresh);
		pbRefresh = headerView.findViewById(R.id.pbRefresh);
		// Added as not selectable and with no data.
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		setRefreshing(false);
	}

	private void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		pbRefresh.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		tvRefresh.setText(refreshing ? R.string.school_refreshing : R.string.school_pull_to_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerView != null && !refreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Tracking only starts at the top; a down further down the list stores -1.
					startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_UP:
					// If 60 dp comes to 120 px, a finger put down at y 100 and lifted at 230 moves
					// 130 px and refreshes; one lifted at 200 does not.
					if (startY >= 0 && ev.getY() - startY >= DisplayUtil.dp2px(getContext(),
							PULL_DISTANCE)) {
						// refreshing is set before the callback, so a listener that calls
						// onRefreshComplete at once is not overridden.
						setRefreshing(true);
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
					}
					startY = -1;
					break;
			}
		}
		// Always passed on, so scrolling and item clicks work during and after a pull.
		return super.onTouchEvent(ev);
	}
}
