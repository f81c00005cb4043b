/*
 * Drives DownloadManager against a server started by startAsProxy and records what listeners hear
 * through Events. The log holds entries such as "start:id", "progress:id:done/total",
 * "completed:id", "pending:id", "cancel:id" and "error:id:ExceptionName". The tests cover
 * completion, the limit of five running tasks with a queue behind it, cancelling and deleting,
 * failures, and refusals. DownloadManager keeps its tasks in static state, so tearDown stops them
 * all after each test.
 */
package com.elnoren.download;

import static com.elnoren.download.Events.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.elnoren.download.dao.SqliteDownloadingDao;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private Application app;
	private DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAsProxy();
		// addTask needs mounted external storage to accept a task; the refusal test changes this
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the DAO's static instance, so each test opens it anew rather than reusing the one
		// left from the previous test's application.
		Field instance = SqliteDownloadingDao.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		manager = new DownloadManager(app);
	}

	@After
	public void tearDown() {
		// Empties the static task lists, so no task or listener carries into the next test.
		DownloadManager.stopAllTask();
		server.stop();
	}

	private static String url(String name) {
		return "http://books.example/file?name=" + name;
	}

	private String path(String name) {
		return new File(folder.getRoot(), "books/" + name).getPath();
	}

	/**
	 * Expected content of the named file, read from disk for comparison.
	 */
	private static byte[] data(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/data/files", name).toPath());
	}

	@Test
	public void twoFilesDownloadWithProgressIntoTheirPaths() throws Exception {
		final Events events = new Events();
		manager.addTask("b1", url("book1.txt"), path("b1.txt"), events);
		// This form of addTask passes its own HttpClient and request headers.
		manager.addTask("b2", url("book2.txt"), path("b2.txt"), new DefaultHttpClient(),
				new Header[] { new BasicHeader("User-Agent", "reader") }, events);
		// The task's file info holds the url right after addTask, before any download has
		// finished.
		assertEquals(url("book1.txt"), DownloadManager.getDownloadFileInfo(app, "b1").getUrl());
		waitUntil(() -> events.has("completed:b1") && events.has("completed:b2"));

		for (String id : new String[] { "b1", "b2" }) {
			// Maps an id to its source file, so "b1" becomes "book1.txt".
			byte[] expected = data(id.replace("b", "book") + ".txt");
			assertArrayEquals(expected, Files.readAllBytes(new File(path(id + ".txt")).toPath()));
			// The last progress entry reports the full length as both done and total, for example
			// "progress:b1:N/N" for an N-byte file.
			String done = "progress:" + id + ":" + expected.length + "/" + expected.length;
			assertTrue(events.log.indexOf("start:" + id) < events.log.indexOf(done));
			assertTrue(events.log.indexOf(done) < events.log.indexOf("completed:" + id));
		}
		// Finished tasks leave the manager, so the count returns to 0.
		assertEquals(0, DownloadManager.getTotalTaskCount());
	}

	@Test
	public void aSixthTaskWaitsUntilASlotFreesAndDuplicatesAreIgnored() throws Exception {
		final Events events = new Events();
		for (int i = 1; i <= 6; i++) {
			manager.addTask("t" + i, url("book2.txt"), path("t" + i), events);
		}
		// Five tasks run at once. The sixth task's first entry, at index 5, is pending, coming
		// after the five others reported.
		assertEquals(5, DownloadManager.getDownloadingTaskCount());
		assertTrue(events.has("start:t5"));
		assertEquals("pending:t6", events.log.get(5));
		assertTrue(DownloadManager.hasPendingTask("t6"));
		assertFalse(DownloadManager.hasRunningTask("t6"));

		Events duplicate = new Events();
		// A second addTask with a running id is ignored. Its listener hears nothing, the stored
		// url stays book2's, and the other path is never written.
		manager.addTask("t1", url("book1.txt"), path("other"), duplicate);
		Events late = new Events();
		// A listener added while the task still waits hears its later start and completion.
		DownloadManager.addListener("t6", late);
		Events removed = new Events();
		DownloadManager.addListener("t5", removed);
		// A removed listener hears nothing, even though t5 runs to the end.
		DownloadManager.removeListener("t5", removed);
		waitUntil(() -> events.has("completed:t6"));

		// t6 starts inside the completion of a running task, before its listeners hear of it
		assertTrue(events.log.get(events.log.indexOf("start:t6") + 1).startsWith("completed:t"));
		assertTrue(late.has("start:t6") && late.has("completed:t6"));
		assertEquals(Collections.emptyList(), removed.log);
		assertEquals(Collections.emptyList(), duplicate.log);
		assertEquals(url("book2.txt"), DownloadManager.getDownloadFileInfo(app, "t1").getUrl());
		assertFalse(new File(path("other")).exists());
		// A finished task is no longer known to the manager.
		assertFalse(DownloadManager.hasTask("t6"));
	}

	@Test
	public void cancellingAQueuedTaskStartsNothingAndDeletingARunningOneStartsTheNext() throws Exception {
		final Events events = new Events();
		for (int i = 1; i <= 7; i++) {
			manager.addTask("t" + i, url("book1.txt"), path("t" + i), events);
		}
		// t7 is still queued, behind the five running tasks and t6.
		DownloadManager.cancelTask("t7");
		assertTrue(events.has("cancel:t7"));
		assertFalse(DownloadManager.hasTask("t7"));
		// Cancelling a queued task frees no running slot, so t6 does not start.
		assertEquals(5, DownloadManager.getDownloadingTaskCount());
		assertFalse(events.has("start:t6"));

		// Deleting a running task reports cancel and starts the next queued task, t6, before
		// deleteTask returns.
		DownloadManager.deleteTask("t1");
		assertTrue(events.has("cancel:t1"));
		assertTrue(events.has("start:t6"));
		waitUntil(() -> DownloadManager.getTotalTaskCount() == 0);
		assertTrue(events.has("completed:t6"));
		// t1 never completes after deletion, t7 never starts, and t7's file is never created.
		assertFalse(events.has("completed:t1"));
		assertFalse(events.has("start:t7"));
		assertFalse(new File(path("t7")).exists());
	}

	@Test
	public void anExistingTargetOrAMissingServerFileEndsInOnError() throws Exception {
		final Events events = new Events();
		File existing = new File(path("kept.txt"));
		existing.getParentFile().mkdirs();
		Files.write(existing.toPath(), "kept".getBytes());
		// The target file already exists, so e1 ends in FileAlreadyExistException and the file
		// keeps its four bytes "kept".
		manager.addTask("e1", url("book1.txt"), existing.getPath(), events);
		// The server has no such file, so e2 ends in an HttpResponseException with status 404 and
		// leaves no partial file behind.
		manager.addTask("e2", url("nothing.txt"), path("e2"), events);
		// Waits until errors holds two throwables, meaning both tasks have ended.
		waitUntil(() -> events.errors.size() == 2);

		assertTrue(events.has("error:e1:FileAlreadyExistException"));
		assertEquals("kept", new String(Files.readAllBytes(existing.toPath())));
		assertTrue(events.has("error:e2:HttpResponseException"));
		for (Throwable error : events.errors) {
			if (error instanceof HttpResponseException) {
				assertEquals(404, ((HttpResponseException) error).getStatusCode());
			}
		}
		assertFalse(new File(path("e2")).exists());
		// Failed tasks are removed just like finished ones.
		assertEquals(0, DownloadManager.getTotalTaskCount());
	}

	@Test
	public void refusesWithoutAWritableCardOrAMalformedUrlOrPastOneHundredTasks() throws Exception {
		Events events = new Events();
		// Removed storage and read-only storage each refuse the task with their own toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		manager.addTask("r", url("book1.txt"), path("r"), events);
		assertEquals("未发现SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		manager.addTask("r", url("book1.txt"), path("r"), events);
		assertEquals("SD卡不能读写", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An unparseable url adds no task and stores no file info.
		manager.addTask("r", "no url", path("r"), events);
		assertFalse(DownloadManager.hasTask("r"));
		assertNull(DownloadManager.getDownloadFileInfo(app, "r"));

		// The list takes 100 tasks in all, running and queued together; the 101st is refused with
		// the full-list toast.
		for (int i = 0; i < 100; i++) {
			manager.addTask("q" + i, url("book1.txt"), path("q" + i), events);
		}
		manager.addTask("q100", url("book1.txt"), path("q100"), events);
		assertEquals("任务列表已满", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadManager.hasTask("q100"));
		assertEquals(100, DownloadManager.getTotalTaskCount());

		// stopAllTask empties the list. The queued tasks q5 to q99 are reported as cancelled, but
		// the five running tasks q0 to q4 get no cancel entry.
		DownloadManager.stopAllTask();
		assertEquals(0, DownloadManager.getTotalTaskCount());
		assertTrue(events.has("cancel:q5") && events.has("cancel:q99"));
		assertFalse(events.has("cancel:q4"));
		// Gives stopped downloads time to post callbacks, then runs the main looper's queue, so
		// any late completion or error of q0 to q4 would show up in the log.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The pattern matches whole entries such as "completed:q3" or "error:q2:Name" but not
		// "completed:q40". matches needs the whole string, and the digit after q must be followed
		// by a colon or the end.
		assertTrue(events.log.stream().noneMatch(e -> e.matches("(completed|error):q[0-4](:.*)?")));
	}
}
