/*
 * Keeps one application-wide manager that starts a LoadSchoolsOnlineTask, receives its callbacks
 * as the task's listener, and on completion copies the task's loaded schools and areas into its
 * own fields before telling its one registered listener. Call setListener before loadSchoolsOnline
 * if you need to hear when the load ends; only the most recently set listener is told.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;

import java.util.List;

/**
 * Refreshes the school list from the portal and keeps the schools and areas it loaded; null
 * until a load has finished.
 */
public class UpdateSchoolManager implements AsyncTaskListener {

	public interface UpdateSchoolListener {
		void onUpdateComplete();
	}

	/**
	 * Created lazily by getInstance under the class lock, so every caller shares the same lists
	 * and listener.
	 */
	private static UpdateSchoolManager mInstance;

	private final Context context;
	private UpdateSchoolListener listener;
	private LoadSchoolsOnlineTask task;
	private List<SchoolInfo> onLineSchools;
	private List<AreaInfo> onLineAreas;

	private UpdateSchoolManager(Context context) {
		this.context = context;
	}

	public static synchronized UpdateSchoolManager getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context rather than the caller's, so the long-lived singleton
			// holds no activity.
			mInstance = new UpdateSchoolManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public void setListener(UpdateSchoolListener listener) {
		this.listener = listener;
	}

	public void loadSchoolsOnline() {
		// Each call builds a fresh task and replaces the field, because an AsyncTask instance can
		// be executed only once.
		task = new LoadSchoolsOnlineTask(context);
		task.setAsynTaskListener(this);
		task.execute();
	}

	public List<SchoolInfo> getOnLineLoadedSchools() {
		return onLineSchools;
	}

	public List<AreaInfo> getOnLineLoadedAreas() {
		return onLineAreas;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object result) {
		// Reads the lists from whatever task the field holds when the callback runs.
		onLineSchools = task.getOnLineLoadedSchools();
		onLineAreas = task.getOnLineLoadedAreas();
		// Without a listener the lists are still stored, but no one is told.
		if (listener != null) {
			listener.onUpdateComplete();
		}
	}

	@Override
	public void onUpdateProgress(Object data) {
	}
}
