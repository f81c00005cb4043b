/*
 * Fetches school, area and city lists from the server in the background and rebuilds the local
 * SQLite tables from them. It then stores the remote version code and, after the run, passes the
 * valid schools to the listener. The raw downloaded school and area lists stay available through
 * the getters after the task ends.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteCitysDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class LoadSchoolsOnlineTask extends MyAsyncTask<Void, Void, Void> {

	private static final String TAG = LoadSchoolsOnlineTask.class
			.getSimpleName();

	private Context context;

	private List<NamedInfo> schools;

	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;
	private SqliteCitysDao citysDao;
	private ArrayList<SchoolInfo> schoolInfos;
	private ArrayList<AreaInfo> areaInfos;
	private AsyncTaskListener asynTaskListener;

	public AsyncTaskListener getAsynTaskListener() {
		return asynTaskListener;
	}

	public void setAsynTaskListener(AsyncTaskListener asynTaskListener) {
		this.asynTaskListener = asynTaskListener;
	}

	public LoadSchoolsOnlineTask(Context context) {
		this.context = context;
		schoolsDao = SqliteSchoolsDao.getInstance(context);
		areaDao = SqliteAreaDao.getInstance(context);
		citysDao = SqliteCitysDao.getInstance(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Written on the background thread and read in onPostExecute, which runs after
		// doInBackground returns.
		schools = getSchoolsFromServer();
		return null;
	}

	protected List<NamedInfo> getSchoolsFromServer() {
		List<NamedInfo> schools = null;

		schoolInfos = new ArrayList<SchoolInfo>();
		areaInfos = new ArrayList<AreaInfo>();
		ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();

		JsonParser.getSchoolsAllNew(WebInterfaces.URL_SCHOOLLIST, areaInfos,
				schoolInfos, cityInfos);
		// A separate copy, so removals in deleteInvalideSchools leave the list returned by
		// getOnLineLoadedSchools untouched.
		schools = new ArrayList<NamedInfo>(schoolInfos);

		// Tables are replaced only when schools or areas were parsed, so an empty result keeps the
		// stored data; cities alone do not trigger a rebuild.
		if (areaInfos.size() > 0 || schoolInfos.size() > 0) {
			// 清空Schools、Areas、Citys表
			schoolsDao.deleteAll();
			areaDao.deleteAll();
			citysDao.deleteAll();

			insertSchools(schoolInfos);

			for (CityInfo cityInfo : cityInfos) {
				if (cityInfo.ensure()) {
					citysDao.insert(cityInfo);
				}
			}

			for (AreaInfo areaInfo : areaInfos) {
				if (areaInfo.ensure()) {
					areaDao.insert(areaInfo);
				}
			}
		}

		// The version code is saved even when nothing was parsed.
		String remoteVersion = JsonParser
				.getVersionCode(WebInterfaces.URL_SCHOOLCOUNT);
		SaveLoginInfo.saveVersionCode(context, remoteVersion);
		return deleteInvalideSchools(schools);
	}

	private List<NamedInfo> deleteInvalideSchools(List<NamedInfo> schools) {
		if (schools != null) {
			for (int i = 0; i < schools.size(); i++) {
				if (!schools.get(i).ensure()) {
					schools.remove(i);
					// Steps back because removal shifts the next element into index i; with [a,
					// bad, c], c moves to index 1 and is checked next.
					i--;
				}
			}
		}
		return schools;
	}

	private boolean insertSchools(List<SchoolInfo> schools) {
		boolean ret = true;
		for (SchoolInfo s : schools) {
			// Each call overwrites ret, so only the last insert's result is returned, and an empty
			// list yields true.
			ret = insertSchool(s);
		}
		return ret;
	}

	private boolean insertSchool(SchoolInfo schoolInfo) {
		boolean result = true;
		// Schools failing ensure() are not inserted and report false.
		if (schoolInfo.ensure()) {
			boolean tempRet = schoolsDao.insert(schoolInfo);
			if (result) {
				result = tempRet;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asynTaskListener != null) {
			asynTaskListener.onPostExecute(schools);
		}

		// References are cleared once delivered, so the finished task no longer holds the Context
		// or listener.
		context = null;
		asynTaskListener = null;
	}

	public List<SchoolInfo> getOnLineLoadedSchools() {
		return schoolInfos;
	}

	public List<AreaInfo> getOnLineLoadedAreas() {
		return areaInfos;
	}

}
