/*
 * Shared setup for the school tests. Before each test it starts a StandInServer and clears the
 * mInstance fields of the database helper, the DAOs and UpdateSchoolManager, so each test gets new
 * singletons bound to its own application. Tests can swap the server for one answering from a
 * folder built by data. waitFor runs the main looper while background work finishes, and
 * loadOnline combines both to run a full download.
 */
package com.gartetor.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.gartetor.school.dao.SchoolDbHelper;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteCitysDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** Fresh singletons, a stand-in server on chosen data, waiting for the main looper. */
abstract class SchoolTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	StandInServer server;
	Application app;

	@Before
	public void startServerAndApp() throws Exception {
		server = StandInServer.startAsProxy();
		// External storage is reported as mounted before anything reads it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The mInstance fields are static, so without clearing them a singleton from an earlier
		// test would keep that test's context and database.
		for (Class<?> type : new Class<?>[] { SchoolDbHelper.class, SqliteSchoolsDao.class,
				SqliteAreaDao.class, SqliteCitysDao.class, UpdateSchoolManager.class }) {
			Field instance = type.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Fetched after the reset; with lazy application loading, the application may be created
		// only at this call.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Replaces the server by one answering from dir, with the proxy setting pointing at it. */
	void serve(File dir) throws Exception {
		// The old server is stopped first so it no longer answers on its port.
		server.stop();
		server = new StandInServer(dir, new File("target/standin"));
		// These JVM-wide proxy settings make HTTP connections opened through the default proxy
		// selection go to the new server's port on this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Writes dir/schools.json of region 220: schools as id, name, pinyin, areaId, cityId. */
	File data(String version, Object... schools) throws Exception {
		// Each school takes five varargs in the order id, name, pinyin, areaId, cityId. A count
		// that is not a multiple of 5 ends in an ArrayIndexOutOfBoundsException.
		JSONObject data = new JSONObject().put("version", version);
		JSONArray areas = new JSONArray(), citys = new JSONArray(), list = new JSONArray();
		// One set tracks both area ids and city ids; city ids get a "c" prefix so area 1 and city
		// 1 count as different. Each id yields one JSON entry however many schools use it.
		Set<Object> ids = new HashSet<Object>();
		for (int i = 0; i < schools.length; i += 5) {
			list.put(new JSONObject().put("id", schools[i]).put("name", schools[i + 1])
					.put("pinyin", schools[i + 2]).put("areaId", schools[i + 3])
					.put("cityId", schools[i + 4]));
			if (ids.add(schools[i + 3])) {
				areas.put(new JSONObject().put("id", schools[i + 3]).put("name", "区" + schools[i + 3])
						.put("parentId", 220));
			}
			if (ids.add("c" + schools[i + 4])) {
				citys.put(new JSONObject().put("id", schools[i + 4]).put("name", "市").put("parentId", 220));
			}
		}
		data.put("areas", areas).put("citys", citys).put("schools", list);
		// Every call writes into a new temporary folder, so serve can point at it without touching
		// earlier data.
		File dir = folder.newFolder();
		Files.write(new File(dir, "schools.json").toPath(), data.toString().getBytes("UTF-8"));
		return dir;
	}

	static SchoolInfo school(int id, String name, String pinyin, int areaId, int cityId) {
		SchoolInfo school = new SchoolInfo();
		school.setId(id);
		school.setName(name);
		school.setPinyin(pinyin);
		school.setAreaId(areaId);
		school.setCityId(cityId);
		return school;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Runs up to 250 rounds, each advancing the main looper's clock by 20 ms and sleeping 20
		// ms of real time, about 5 seconds at most. This lets background threads post results and
		// the looper run them.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A final 100 ms of looper time runs callbacks posted just after the condition turned
		// true; the assertion fails the test if it never did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(done.getAsBoolean());
	}

	/** Loads the school list online through the manager and waits for it to finish. */
	UpdateSchoolManager loadOnline() throws Exception {
		// A one-element array lets the lambda set the flag. The listener is set before
		// loadSchoolsOnline so a fast completion is not missed.
		final boolean[] done = { false };
		UpdateSchoolManager manager = UpdateSchoolManager.getInstance(app);
		manager.setListener(() -> done[0] = true);
		manager.loadSchoolsOnline();
		waitFor(() -> done[0]);
		return manager;
	}
}
