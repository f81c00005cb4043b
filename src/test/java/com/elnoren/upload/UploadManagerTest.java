/*
 * Checks that UploadManager runs queued uploads one at a time, reports later tasks as pending,
 * cancels a pending task, and ignores a second task that reuses a queued id. It also checks that
 * uploaded bytes arrive unchanged. Each test starts StandInServer through startAsProxy and reads
 * the received copies from target/standin/upload. tearDown stops every upload task before stopping
 * the server.
 */
package com.elnoren.upload;

import static com.elnoren.download.Events.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.download.Events;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private final File received = new File("target/standin/upload");

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAsProxy();
		// Deletes files left by earlier runs, so the content and exists checks below see only what
		// this run sent.
		for (String name : new String[] { "u1.bin", "u2.bin", "u3.bin" }) {
			new File(received, name).delete();
		}
	}

	@After
	public void tearDown() {
		UploadManager.stopAllTask();
		server.stop();
	}

	/**
	 * Writes the bytes to a fresh temporary file and points the task at it. The name query
	 * parameter is the file name the test later looks for, so id u1 is read back as u1.bin.
	 */
	private UploadFileInfo upload(String id, byte[] bytes) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), bytes);
		UploadFileInfo info = new UploadFileInfo();
		info.setUpid(id);
		info.setFilePath(file.getPath());
		info.setUrl("http://culture.example/upload?name=" + id + ".bin");
		return info;
	}

	@Test
	public void uploadsRunOneAtATimeAndArriveWhole() throws Exception {
		byte[] first = new byte[20000];
		// The product wraps when cast to a byte. For example, i = 9 gives 279, which is stored as
		// 23. Because 31 is odd, the pattern only repeats every 256 bytes, so a shifted or
		// truncated upload fails the array comparison.
		for (int i = 0; i < first.length; i++) {
			first[i] = (byte) (i * 31);
		}
		byte[] second = "the second upload".getBytes("UTF-8");
		final Events events = new Events();
		Events duplicate = new Events();
		UploadManager manager = new UploadManager(RuntimeEnvironment.getApplication());
		manager.addTask(upload("u1", first), events);
		manager.addTask(upload("u2", second), events);
		manager.addTask(upload("u3", second), events);
		// This reuses id u2, which is still queued, with its own listener. The final assertion
		// expects this listener to receive no callback at all.
		manager.addTask(upload("u2", first), duplicate);
		// Only the first task starts during addTask. The others report pending in the order they
		// were added, and the u2 duplicate adds nothing.
		assertEquals(Arrays.asList("start:u1", "pending:u2", "pending:u3"), events.log);

		// Cancelling pending u3 reports its cancel callback before the looper runs. u1 stays
		// running and u2 stays pending.
		UploadManager.cancelTask("u3");
		assertTrue(events.has("cancel:u3"));
		assertTrue(UploadManager.hasRunningTask("u1") && UploadManager.hasPendingTask("u2"));
		waitUntil(() -> events.has("completed:u2"));

		// u1's final progress event comes before u2's start, which shows the second upload waits
		// for the first to finish.
		assertTrue(events.log.indexOf("progress:u1:20000/20000") < events.log.indexOf("start:u2"));
		assertArrayEquals(first, Files.readAllBytes(new File(received, "u1.bin").toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(received, "u2.bin").toPath()));
		assertFalse(new File(received, "u3.bin").exists());
		assertFalse(events.has("start:u3"));
		assertEquals(Collections.emptyList(), duplicate.log);
		// Once u1 and u2 complete and u3 is cancelled, no task is left counted.
		assertEquals(0, UploadManager.getTotalTaskCount());
	}
}
