/*
 * Checks the online school download driven through UpdateSchoolManager and LoadSchoolsOnlineTask.
 * Each test starts from tables holding one old school, serves JSON over HTTP and waits for the
 * load to finish. It then reads back the schools, areas and cities tables and the version saved in
 * preferences. The second test also runs the task on its own to see what its listener receives.
 */
package com.gartetor.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import com.gartetor.document.NamedInfo;
import com.gartetor.school.dao.SchoolDbHelper;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoadSchoolsOnlineTaskTest extends SchoolTestSupport {

	private SqliteSchoolsDao schools;

	@Before
	public void storeAnOldSchool() {
		schools = SqliteSchoolsDao.getInstance(app);
		schools.insert(school(9, "旧学校", "jiuxuexiao", 9, 9));
	}

	private String version() {
		// Reads the version the load saves in the login_info preferences; null when none is saved.
		return app.getSharedPreferences("login_info", 0).getString("versionCode", null);
	}

	private List<String> storedNames() {
		List<String> names = new ArrayList<String>();
		for (NamedInfo info : schools.getAll()) {
			names.add(info.getName());
		}
		return names;
	}

	@Test
	public void refreshReplacesTheTablesAndSavesTheVersion() throws Exception {
		// Uses the server's default data, which holds the nine schools listed below.
		UpdateSchoolManager manager = loadOnline();
		assertEquals(Arrays.asList("滨湖区图书馆", "江南大学", "江阴市图书馆", "梁溪区图书馆", "太湖学院",
				"无锡商业职业技术学院", "无锡市图书馆", "无锡职业技术学院", "新吴区图书馆"), storedNames());
		SqliteAreaDao areas = SqliteAreaDao.getInstance(app);
		// Area 222 exists after the load and area 310 does not; the tables hold 4 areas and 2
		// cities.
		assertEquals("滨湖区", areas.get(222).getName());
		assertNull(areas.get(310));
		assertEquals(4, areas.getAll().size());
		assertEquals(2, DatabaseUtils.queryNumEntries(SchoolDbHelper.getInstance(app)
				.getReadableDatabase(), SchoolDbHelper.T_CITYS));
		assertEquals("12", version());
		assertEquals(9, manager.getOnLineLoadedSchools().size());
	}

	@Test
	public void onlyValidEntriesAreStoredAndAnEmptyOrFailedDownloadKeepsTheTables() throws Exception {
		// Three schools are served: one valid, one with id 0 and one with an empty name. Only the
		// valid one reaches the table, while the manager still reports all 3 downloaded.
		serve(data("7", 1, "甲校", "jiaxiao", 1, 1, 0, "无号", "wuhao", 1, 1,
				2, "", "kong", 1, 1));
		UpdateSchoolManager manager = loadOnline();
		assertEquals(Arrays.asList("甲校"), storedNames());
		assertEquals(3, manager.getOnLineLoadedSchools().size());
		// The task's own listener gets the valid schools it downloaded.
		final List<?>[] delivered = { null };
		LoadSchoolsOnlineTask task = new LoadSchoolsOnlineTask(app);
		task.setAsynTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				delivered[0] = (List<?>) result;
			}
		});
		// The task delivers its result through onPostExecute on the main looper, which waitFor
		// keeps advancing.
		task.execute();
		waitFor(() -> delivered[0] != null);
		assertEquals("甲校", ((NamedInfo) delivered[0].get(0)).getName());
		assertEquals(1, delivered[0].size());

		// A download with a version but no entries leaves the tables as they were, yet still saves
		// the new version.
		serve(data("8"));
		loadOnline();
		assertEquals(Arrays.asList("甲校"), storedNames());
		assertEquals(1, SqliteAreaDao.getInstance(app).getAll().size());
		assertEquals("8", version());

		// With the server stopped the load fails; the tables stay, but afterwards no version is
		// saved.
		server.stop();
		loadOnline();
		assertEquals(Arrays.asList("甲校"), storedNames());
		assertNull(version());
	}
}
