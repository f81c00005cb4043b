/*
 * Drives SelectSchoolActivity through Robolectric. Each test fills the local schools table, the
 * server or both, then starts the activity with intent extras. It waits for the progress view to
 * hide and reads the names the list adapter shows. Lists come out sorted by pinyin, which the
 * letter index, the search box and voice search all work against. A tap opens either a nested
 * SelectSchoolActivity for an area or LoginActivity with the school and area, saving their ids.
 */
package com.gartetor.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.widget.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SelectSchoolActivityTest extends SchoolTestSupport {

	/**
	 * The nine schools of the server's default data in pinyin order; the letter index built from
	 * them reads BJLTWX.
	 */
	private static final List<String> REGION = Arrays.asList("滨湖区图书馆", "江南大学", "江阴市图书馆",
			"梁溪区图书馆", "太湖学院", "无锡商业职业技术学院", "无锡市图书馆", "无锡职业技术学院", "新吴区图书馆");

	/**
	 * Extras come in key, value pairs: an all-digit value is put as an int and anything else as a
	 * boolean, so "true" sets a flag and "10" an id.
	 */
	private SelectSchoolActivity start(String... extras) throws Exception {
		Intent intent = new Intent(app, SelectSchoolActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1].matches("\\d+")) {
				intent.putExtra(extras[i], Integer.parseInt(extras[i + 1]));
			} else {
				intent.putExtra(extras[i], Boolean.parseBoolean(extras[i + 1]));
			}
		}
		final SelectSchoolActivity activity = Robolectric.buildActivity(SelectSchoolActivity.class,
				intent).setup().get();
		// Loading runs off the main thread, and the list is complete only once pbWait is gone.
		waitFor(() -> activity.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lvSchool);
	}

	private static List<String> names(Activity activity) {
		ListView list = list(activity);
		List<String> names = new ArrayList<String>();
		// Starts after the header views, so only the adapter's NamedInfo items are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((NamedInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void pull(Activity activity) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) list(activity);
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// A down at y 10, a move to y 160 and an up at y 310, 50 ms apart, drag the list 300
			// pixels from the top, enough to start a refresh. The method then waits until the
			// refresh ends.
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], 50, 10 + i * 150, 0));
		}
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
	}

	private static void tapRow(Activity activity, int index) {
		ListView list = list(activity);
		// Positions count the header views, so index is added to their count to hit the index-th
		// item.
		list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
	}

	@Test
	public void pullRefreshesFromTheServerAndATapOpensLoginWithTheIdsSaved() throws Exception {
		File dir = folder.newFolder();
		File file = new File(dir, "schools.json");
		// The server answers from this folder, so editing the copied file changes what the next
		// pull downloads.
		Files.copy(new File("stubs/data/schools.json").toPath(), file.toPath());
		serve(dir);
		SelectSchoolActivity activity = start(SelectSchoolActivity.KEY_IS_CUSTOMIZATION, "true",
				SelectSchoolActivity.EXTRA_FOR_SEARCH, "true");
		// Singletons are fresh and nothing is stored, so the list is empty until the first pull.
		assertEquals(0, names(activity).size());

		pull(activity);
		assertEquals(REGION, names(activity));
		ViewGroup letters = (ViewGroup) activity.findViewById(R.id.llLetters);
		StringBuilder letterText = new StringBuilder();
		for (int i = 0; i < letters.getChildCount(); i++) {
			letterText.append(((TextView) letters.getChildAt(i)).getText());
		}
		assertEquals("BJLTWX", letterText.toString());

		JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Adds school 1010, whose pinyin sorts it second, right after the first entry.
		data.getJSONArray("schools").put(new JSONObject().put("id", 1010).put("name", "惠山区图书馆")
				.put("pinyin", "huishanqutushuguan").put("areaId", 221).put("cityId", 2201));
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		pull(activity);
		assertEquals(10, names(activity).size());
		assertEquals("惠山区图书馆", names(activity).get(1));
		EditText keyword = (EditText) activity.findViewById(R.id.etKeyword);
		keyword.setText("馆");
		// Six of the ten names contain 馆; clearing the box brings back all ten.
		assertEquals(6, names(activity).size());
		keyword.setText("");

		AreaInfo area = new AreaInfo();
		area.setId(222);
		area.setName("滨湖区");
		((SchoolAdapter) ((android.widget.HeaderViewListAdapter) list(activity).getAdapter())
				.getWrappedAdapter()).getSchoolList().add(area);
		tapRow(activity, 10);
		ShadowActivity shadow = shadowOf(activity);
		Intent nested = shadow.getNextStartedActivity();
		// An area tap opens another SelectSchoolActivity, passing the area id and the area name as
		// the city name.
		assertEquals(SelectSchoolActivity.class.getName(), nested.getComponent().getClassName());
		assertEquals(222, nested.getIntExtra(SelectSchoolActivity.KEY_AREA_ID, 0));
		assertEquals("滨湖区", nested.getStringExtra(SelectSchoolActivity.KEY_CITY_NAME));

		// Item 2 is 江南大学, after 滨湖区图书馆 and 惠山区图书馆. Login gets that school and area 222, and both
		// ids are saved.
		tapRow(activity, 2);
		Intent login = shadow.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("江南大学", ((SchoolInfo) login.getSerializableExtra("schoolInfo")).getName());
		assertEquals("滨湖区", ((AreaInfo) login.getSerializableExtra("areaInfo")).getName());
		assertEquals(1001, SaveLoginInfo.getSchoolId(app));
		assertEquals(222, SaveLoginInfo.getAreaId(app));

		// When login returns RESULT_OK, the activity finishes with the same result.
		shadow.receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}

	@Test
	public void searchFiltersByNamePinyinOrInitialsAndALetterJumps() throws Exception {
		SqliteSchoolsDao dao = SqliteSchoolsDao.getInstance(app);
		// Loads the server's nine schools, then adds 20 local ones with ids 10 to 29, giving 29
		// names.
		loadOnline();
		for (int i = 10; i < 30; i++) {
			dao.insert(school(i, "郑州学校" + i, "zhengzhouxuexiao" + i, 1, 1));
		}
		SelectSchoolActivity activity = start(SelectSchoolActivity.EXTRA_FOR_SEARCH, "true");
		assertEquals(29, names(activity).size());

		// Letter buttons are found by their char tag. Tapping 'w' scrolls the list to position 5,
		// and the W entries start at index 5 of the sorted names.
		activity.findViewById(R.id.llLetters).findViewWithTag('w').performClick();
		waitFor(() -> list(activity).getFirstVisiblePosition() == 5);

		EditText keyword = (EditText) activity.findViewById(R.id.etKeyword);
		// The keyword matches the name, the pinyin or the initials. 大学 hits a name, wuxi the three
		// pinyin containing it, and upper-case WXS the two whose initials contain wxs.
		keyword.setText("大学");
		assertEquals(Arrays.asList("江南大学"), names(activity));
		keyword.setText("wuxi");
		assertEquals(REGION.subList(5, 8), names(activity));
		keyword.setText("WXS");
		assertEquals(REGION.subList(5, 7), names(activity));
		// ivDelete empties the keyword, and the full list returns.
		activity.findViewById(R.id.ivDelete).performClick();
		assertEquals(29, names(activity).size());

		activity.findViewById(R.id.ivSpeech).performClick();
		Intent speech = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
		// The text SpeechActivity returns under "result" becomes the keyword, here matching one
		// school.
		shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putExtra("result", "太湖"));
		assertEquals(Arrays.asList("太湖学院"), names(activity));
	}

	@Test
	public void listComesFromTheAreaTheCityOrAllAndFromTheLargerOfLocalAndOnline() throws Exception {
		// Four online schools spread over areas 1 to 3 and cities 10 and 20.
		serve(data("1", 1, "北京学校", "beijing", 1, 10, 2, "安徽学校",
				"anhui", 2, 20, 3, "成都学校", "chengdu", 1, 10, 4, "德州学校", "dezhou", 3, 20));
		loadOnline();
		SqliteSchoolsDao dao = SqliteSchoolsDao.getInstance(app);
		// Replaces the local table with three schools, so local and online differ under every
		// filter.
		dao.deleteAll();
		dao.insert(school(11, "甲", "jia", 1, 10));
		dao.insert(school(12, "乙", "yi", 2, 10));
		dao.insert(school(13, "丙", "bing", 5, 30));

		// Without extras the list shows whichever of local and online has more schools; 4 online
		// beat 3 local, and a tie keeps the local list.
		assertEquals(Arrays.asList("安徽学校", "北京学校", "成都学校", "德州学校"), names(start()));
		// City 10 has 2 local and 2 online, a tie, so the local pair shows; city 20 has no local
		// schools and 2 online.
		assertEquals(Arrays.asList("甲", "乙"), names(start("cityId", "10")));
		assertEquals(Arrays.asList("安徽学校", "德州学校"), names(start("cityId", "20")));
		// Area 2 has one school each, a tie that goes to local; area 3 exists only online.
		assertEquals(Arrays.asList("乙"), names(start("areaId", "2")));
		assertEquals(Arrays.asList("德州学校"), names(start("areaId", "3")));
		// With both ids given the area filter is applied: area 5 has one local school and none
		// online, so city 20's online pair does not show.
		assertEquals(Arrays.asList("丙"), names(start("areaId", "5", "cityId", "20")));

		dao.insert(school(14, "丁", "ding", 5, 30));
		dao.insert(school(15, "戊", "wu", 5, 30));
		// Two more local schools make 5 local against 4 online, so all local schools show, sorted
		// as bing, ding, jia, wu, yi.
		assertEquals(Arrays.asList("丙", "丁", "甲", "戊", "乙"), names(start()));
	}
}
