/*
 * Drives JournalDetailActivity under Robolectric, with StandInServer started before each test. It
 * checks which rows are filled or hidden, which dxid the favourite button uses, whether favourites
 * persist, which reader each address kind opens, the transfer dialog with its checks, sharing, and
 * a right fling finishing the screen. setUp nulls the static instance fields of ScholarshipManager
 * and WxClientApi and empties NetUtil's cookie store. This keeps favourites, captured share data
 * and cookies from one test out of the next.
 */
package com.gartetor.scholarship.ui;

import static com.elnoren.download.Events.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;

import java.io.File;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JournalDetailActivityTest {

	/**
	 * The dxNumber in this detail address is 100234501000. The favourite test passes the same
	 * number as dxid.
	 */
	private static final String CANAL = "http://scholarship.example/jour/detail.jspx?dxNumber=100234501000&d=c3f1";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAsProxy();
		for (Class<?> type : new Class<?>[] { ScholarshipManager.class, WxClientApi.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// cookies is a static CookieManager, so without this step cookies set in one test would be
		// sent in the next.
		Field cookies = NetUtil.class.getDeclaredField("cookies");
		cookies.setAccessible(true);
		((CookieManager) cookies.get(null)).getCookieStore().removeAll();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SearchResultInfo result(String dxid, String url, String firsturl, String readerUrl, String detailUrl) {
		SearchResultInfo info = new SearchResultInfo();
		info.setDxid(dxid);
		info.setUrl(url);
		info.setFirsturl(firsturl);
		info.setReaderUrl(readerUrl);
		info.setDetailUrl(detailUrl);
		return info;
	}

	/**
	 * With loads true, this waits until pbWait is gone, meaning the detail has loaded. Callers
	 * with no detail URL pass false, because the spinner never hides for them.
	 */
	private static Activity open(Intent intent, boolean loads) throws Exception {
		intent.setClass(RuntimeEnvironment.getApplication(), JournalDetailActivity.class);
		Activity a = Robolectric.buildActivity(JournalDetailActivity.class, intent).setup().get();
		if (loads) {
			waitUntil(() -> a.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		}
		return a;
	}

	private static Activity open(String detailUrl) throws Exception {
		return open(new Intent().putExtra("searchResultInfo", result(null, null, null, null, detailUrl)), true);
	}

	/**
	 * Returns "" for a row that is not visible, so hidden rows appear as empty segments in joined
	 * strings. For example, "...研究|||" means the page, keyword and source rows were hidden.
	 */
	private static String text(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(id)).getText().toString() : "";
	}

	/**
	 * Returns the resource id the favourite icon's drawable was created from, which tells
	 * rss_collected apart from rss_uncollected.
	 */
	private static int picture(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.rss_read_collect)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheJournalAndItsButtons() throws Exception {
		Activity a = open(CANAL);
		assertEquals("江南论坛|大运河与江南市镇的兴起|作者：陈志远；周晓梅|刊名：江南论坛|出版日期：2023|期号：5|页码：12-18|"
				+ "关键词：大运河；市镇；无锡|来源：江南论坛杂志社", String.join("|", text(a, R.id.tvTitle), text(a, R.id.tvName),
				text(a, R.id.tvAuthor), text(a, R.id.tvJourName), text(a, R.id.tvPublishDate), text(a, R.id.tvStageNum),
				text(a, R.id.tvPageNum), text(a, R.id.tvKeyword), text(a, R.id.tvFrom)));
		assertTrue(text(a, R.id.tvContentData).startsWith("考察明清时期"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llIntroduce).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llRead).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llTransfer).getVisibility());
		// No dxid, url, firsturl or readerUrl was passed, and the test expects the favourite
		// button to stay disabled even after the detail has loaded.
		assertFalse(a.findViewById(R.id.rss_read_collect).isEnabled());
	}

	@Test
	public void fromWeixinByLanguageWithEmptyRowsHidden() throws Exception {
		// Opens by dxNumberUrl and d extras with key 3 instead of a searchResultInfo. The rows
		// this record lacks are hidden, including the introduction and transfer, while read stays
		// visible.
		Activity a = open(new Intent().putExtra("_key_jourjal_detail", 3).putExtra("dxNumberUrl", "100234503000")
				.putExtra("d", "51bd"), true);
		assertEquals("图书馆论坛|公共图书馆服务效能评价研究|||", String.join("|", text(a, R.id.tvTitle),
				text(a, R.id.tvName), text(a, R.id.tvPageNum), text(a, R.id.tvKeyword), text(a, R.id.tvFrom)));
		assertEquals(View.GONE, a.findViewById(R.id.llIntroduce).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llTransfer).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llRead).getVisibility());

		// With the chinese-language extra set to false, the favourite button is enabled. The
		// shared address carries languageType=1 and an empty source.
		Activity foreign = open(new Intent().putExtra("_key_jourjal_detail", 3).putExtra("dxNumberUrl", "200781201000")
				.putExtra("d", "e04c").putExtra("JournalDetailActivity_lanuage_chinese", false), true);
		assertEquals("Journal of Asian Studies", text(foreign, R.id.tvTitle));
		assertTrue(foreign.findViewById(R.id.rss_read_collect).isEnabled());
		foreign.findViewById(R.id.rss_read_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvWeixinFriend).performClick();
		assertEquals("shareMediaType=2&dxNumber=200781201000&d=e04c&languageType=1&source=",
				WxClientApi.getInstance(foreign).sentUrl);
	}

	@Test
	public void dxidFromUrlThenFirstUrlElseReaderUrlAndNoDetailKeepsWaiting() throws Exception {
		// The dxid is taken from url's dxNumber. Failing that, it comes from firsturl's dxid, and
		// readerUrl is used only when firsturl is null. In the third case firsturl exists but has
		// no dxid, so readerUrl's 13 is never reached and no dxid is found.
		String[][] cases = { // url, firsturl, readerUrl, the dxid found, a dxid passed over
				{ "http://s.example/j?dxNumber=11", "http://s.example/f?dxid=12", null, "11", "12" },
				{ "http://s.example/j", "http://s.example/f?dxid=12", "picread://j?dxid=13", "12", "13" },
				{ null, "http://s.example/f?a=1", "picread://j?dxid=13", null, null },
				{ null, null, "picread://j?dxid=13", "13", null } };
		for (String[] c : cases) {
			Activity a = open(new Intent().putExtra("searchResultInfo", result(null, c[0], c[1], c[2], null)), false);
			View favorite = a.findViewById(R.id.rss_read_collect);
			// The favourite button is enabled exactly when a dxid was found, and clicking it
			// stores that dxid, never the one passed over.
			assertEquals(c[3] != null, favorite.isEnabled());
			if (c[3] != null) {
				favorite.performClick();
				assertTrue(ScholarshipManager.getInstance().isInFavorite(c[3]));
			}
			if (c[4] != null) {
				assertFalse(ScholarshipManager.getInstance().isInFavorite(c[4]));
			}
			// Without a detail URL nothing loads, so the spinner stays up and the read row stays
			// hidden.
			assertEquals(View.VISIBLE, a.findViewById(R.id.pbWait).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.llRead).getVisibility());
		}
	}

	@Test
	public void favouriteIsStoredAndShownOnReopen() throws Exception {
		Intent intent = new Intent().putExtra("searchResultInfo", result("100234501000", null, null, null, CANAL));
		Activity a = open(intent, true);
		assertEquals(R.drawable.rss_uncollected, picture(a));
		a.findViewById(R.id.rss_read_collect).performClick();
		assertEquals(R.drawable.rss_collected, picture(a));
		assertEquals("已添加到收藏", ShadowToast.getTextOfLatestToast());
		// The reopened activity reads the stored state back through ScholarshipManager, so it
		// starts with the collected icon. A second click removes the favourite again.
		a.finish();

		Activity again = open(intent, true);
		assertEquals(R.drawable.rss_collected, picture(again));
		again.findViewById(R.id.rss_read_collect).performClick();
		assertEquals(R.drawable.rss_uncollected, picture(again));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(ScholarshipManager.getInstance().isInFavorite("100234501000"));
	}

	@Test
	public void readOpensTheReaderOfEachAddressKind() throws Exception {
		// Maps each detail address to the reader it should start: a PDF reader with a url extra,
		// LoadingJournalActivity with the dxid, or TitledWebViewer with a web address.
		Object[][] kinds = { // detail, reader, extra, value
				{ CANAL, ReadOnlinePdf.class, "url", "http://scholarship.example/pdf/100234501000.pdf" },
				{ "http://scholarship.example/jour/detail.jspx?dxNumber=100234502000&d=9a7e", LoadingJournalActivity.class, "dxid", "100234502000" },
				{ "http://scholarship.example/jour/foreignDetail.jspx?dxNumber=200781201000&d=e04c", ReadOnlinePdf.class, "url",
						"http://eng.m.5read.com/pdf/200781201000.pdf" },
				{ "http://scholarship.example/jour/detail.jspx?dxNumber=100234503000&d=51bd", TitledWebViewer.class, "url",
						"http://scholarship.example/jour/web.jspx?dxNumber=100234503000" } };
		for (Object[] kind : kinds) {
			Activity a = open((String) kind[0]);
			a.findViewById(R.id.llRead).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) kind[1]).getName(), started.getComponent().getClassName());
			assertEquals(kind[3], started.getStringExtra((String) kind[2]));
			// ShadowLog is cleared first, so the newest StatWrapper entry is the one written when
			// the reader returns RESULT_OK.
			if (kind[1] != TitledWebViewer.class) {
				ShadowLog.clear();
				shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent());
				List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatWrapper");
				assertTrue(logs.get(logs.size() - 1).msg.startsWith("onReadJournalOnLine JournalDetailActivity d="));
			} else {
				// The web viewer is built from the started intent to check it shows the journal
				// title.
				Activity web = Robolectric.buildActivity(TitledWebViewer.class, started).setup().get();
				assertEquals("公共图书馆服务效能评价研究", text(web, R.id.tvTitle));
			}
		}
	}

	/**
	 * Waits for the verify-code image before typing, so the dialog has finished loading. A null
	 * email leaves the field as it is. Idling after the click runs the checks' toasts and posted
	 * work.
	 */
	private AlertDialog submitTransfer(Activity a, String email, String code) throws Exception {
		a.findViewById(R.id.llTransfer).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> ((ImageView) dialog.findViewById(R.id.ivVerifyCode)).getDrawable() != null);
		EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
		if (email != null) {
			etEmail.setText(email);
		}
		((EditText) dialog.findViewById(R.id.etVerifyCode)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Waits for a dialog other than before, skipping the ProgressDialog shown while the request is
	 * pending, and returns that dialog's message.
	 */
	private static String answer(AlertDialog before) throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void transferChecksEmailAndCodeRegistersThenSends() throws Exception {
		Activity a = open(CANAL);
		// A malformed email and an empty code are rejected with toasts. A wrong code gets an
		// answer dialog, yet the email is saved after that first submission.
		submitTransfer(a, "reader@", "1234");
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		submitTransfer(a, "reader@example.com", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertEquals("验证码错误，请重新输入", answer(submitTransfer(a, "reader@example.com", "wrong")));
		assertEquals("reader@example.com", ScholarshipManager.getInstance().getEmail());

		// The code is read only after the wait below sees the image loaded, so the file holds the
		// code issued for this dialog.
		File issued = new File("target/standin/scholarship/verifycode.txt");
		a.findViewById(R.id.llTransfer).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
		// Once an email is saved, the dialog prefills it and locks the field.
		assertEquals("reader@example.com", etEmail.getText().toString());
		assertFalse(etEmail.isEnabled());
		waitUntil(() -> ((ImageView) dialog.findViewById(R.id.ivVerifyCode)).getDrawable() != null);
		((EditText) dialog.findViewById(R.id.etVerifyCode)).setText(new String(Files.readAllBytes(issued.toPath())));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("文献传递请求已提交，全文将发送到 reader@example.com", answer(dialog));
		// The last line of transfers.txt holds the email, a tab and the article name.
		List<String> sent = Files.readAllLines(new File("target/standin/scholarship/transfers.txt").toPath());
		assertEquals("reader@example.com\t大运河与江南市镇的兴起", sent.get(sent.size() - 1));
	}

	@Test
	public void shareSendsTheJournalAndFlingRightFinishes() throws Exception {
		Activity a = open("http://scholarship.example/jour/foreignDetail.jspx?dxNumber=200781201000&d=e04c");
		WxClientApi weixin = WxClientApi.getInstance(a);
		// Both share choices send the same title and description. Only tvWeixinFriends sets
		// sentToMoments.
		for (int id : new int[] { R.id.tvWeixinFriend, R.id.tvWeixinFriends }) {
			a.findViewById(R.id.rss_read_share).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
			assertEquals(id == R.id.tvWeixinFriends, weixin.sentToMoments);
			assertEquals("Canal Towns and Regional Trade in Late Imperial China", weixin.sentTitle);
			assertEquals(" 作者:J. Smith; L. Wang 出版日期:2021 页数:611-630", weixin.sentDescription);
		}

		// The fragment sits in android.R.id.content, and shareToWeibo is called on it directly.
		JournalDetailActivity.JournalDetailFragment fragment = (JournalDetailActivity.JournalDetailFragment)
				((JournalDetailActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
		fragment.shareToWeibo();
		Intent weibo = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
		// The Weibo content is limited to 140 characters. The text is cut to 140 minus the link
		// length minus 4, then "...\n" and the link are appended. With a 60-character link, the
		// first 76 characters are kept and the total is exactly 140.
		String link = WeiboApplicationConfig.APP_DOWNLOAD_URL;
		assertEquals("Journal of Asian Studies《Canal Towns and Regional Trade in Late Imperial China》"
				.substring(0, 140 - link.length() - 4) + "...\n" + link, weibo.getStringExtra("content"));

		View container = a.findViewById(R.id.grlContainer);
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up at the same height, 100 px apart and 10 ms apart, give a
		// rightward swipe of 300 px in 30 ms. The test expects this to finish the activity.
		float[] xs = { 20, 120, 220, 320 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The arguments are the down time, the event time, the action, x, y and a meta state
			// of 0. Every event shares t as its down time.
			container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
		}
		assertTrue(a.isFinishing());
	}
}
