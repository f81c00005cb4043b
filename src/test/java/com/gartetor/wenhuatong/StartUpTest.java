/*
 * Tests WenHuaTongApplication's start-up and exit. On first access the application prepares its
 * home folder and unpacks packaged resources when the stored version is lower. It also records an
 * HDD_INFO value and initialises shared globals. Exit stops services named in the static pool and
 * removes dated icons. Unpacking and icon removal finish on other threads, so the helpers poll
 * files with sleeps. Static state such as the service pool and the interface URLs is restored
 * after use.
 */
package com.gartetor.wenhuatong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.ReaderApplication;
import com.elnoren.document.Global;
import com.elnoren.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.wenhuatong.document.ResultInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartUpTest {

	/**
	 * A service with no behaviour; its class name goes into the pool so exit has one real service
	 * to stop.
	 */
	public static class ProbeService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	private WenHuaTongApplication startApp() {
		// With lazy application loading, the application and its onCreate run at the
		// getApplication call, so storage must report mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return (WenHuaTongApplication) RuntimeEnvironment.getApplication();
	}

	private static String read(File file) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 seconds, while the file is missing or empty
		// (length 0 in both cases). It then reads the file, which throws if it still does not
		// exist.
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(50);
		}
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static void waitFor(File file, String text) throws Exception {
		// Waits until the file holds exactly text and gives up silently after 100 rounds. Each
		// read may itself wait while the file is empty, and the caller asserts afterwards.
		for (int i = 0; i < 100 && !(file.exists() && read(file).equals(text)); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void startUpPreparesTheHomeFolderAndFigures() throws Exception {
		WenHuaTongApplication app = startApp();
		File home = ConstantModule.homeFolder;
		assertTrue(home.getPath().endsWith("elnoren/WenHuaTong"));
		assertTrue(new File(home, ".nomedia").isFile());
		// read waits here for the unpack that onCreate started.
		assertEquals("1", read(new File(home, "resources/version")));
		assertTrue(new File(home, "skin_res").isDirectory());
		assertNotEquals(0, BaseRoboApplication.HDD_INFO);
		// The value is kept in the static field and also saved under HDDINFO in the ssreader
		// preferences.
		assertEquals(BaseRoboApplication.HDD_INFO, app.getSharedPreferences("ssreader", 0).getInt("HDDINFO", 0));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, Global.localVerName);
		assertEquals(621, Global.localVersion);
		assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
		assertEquals(app, WenHuaTongApplication.getContext());
	}

	@Test
	public void secondStartUnpacksOnlyWhenTheStoredVersionIsLower() throws Exception {
		WenHuaTongApplication app = startApp();
		File readme = new File(ConstantModule.homeFolder, "resources/readme.txt");
		File version = new File(ConstantModule.homeFolder, "resources/version");
		// Waits for the first unpack so the later writes don't race it.
		read(version);
		int hdd = BaseRoboApplication.HDD_INFO;
		Files.write(readme.toPath(), "changed".getBytes());

		// The stored version equals the packaged one, so a restart unpacks nothing. The edited
		// readme survives the 300 ms wait, and HDD_INFO is kept.
		app.onCreate();
		Thread.sleep(300);
		assertEquals("changed", read(readme));
		assertEquals(hdd, BaseRoboApplication.HDD_INFO);

		// A stored version of 0 is lower, so the restart unpacks again, overwriting readme and
		// writing version 1.
		Files.write(version.toPath(), "0".getBytes());
		app.onCreate();
		waitFor(version, "1");
		assertEquals("1", read(version));
		assertEquals("packaged resources\n", read(readme));

		// An entry that can't be written keeps the old version, so the next start unpacks again.
		Files.write(version.toPath(), "0".getBytes());
		readme.delete();
		// A directory in readme's place makes that entry's write fail, while other entries such as
		// the skin readme are still restored.
		readme.mkdir();
		File skin = new File(ConstantModule.homeFolder, "skin_res/readme.txt");
		String packagedSkin = read(skin);
		Files.write(skin.toPath(), "changed".getBytes());
		app.onCreate();
		waitFor(skin, packagedSkin);
		assertEquals(packagedSkin, read(skin));
		assertEquals("0", read(version));
	}

	@Test
	public void exitStopsKnownServicesAndDeletesDatedIcons() throws Exception {
		WenHuaTongApplication app = startApp();
		File icons = ResourcePathGenerator.getLocalImageFolder();
		icons.mkdirs();
		File old = new File(icons, "old");
		File fresh = new File(icons, "fresh");
		Files.write(old.toPath(), new byte[] { 1 });
		Files.write(fresh.toPath(), new byte[] { 1 });
		// Dated 8 days, 691,200,000 ms, before now; exit removes this file and keeps the one just
		// written.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		// serviceNamePool is static; the finally block empties it so later tests don't see these
		// names.
		ReaderApplication.serviceNamePool.add("no.such.Service");
		ReaderApplication.serviceNamePool.add(ProbeService.class.getName());
		try {
			app.exit();
		} finally {
			ReaderApplication.serviceNamePool.clear();
		}
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(ProbeService.class.getName(), stopped.getComponent().getClassName());
		// The unknown name leads to no stop, so ProbeService is the only service stopped.
		assertNull(shadowOf(app).getNextStoppedService());
		// Deletion runs in the background. Each round sleeps 50 ms and runs posted main-looper
		// work, for up to 100 rounds.
		for (int i = 0; i < 100 && old.exists(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		// exit also clears the shared context.
		assertNull(BaseRoboApplication.getContext());
	}

	@Test
	public void areaChangedBroadcastsOnlyForResultOne() {
		Application app = startApp();
		ResultInfo failed = new ResultInfo();
		failed.setResult(0);
		// The static listener broadcasts nothing for a null result or for result 0.
		WenHuaTongApplication.listener.onPostExecute(null);
		WenHuaTongApplication.listener.onPostExecute(failed);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		ResultInfo done = new ResultInfo();
		done.setResult(1);
		// Result 1 sends exactly one broadcast, with AREAACTION.
		WenHuaTongApplication.listener.onPostExecute(done);
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(WenHuaTongApplication.AREAACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void refreshPutsTheNewRegionIntoEveryRegionUrl() throws Exception {
		// Saves the current region and two URLs so the expected values can be built and the
		// finally block can restore the static fields.
		String region = WenHuaTongInterface.WENHUATONG_REGION;
		String detail = WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO;
		String corpTypes = WenHuaTongInterface.WENHUATONG_CORPS_TYPES_INFO;
		try {
			WenHuaTongInterface.WENHUATONG_REGION = "330100000000";
			// refresh rebuilds the URLs from WENHUATONG_REGION.
			WenHuaTongInterface.refresh();
			for (Field field : WenHuaTongInterface.class.getFields()) {
				String name = field.getName();
				// Every public, non-final WENHUATONG_ field apart from the region itself is taken
				// as a region URL. Each must carry the new region and not the old value.
				if (name.startsWith("WENHUATONG_") && !Modifier.isFinal(field.getModifiers())
						&& !name.equals("WENHUATONG_REGION")) {
					String url = (String) field.get(null);
					assertTrue(name + " " + url, url.contains("region=330100000000"));
					assertFalse(name, url.contains(region));
				}
			}
			// These two URLs must equal their old text with only the region swapped.
			assertEquals(detail.replace(region, "330100000000"), WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO);
			assertEquals(corpTypes.replace(region, "330100000000"), WenHuaTongInterface.WENHUATONG_CORPS_TYPES_INFO);
		} finally {
			// Restores the region and rebuilds the URLs, since the fields are static and shared
			// with later tests.
			WenHuaTongInterface.WENHUATONG_REGION = region;
			WenHuaTongInterface.refresh();
		}
	}
}
