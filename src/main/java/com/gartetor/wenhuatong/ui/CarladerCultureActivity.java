/*
 * Hosts two calendar fragments in a ViewFlipper, a week view and a month view, and flips between
 * them with paired animations. The week fragment calls goToCalendar to flip forward to the month
 * page for a date. The month page calls backToCultureWeekCalendar to flip back, reporting whether
 * it initialized. isShowCalendar records which page is showing, so Back returns to the week page
 * before leaving. calendarInitSuccess decides, on the next forward flip, whether the existing
 * month fragment gets the new date or is replaced by a fresh one.
 */
package com.gartetor.wenhuatong.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.wenhuatong.wuxi.R;

public class CarladerCultureActivity extends DefaultFragmentActivity implements CultureCalendarFragment.OnCultureCalendarListener,DayCalendarFragment.OnBackToCultureCalendarListener{

	private ViewFlipper	calendarFlipper;//日期页面切换控件
	private CultureCalendarFragment cultureCalendarFragment;
	private DayCalendarFragment	   dayCalendarFragment;//日期页面控件
	/**
	 * True after showNext and false after showWeekView. onBackPressed reads it.
	 */
	private boolean				isShowCalendar;//是否显示月历界面
	/**
	 * Set by the month fragment on the way back and read by showCalendarView on the next forward
	 * flip.
	 */
	private boolean			calendarInitSuccess;//月历信息初始化是否成功
	private Handler			   mHandler;//消息处理控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_culture_calader);

		calendarFlipper = (ViewFlipper)findViewById(R.id.calendarFlipper);

		mHandler = new Handler();

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_weekCalendar);
		// A fragment restored by the fragment manager is reused and not added again; the fields
		// then point at the restored fragments.
		if (fragment==null) {
			cultureCalendarFragment = CultureCalendarFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fr_weekCalendar, cultureCalendarFragment).commit();
		} else {
			cultureCalendarFragment = (CultureCalendarFragment) fragment;
		}
		// Null until showCalendarView first adds the month fragment.
		dayCalendarFragment = (DayCalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fr_monthCalendar);
	}

	private void showWeekView(){
		showPre();
		isShowCalendar = false;
		// 切换动画之后再补建周历页面
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 500 ms later, after the flip animation, and adds a week fragment only if
				// the container holds none.
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_weekCalendar);
				 if (fragment == null) {
					 cultureCalendarFragment = CultureCalendarFragment.newInstance();
					 getSupportFragmentManager().beginTransaction().add(R.id.fr_weekCalendar, cultureCalendarFragment).commit();
				 }
			}
		}, 500);
	}
	
	private void showPre(){
		calendarFlipper.setInAnimation(getApplicationContext(), com.gartetor.core.R.anim.scale_in_left);
		calendarFlipper.setOutAnimation(getApplicationContext(), com.gartetor.core.R.anim.slide_out_right);
		calendarFlipper.showPrevious();
	}
	
	/**
	 * 显示月历页面
	 * @param year 　用户选中年份
	 * @param month　用户选中月份
	 * @param day  用户选中的日期
	 */
	private void showCalendarView(int year, int month, int day){
		// Three cases: with no fragment, a new one is added for the date; with one that
		// initialized, it just gets the new date; with one that failed, it is replaced by a fresh
		// instance. Then the page flips.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_monthCalendar);
		if(fragment == null){
			dayCalendarFragment = DayCalendarFragment.newInstance(year, month, day);
			getSupportFragmentManager().beginTransaction().add(R.id.fr_monthCalendar, dayCalendarFragment).commit();
		} else if(calendarInitSuccess){
			dayCalendarFragment.setSelectDate(year, month, day);
		} else {
			dayCalendarFragment = DayCalendarFragment.newInstance(year, month, day);
			getSupportFragmentManager().beginTransaction().replace(R.id.fr_monthCalendar, dayCalendarFragment).commit();
		}
		showNext();
	}
	
	private void showNext(){
		calendarFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				com.gartetor.core.R.anim.slide_in_right));
		calendarFlipper.setOutAnimation(getApplicationContext(),
				com.gartetor.core.R.anim.scale_out_left);
		calendarFlipper.showNext();
		// Set after the flip, so Back from here goes to the week page.
		isShowCalendar = true;
	}
	
	@Override
	public void goToCalendar(int year, int month, int day) {
		showCalendarView(year, month, day);
	}

	@Override
	public void backToCultureWeekCalendar(boolean initSuccess) {
		this.calendarInitSuccess = initSuccess;
		showWeekView();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Reuses the backward flip's animations when the activity closes.
		overridePendingTransition(com.gartetor.core.R.anim.scale_in_left,com.gartetor.core.R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		// While the month page is showing, Back flips to the week page instead of closing.
		if(isShowCalendar){
			showWeekView();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public void setCurWeek(int year, int month, int day) {
		// The call is ignored when no week fragment is held.
		if(cultureCalendarFragment!=null)
			cultureCalendarFragment.setWeekDate(year, month, day);
	}
}
