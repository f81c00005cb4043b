/*
 * Drives OpdsBookDetailActivity and BookShelf under Robolectric, with StandInServer started
 * through startAsProxy. It covers how a BookInfo is rendered, how the cover is cached, downloading
 * into the shelf, the choice of shelf key, type, source and login, reading from the shelf, and
 * sharing through WxClientApi. setUp clears static state that would otherwise carry between tests:
 * the SqliteDownloadingDao singleton, ConstantModule.LoginName and the numbered book folders in
 * the home folder. It then takes the IShelfDao from the application's RoboGuice injector, so rows
 * the test inserts and rows the activity reads go through that same DAO.
 */
package com.gartetor.bookstore.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.dao.SqliteDownloadingDao;
import com.elnoren.share.Constants;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.weixin.WxClientApi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OpdsBookDetailActivityTest {

	/**
	 * Every book built here uses this cover. The expected cache file name is derived from it
	 * through Md5Util.buildSsidByUrl.
	 */
	private static final String COVER = "http://opds.lib.example/file?name=cover1.png";

	private StandInServer server;
	private IShelfDao shelf;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAsProxy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nulls the static mInstance through reflection, so a SqliteDownloadingDao left over from
		// an earlier test is not reused.
		Field instance = SqliteDownloadingDao.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		ConstantModule.LoginName = null;
		for (File file : ConstantModule.homeFolder.listFiles()) {
			// Matches exactly "icon", or digits with an optional leading D, such as 10001 or
			// D20001. These are the shelf keys the tests download under. Every other entry is left
			// alone.
			if (file.getName().matches("icon|D?\\d+")) {
				deleteTree(file);
			}
		}
		shelf = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
	}

	/**
	 * Deletes depth first, so each directory is already empty when its own delete runs. listFiles
	 * returns null for a plain file, which ends the loop at once.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}

	@After
	public void tearDown() {
		DownloadManager.stopAllTask();
		server.stop();
	}

	private static BookInfo book(String title, String id, String ssnum, String dxid) {
		BookInfo info = new BookInfo();
		info.setTitle(title);
		info.setAuthor("王一");
		info.setSummary("江南的<b>丝竹</b>");
		info.setBookCover(COVER);
		// A null id leaves the book without a path. The first test expects the download button to
		// be hidden in that case.
		info.setBookPath(id == null ? null : "http://opds.lib.example/opds/book?id=" + id);
		info.setSsnum(ssnum);
		info.setDxid(dxid);
		return info;
	}

	/**
	 * setup() runs create, start and resume, so the views already hold the book's fields when this
	 * returns.
	 */
	private static Activity open(BookInfo info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpdsBookDetailActivity.class);
		return Robolectric.buildActivity(OpdsBookDetailActivity.class,
				intent.putExtra(OpdsBookDetailActivity.BOOK_INFO, info)).setup().get();
	}

	/**
	 * Unlike Events.waitUntil, each round moves the main looper clock forward 100 ms, so delayed
	 * posts also run. 200 rounds are allowed.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * With fileText null, the shelf entry stays uncompleted and has no file. Otherwise the entry
	 * is marked completed and the text is written as <ssid>.txt in that ssid's book directory.
	 */
	private Book onShelf(String ssid, String fileText) throws Exception {
		Book book = new Book();
		book.setSsid(ssid);
		book.title = "书" + ssid;
		book.bookType = 3;
		shelf.insertOrUpdate(book);
		if (fileText != null) {
			shelf.setCompleted(ssid);
			File file = new File(Util.getBookDirectory(ssid), ssid + ".txt");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), fileText.getBytes());
		}
		return book;
	}

	@Test
	public void detailShowsTheFieldsAndCachesTheCover() throws Exception {
		final File cache = new File(ResourcePathGenerator.getLocalOpdsCoverPath(
				String.valueOf(Md5Util.buildSsidByUrl(COVER))));
		Activity a = open(book("江南丝竹", null, "10001", null));
		assertEquals("江南丝竹", text(a, R.id.tvBookTitle));
		assertEquals("作者: 王一", text(a, R.id.tvBookAuthor));
		assertEquals("出版日期: 未知", text(a, R.id.tvBookData));
		assertEquals("页数:未知", text(a, R.id.tvBookPages));
		assertEquals("出版社: 未知", text(a, R.id.tvBookPress));
		// The summary's HTML markup is dropped and four spaces are prefixed. "江南的<b>丝竹</b>" is
		// shown as "    江南的丝竹".
		assertEquals("    江南的丝竹", text(a, R.id.tvContentData));
		// The book has no path, so the download button stays invisible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnDownload).getVisibility());
		// On first open the cover is not cached yet, so no background is set. The cover is fetched
		// asynchronously, and once the cache file exists the ImageView holds a BitmapDrawable.
		assertNull(a.findViewById(R.id.ivBookCover).getBackground());
		waitUntil(() -> cache.isFile());
		assertTrue(((ImageView) a.findViewById(R.id.ivBookCover)).getDrawable() instanceof BitmapDrawable);

		// With the cover now cached, the second open sets the background immediately. This title
		// is 24 characters long and is cut to its first 20 characters plus "...".
		Activity again = open(book("江南丝竹江南丝竹江南丝竹江南丝竹江南丝竹江南丝竹", null, "10001", null));
		assertTrue(again.findViewById(R.id.ivBookCover).getBackground() != null);
		assertEquals("江南丝竹江南丝竹江南丝竹江南丝竹江南丝竹...", text(again, R.id.tvBookTitle));
	}

	@Test
	public void downloadFetchesTheBookAndSwitchesToRead() throws Exception {
		final File cache = new File(ResourcePathGenerator.getLocalOpdsCoverPath(
				String.valueOf(Md5Util.buildSsidByUrl(COVER))));
		final Activity a = open(book("江南丝竹", "1", "10001", null));
		// Waits for the cover cache before downloading, because the shelf cover is later compared
		// byte for byte with that cache file.
		waitUntil(() -> cache.isFile());
		a.findViewById(R.id.btnDownload).performClick();
		waitUntil(() -> shows(a, R.id.btnRead));
		assertFalse(shows(a, R.id.btnDownload));
		// The book is saved under its ssnum, as 10001.txt in the 10001 book directory, and must
		// equal the stub file the test compares it with.
		File file = new File(Util.getBookDirectory("10001"), "10001.txt");
		assertArrayEquals(read(new File("stubs/data/files/book1.txt")), read(file));
		assertEquals(1, shelf.get("10001", SqliteShelfDao.BOOK_INFO_MAPPER).completed);
		assertArrayEquals(read(cache), read(UtilBookFileCover.getCoverFile("10001")));

		// When the download finishes, a dialog is shown. Its positive button starts the
		// BookShelfAction screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已添加到书架", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConstantModule.BookShelfAction, shadowOf(a).getNextStartedActivity().getAction());

		// Creates a file for 10002 before its download. After the download the test expects the
		// file to still read "old" while the shelf entry still becomes completed.
		File old = new File(Util.getBookDirectory("10002"), "10002.txt");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "old".getBytes());
		final Activity second = open(book("二泉映月", "1", "10002", null));
		second.findViewById(R.id.btnDownload).performClick();
		waitUntil(() -> shows(second, R.id.btnRead));
		assertEquals("old", new String(read(old)));
		assertEquals(1, shelf.get("10002", SqliteShelfDao.BOOK_INFO_MAPPER).completed);
	}

	@Test
	public void unknownBookPathShowsTheErrorAndGivesTheButtonBack() throws Exception {
		// Book id 99 yields no download address. The error toast appears, the button is enabled
		// again and no shelf entry is created.
		final Activity a = open(book("无此书", "99", "10009", null));
		a.findViewById(R.id.btnDownload).performClick();
		waitUntil(() -> a.findViewById(R.id.btnDownload).isEnabled());
		assertEquals("获取下载地址失败", ShadowToast.getTextOfLatestToast());
		assertFalse(shelf.isExist("10009"));
	}

	@Test
	public void downloadKeysTypesAndLogsInByTheBookPath() throws Exception {
		SqliteLibraryLoginInfoDao logins = new SqliteLibraryLoginInfoDao(RuntimeEnvironment.getApplication());
		// getAll is called first so that the database file exists. openDatabase with only
		// OPEN_READWRITE would fail on a missing file.
		logins.getAll();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(SqliteLibraryLoginInfoDao.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Two login rows keyed by main URL. The test expects the default book path to pick the row
		// whose user is reader, and the path set on ssnumOnly to pick no row.
		for (String[] row : new String[][] { { "http://www.other.example/opds", "other" },
				{ "http://www.lib.example/opds", "reader" } }) {
			ContentValues values = new ContentValues();
			values.put(SqliteLibraryLoginInfoDao.MAIN_URL, row[0]);
			values.put(SqliteLibraryLoginInfoDao.USERNAME, row[1]);
			values.put(SqliteLibraryLoginInfoDao.PASSWORD, "pw");
			db.insert(SqliteLibraryLoginInfoDao.TABLE_NAME, null, values);
		}
		db.close();

		// A book with only an ssnum is keyed by that ssnum (20002) and expected with book_source 1
		// and bookType 5. No login is set.
		BookInfo ssnumOnly = book("无名", "3", "20002", null);
		ssnumOnly.setBookPath("http://opds.nolib.example/opds/book?id=3");
		open(ssnumOnly).findViewById(R.id.btnDownload).performClick();
		waitUntil(() -> shelf.isExist("20002"));
		Book byNum = shelf.get("20002", SqliteShelfDao.BOOK_INFO_MAPPER);
		assertEquals(1, byNum.book_source);
		assertEquals(5, byNum.bookType);
		assertNull(ConstantModule.LoginName);

		// When a dxid is present it becomes the key instead of the ssnum, with book_source 2 and
		// bookType 3. No entry exists for 20001, and LoginName takes the matching row's user.
		open(book("有号", "1", "20001", "D20001")).findViewById(R.id.btnDownload).performClick();
		waitUntil(() -> shelf.isExist("D20001"));
		Book byDxid = shelf.get("D20001", SqliteShelfDao.BOOK_INFO_MAPPER);
		assertEquals(2, byDxid.book_source);
		assertEquals(3, byDxid.bookType);
		assertFalse(shelf.isExist("20001"));
		assertEquals("reader", ConstantModule.LoginName);
	}

	@Test
	public void shelfListsItsBooksAndOpensADownloadedOne() throws Exception {
		onShelf("30001", null);
		// The short sleep makes the two inserts differ in time. The list is expected to put the
		// later one, 30002, first.
		Thread.sleep(5);
		onShelf("30002", "text");
		Activity shelfScreen = Robolectric.buildActivity(BookShelf.class,
				new Intent(ConstantModule.BookShelfAction)).setup().get();
		ListView list = (ListView) shelfScreen.findViewById(R.id.lvBooks);
		assertEquals(2, list.getCount());
		assertEquals("书30002", list.getItemAtPosition(0));
		// Position 1 is the uncompleted 30001, and clicking it starts nothing. Position 0 is the
		// completed 30002, and clicking it starts the reader with that book's file path.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(shelfScreen).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		Intent reader = shadowOf(shelfScreen).getNextStartedActivity();
		assertEquals(ConstantModule.ReaderExAction, reader.getAction());
		assertTrue(reader.getStringExtra("path").endsWith("30002/30002.txt"));
	}

	@Test
	public void readOpensTheBookWithTheCloudExtrasOfASignedInUser() throws Exception {
		onShelf("40001", "text");
		// The reader's user extra is schoolId, an underscore, then the URL-encoded user name. Name
		// "a b" with school 12 gives "12_a%20b".
		RuntimeEnvironment.getApplication().getSharedPreferences("bookshelf", 0).edit()
				.putString("userName", "a b").putInt("schoolId", 12).commit();
		Activity a = open(book("已下", "1", "40001", null));
		assertTrue(shows(a, R.id.btnRead));
		a.findViewById(R.id.btnRead).performClick();
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(ConstantModule.ReaderExAction, reader.getAction());
		assertEquals(new File(Util.getBookDirectory("40001"), "40001.txt").getAbsolutePath(),
				reader.getStringExtra("path"));
		assertEquals("12_a%20b", reader.getStringExtra("extra_user_name"));

		// With user name guest, no user extra is added at all.
		RuntimeEnvironment.getApplication().getSharedPreferences("bookshelf", 0).edit()
				.putString("userName", "guest").commit();
		a.findViewById(R.id.btnRead).performClick();
		assertFalse(shadowOf(a).getNextStartedActivity().hasExtra("extra_user_name"));

		// A shelf entry that is not completed shows only btnDownloaded, hiding both the download
		// and read buttons.
		onShelf("40002", null);
		Activity pending = open(book("在下", "1", "40002", null));
		assertTrue(shows(pending, R.id.btnDownloaded));
		assertFalse(shows(pending, R.id.btnDownload) || shows(pending, R.id.btnRead));
	}

	@Test
	public void weixinChoicesSendTheBookThroughWxClientApi() throws Exception {
		Activity a = open(book("江南丝竹", "1", "10001", null));
		// Share opens a popup. tvWeixinFriend sends without sentToMoments, and tvWeixinFriends
		// sends with it.
		a.findViewById(R.id.book_read_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.tvWeixinFriend).performClick();
		WxClientApi wx = WxClientApi.getInstance(a);
		assertEquals("江南丝竹", wx.sentTitle);
		// Unlike the detail view, the shared description keeps the summary's raw markup.
		assertEquals(" 作者:王一 简介:江南的<b>丝竹</b>", wx.sentDescription);
		assertFalse(wx.sentToMoments);

		a.findViewById(R.id.book_read_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvWeixinFriends).performClick();
		assertTrue(wx.sentToMoments);
		// The json parameter is percent-encoded twice, so its opening brace appears as %257B.
		assertTrue(wx.sentUrl.startsWith(Constants.SHARE_START + "shareMediaType=3&json=%257B"));
	}
}
