/*
 * Drives the article detail screen under Robolectric against the local server from
 * StandInServer.startAsProxy. Each test builds the activity from an intent carrying an article id
 * and waits for either the loaded content or the no-information panel. It then checks the labelled
 * rows, host-unit links, map taps, back navigation, state restore and WeChat sharing. open, labels
 * and mapPlace are shared helpers; setUp must run first so the server is up and the WxClientApi
 * singleton is empty, and tearDown stops the server after every test.
 */
package com.gartetor.wenhuatong.ui;

import static com.elnoren.download.Events.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.wuxi.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleDetailActivityTest {

	/**
	 * Article id that the server answers with the full lecture record: title, six labelled rows, a
	 * cover picture, host units and a coordinate; several tests reuse it.
	 */
	private static final String LECTURE = "2024050601";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startAsProxy();
		// Marks external storage as mounted, because the first test expects the cover picture to
		// be written to a local file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// WxClientApi keeps a static singleton whose registered flag and last message would carry
		// into the next test, so it is set to null by reflection before every test.
		Field instance = WxClientApi.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * "backName" becomes the back button's text, as the first test checks with "日历"; every test
	 * passes isFromHome as true.
	 */
	private static ActivityController<ArticleDetailActivity> build(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
				.putExtra("artcleId", id).putExtra("backName", "日历").putExtra("isFromHome", true);
		return Robolectric.buildActivity(ArticleDetailActivity.class, intent);
	}

	/** Opens the article and waits until it (or the no-information panel) is shown. */
	private static Activity open(String id) throws Exception {
		Activity a = build(id).setup().get();
		// Either condition ends the wait: rlPbWait goes GONE once content is shown, but an unknown
		// id leaves it visible and only changes tvLoad, so waiting on the panel alone would never
		// end for that case.
		waitUntil(() -> a.findViewById(R.id.rlPbWait).getVisibility() == View.GONE
				|| text(a, R.id.tvLoad).equals(a.getString(R.string.no_infomation)));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the tvLabel text of every row in detailLayout in order, so one string comparison
	 * checks both which rows exist and their order; an empty layout gives "".
	 */
	private static String labels(Activity a) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.detailLayout);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			labels.append(((TextView) rows.getChildAt(i).findViewById(R.id.tvLabel)).getText());
		}
		return labels.toString();
	}

	/**
	 * Taps the map icon and returns the unit sent to LibraryMapActivity under "corp_info". It
	 * fails if the tap started any other activity, and getNextStartedActivity consumes the intent,
	 * so later checks see only newer ones.
	 */
	private static CorpInfo mapPlace(Activity a) {
		a.findViewById(R.id.ivMap).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(LibraryMapActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getParcelableExtra("corp_info");
	}

	@Test
	public void showsTheArticleWithHostLinksCoverAndMap() throws Exception {
		Activity a = open(LECTURE);
		// open waits only for the text panel, so the map mark and the cover drawable need a wait
		// of their own before the assertions.
		waitUntil(() -> a.findViewById(R.id.rlMark).getVisibility() == View.VISIBLE
				&& ((ImageView) a.findViewById(R.id.ivPicture)).getDrawable() != null);
		assertEquals("文化信息", text(a, R.id.tvTitle));
		assertEquals("日历", text(a, R.id.btnBack));
		assertEquals("名家讲坛：大运河与无锡城", text(a, R.id.tvArticleTitle));
		assertEquals("活动时间：活动地点：主办单位：主讲人：咨询电话：活动简介：", labels(a));
		// The cover is cached in the file that ResourcePathGenerator names from its URL, so this
		// checks that the download was saved and not only shown.
		assertTrue(new File(ResourcePathGenerator.getLocalImagePathByUrlMd5(
				"http://culture.example/culture/picture.jspx?name=cover1.png")).isFile());

		// The first host is a link: it is underlined and opens LibraryActivity with its CorpInfo
		// under "corpInfo". The second host gets no click listener, so only some hosts act as
		// links.
		ViewGroup hosts = (ViewGroup) a.findViewById(R.id.mLibraryContainer);
		TextView link = (TextView) hosts.getChildAt(0);
		assertTrue(link.getPaint().isUnderlineText());
		assertFalse(hosts.getChildAt(1).hasOnClickListeners());
		link.performClick();
		Intent unit = shadowOf(a).getNextStartedActivity();
		assertEquals(LibraryActivity.class.getName(), unit.getComponent().getClassName());
		assertEquals("无锡市图书馆", ((CorpInfo) unit.getParcelableExtra("corpInfo")).getName());

		// The place comes from the article's coordinate "31.5689,120.2990", the raw value
		// JsonParserTest reads as actcoordinate, which gives latitude 31.5689 and longitude
		// 120.299.
		CorpInfo place = mapPlace(a);
		assertEquals(31.5689, place.getLatitude(), 1e-9);
		assertEquals(120.299, place.getLongitude(), 1e-9);

		// Back finishes the activity and sets slide_out_right from the core module's resources as
		// the exit animation.
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
		assertEquals(com.gartetor.core.R.anim.slide_out_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void fixedRowsAndTheFirstUnitWithoutFieldsOrCoordinate() throws Exception {
		// This article has fixed labels instead of field descriptions and no coordinate of its
		// own, so the map uses the first host unit, corpid 102.
		Activity a = open("2024052001");
		assertEquals("时间：地点：主办：简介：", labels(a));
		waitUntil(() -> a.findViewById(R.id.rlMark).getVisibility() == View.VISIBLE);
		assertEquals(102, mapPlace(a).getCorpid());
	}

	@Test
	public void unknownArticleShowsNoInformation() throws Exception {
		// Only create and start run here, so the map is tapped before onResume, while nothing has
		// loaded yet, and the toast says the location is still loading.
		ActivityController<ArticleDetailActivity> controller = build("2024999999").create().start();
		Activity a = controller.get();
		a.findViewById(R.id.ivMap).performClick();
		assertEquals("正在加载位置信息...", ShadowToast.getTextOfLatestToast());
		// After resume the unknown id gives "暂无信息" with the wait panel still visible and no rows,
		// and a second map tap now toasts the no-network message.
		controller.resume().visible();
		waitUntil(() -> text(a, R.id.tvLoad).equals("暂无信息"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlPbWait).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.detailLayout)).getChildCount());
		a.findViewById(R.id.ivMap).performClick();
		assertEquals(a.getString(com.gartetor.R.string.message_no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapTapWithoutAPlaceToasts() throws Exception {
		// 2024040201 has a host unit with no location, so its toast says the unit gave none.
		// 2024031501 has an unusable coordinate and no host unit, so its toast says it cannot
		// locate, and the map mark stays hidden.
		Activity unitWithoutPlace = open("2024040201");
		unitWithoutPlace.findViewById(R.id.ivMap).performClick();
		assertEquals("该单位未提供位置信息", ShadowToast.getTextOfLatestToast());
		Activity badCoordinateNoUnit = open("2024031501");
		badCoordinateNoUnit.findViewById(R.id.ivMap).performClick();
		assertEquals("无主办单位信息，无法定位", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, badCoordinateNoUnit.findViewById(R.id.rlMark).getVisibility());
	}

	@Test
	public void rotationKeepsTheArticleWithoutANewRequest() throws Exception {
		// The saved state is written to a Parcel and read back, so only what survives parcelling
		// reaches the second activity.
		ActivityController<ArticleDetailActivity> first = build(LECTURE).setup();
		waitUntil(() -> first.get().findViewById(R.id.rlPbWait).getVisibility() == View.GONE);
		Bundle state = new Bundle();
		first.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// From here HTTP requests go to proxy port 1 and cannot reach the server, so the title and
		// rows below can only come from the restored Bundle.
		System.setProperty("http.proxyPort", "1");

		Activity a = build(LECTURE).setup(restored).get();
		assertEquals("名家讲坛：大运河与无锡城", text(a, R.id.tvArticleTitle));
		assertEquals("活动时间：活动地点：主办单位：主讲人：咨询电话：活动简介：", labels(a));
		// Ten rounds of main-looper idling with 50 ms pauses give any background request time to
		// end; tvLoad still reading the loading text shows that no failed load reached the screen.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(a.getString(R.string.isloading), text(a, R.id.tvLoad));
	}

	@Test
	public void weixinChoicesSendTheArticle() throws Exception {
		Activity a = open(LECTURE);
		waitUntil(() -> ((ImageView) a.findViewById(R.id.ivPicture)).getDrawable() != null);
		// This is the same singleton the activity used, because setUp emptied it before the test;
		// registered shows that the activity called registerApp.
		WxClientApi weixin = WxClientApi.getInstance(a);
		assertTrue(weixin.registered);
		// Each share opens a popup. The friend choice sends with sentToMoments false and the
		// friends-circle choice with true, and each send overwrites the fields of the one before.
		for (int id : new int[] { R.id.tvWeixinFriend, R.id.tvWeixinFriends }) {
			a.findViewById(R.id.ivShare).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
			assertEquals(id == R.id.tvWeixinFriends, weixin.sentToMoments);
		}
		assertEquals("名家讲坛：大运河与无锡城", weixin.sentTitle);
		// The article link is percent-encoded twice inside url (%253A is the encoding of %3A), and
		// the article id follows as its own parameter.
		assertEquals("shareMediaType=91&url=http%253A%252F%252Fculture.example%252Fculture%252Farticle2Info.jspx"
				+ "%253Fregion%253D320200000000%2526articleid%253D2024050601&articleId=2024050601", weixin.sentUrl);
		assertEquals(50, weixin.sentImage.getWidth());
	}
}
