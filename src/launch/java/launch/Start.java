/*
 * Runs as one Robolectric test that drives a single screen of the application from system
 * properties. start() either lists the home folder or hands over to run(). run() starts the screen
 * through start(), then for each step finds a view with windows() and find(), acts on it with
 * click() or drag(), waits with settle(), follows any screen the step started, unwinds finished
 * ones and reports through show(). The main looper is paused, so work posted to it runs only
 * inside settle(). The text from tree() is both the printed output and the change signal that
 * settle() watches.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.util.ConstantModule;
import com.gartetor.BaseRoboApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The host of the start command: it does what the device would do and no more. It starts the
 * stand-in server and points the proxy setting at it, mounts the external storage, lets Robolectric
 * build the application from the manifest, then either lists the home folder or starts the named
 * screen with its extras, lets it load, prints its views and saves a PNG of its window. Each
 * "click" taps the view with that id name or text (or the list row it sits in; or "back", or
 * "pull:id" drags down on that view, "fling:id" flings right across it, "tap:id@x:y" touches it
 * there through the window, or "type:id=text" puts the text, or with "<path" that file's content,
 * into it), and a screen that the tap starts is started in turn; a screen started for a result
 * that finishes hands its result back to the one that started it, which the next steps act on.
 *
 * Properties: launch.screen (an activity class), launch.extras (key=value;key=value, a value
 * "@Class(setter=value,...)" makes a Parcelable through its setters), launch.clicks (comma list).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before anything touches the application, so the application's creation already
		// finds it; the finally below stops it even when a step throws.
		StandInServer server = StandInServer.startAsProxy();
		try {
			// Set before getApplication(), which creates the application under lazy loading, so
			// the application's startup already sees mounted storage.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Application app = RuntimeEnvironment.getApplication();
			String screen = System.getProperty("launch.screen", "");
			if (screen.isEmpty()) {
				showHome();
			} else {
				// Class.forName throws when launch.screen names no class, which ends the run
				// before any screen starts.
				Intent intent = new Intent(app, Class.forName(screen));
				// An empty launch.extras adds nothing, because splitTop returns no parts for it.
				Extras.put(intent, System.getProperty("launch.extras", ""));
				run(intent, System.getProperty("launch.clicks", ""));
			}
		} finally {
			server.stop();
		}
	}

	private void showHome() throws Exception {
		File version = new File(ConstantModule.homeFolder, "resources/version");
		// Waits up to 100 × 50 ms = 5 s for the version file to hold bytes; length() is 0 for a
		// missing file as well as an empty one.
		for (int i = 0; i < 100 && version.length() == 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		System.out.println("home folder " + ConstantModule.homeFolder);
		list(ConstantModule.homeFolder, "  ");
		System.out.println("resources/version: " + new String(java.nio.file.Files.readAllBytes(version.toPath())));
		System.out.println("HDD_INFO: " + BaseRoboApplication.HDD_INFO);
		System.out.println("UNIQUE_ID: " + BaseRoboApplication.UNIQUE_ID);
	}

	private void list(File dir, String indent) {
		// listFiles gives null for a plain file or an unreadable folder, and that ends this
		// branch.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by path makes the listing the same from run to run.
		Arrays.sort(files);
		for (File file : files) {
			System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
			if (file.isDirectory()) {
				list(file, indent + "  ");
			}
		}
	}

	private void run(Intent intent, String clicks) throws Exception {
		ActivityController<? extends Activity> controller = start(intent);
		// the screens below the one on show that wait for its result, with the intents that started them
		Deque<ActivityController<? extends Activity>> waiting = new ArrayDeque<ActivityController<? extends Activity>>();
		// Pushed and popped together with waiting, so the top intent always belongs to the top
		// controller.
		Deque<Intent> requests = new ArrayDeque<Intent>();
		// Splitting on commas and dropping empties turns "a,,b," into steps a and b, and an empty
		// launch.clicks into no steps. A step can hold no comma, so typed text with commas must
		// come from a file.
		List<String> steps = new ArrayList<String>(Arrays.asList(clicks.split(",")));
		steps.removeIf(String::isEmpty);
		// Picture 0 shows the screen as started; each later step that finds its view adds the next
		// number.
		int shot = 0;
		show(controller.get(), shot++);
		for (String step : steps) {
			Activity activity = controller.get();
			System.out.println("\n>>> " + step);
			if (step.equals("back")) {
				activity.onBackPressed();
			} else {
				// A step without one of the four prefixes is a click that uses the whole step as
				// the name or text, even when it contains a colon.
				String kind = step.matches("(pull|tap|fling|type):.*") ? step.substring(0, step.indexOf(':')) : "click";
				// "tap:list@12:30" splits on @ or : into list, 12 and 30. "type:note=a=b" splits
				// once into note and a=b, so typed text may contain =. pull and fling use only the
				// id.
				String[] args = kind.equals("click") ? new String[] { step }
						: step.substring(kind.length() + 1).split(kind.equals("type") ? "=" : "[@:]", kind.equals("type") ? 2 : 3);
				View view = null;
				for (View root : windows(activity)) {
					// The first window with a match wins. windows() lists the activity's own
					// window first, so its views beat popups and dialogs that have the same name.
					view = view != null ? view : find(root, args[0]);
				}
				if (view == null) {
					System.out.println("no view " + step);
					// A missing view skips the step with no settle and no picture.
					continue;
				}
				if (kind.equals("pull")) {
					// Drags down 400 px from the middle of the view, 10 px below its top, in 5
					// moves 50 ms apart, so each move is 80 px.
					drag(activity, view, view.getWidth() / 2f, 10, 0, 400, 50);
				} else if (kind.equals("fling")) {
					// Drags right from 10 px inside the left edge to 10 px inside the right edge
					// at mid height, over 50 ms in all against 250 ms for a pull.
					drag(activity, view, 10, view.getHeight() / 2f, view.getWidth() - 20, 0, 10);
				} else if (kind.equals("type")) {
					// The view takes focus first, as it would for typing; "<path" reads that file
					// as UTF-8.
					view.requestFocus();
					((TextView) view).setText(args[1].startsWith("<")
							? new String(Files.readAllBytes(Paths.get(args[1].substring(1))), StandardCharsets.UTF_8) : args[1]);
				} else if (kind.equals("tap")) {
					// a finger's tap: a drag that does not move
					drag(activity, view, Float.parseFloat(args[1]), Float.parseFloat(args[2]), 0, 0, 20);
				} else {
					click(view);
				}
			}
			// Runs the work the action posted before the check for a started screen, since on the
			// paused looper a click's handlers may only post.
			settle(activity);
			// Only one started screen is followed per step.
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null) {
				System.out.println("started: " + describe(next.intent));
				// An implicit intent that resolves to no activity is printed but not started, and
				// the current screen stays.
				if (next.intent.getComponent() != null || RuntimeEnvironment.getApplication().getPackageManager()
						.resolveActivity(next.intent, 0) != null) {
					// A plain startActivity gives a negative request code and pushes nothing, so
					// when that screen finishes no result goes back.
					if (next.requestCode >= 0) {
						waiting.push(controller);
						requests.push(next.intent);
					}
					// Unless it was pushed above, the previous controller is no longer followed.
					controller = start(next.intent);
				}
			}
			// a finished screen hands its result to the one that started it, as Android does
			while (controller.get().isFinishing() && !waiting.isEmpty()) {
				Activity done = controller.get();
				// This loops, so a chain of screens that each finish on receiving a result unwinds
				// within one step. A finishing screen with nothing waiting stays current, and
				// show() marks it as finishing.
				controller = waiting.pop();
				Intent data = shadowOf(done).getResultIntent();
				System.out.println("result: " + shadowOf(done).getResultCode() + " " + (data == null ? null : data.getExtras()));
				// receiveResult uses the requesting intent to find the request code. settle then
				// lets the receiver react before the loop checks whether it is finishing too.
				shadowOf(controller.get()).receiveResult(requests.pop(), shadowOf(done).getResultCode(), data);
				settle(controller.get());
			}
			show(controller.get(), shot++);
		}
	}

	/** Moves a finger through the activity's window from x, y of the view by dx, dy in five steps, interval ms apart. */
	private void drag(Activity activity, View view, float x, float y, float dx, float dy, long interval) {
		// Adds the view's offset in its window, so x and y count from the view's top-left corner.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long time = SystemClock.uptimeMillis();
		// Sends six events: DOWN at i = 0, MOVE at 1 to 4 and UP at 5. Each event moves a further
		// fifth of dx and dy, comes interval ms after the last, and shares the DOWN time.
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(time, time + i * interval, action, at[0] + x + dx * i / 5, at[1] + y + dy * i / 5, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Clicks the view, or else the nearest clickable view or list row it sits in. */
	private void click(View view) {
		// Climbs while the view is not clickable, but stops below an AdapterView so a row is
		// clicked as a list item. With no clickable ancestor, the topmost view reached is clicked
		// anyway.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			// The row's adapter position and item id reach the list's OnItemClickListener the way
			// a finger's tap would deliver them.
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	private ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// Resolving fills in the component so its class can be loaded; run() checks resolution
		// first, since a null result would fail here.
		if (intent.getComponent() == null) {
			intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0).activityInfo.getComponentName());
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible, and
		// settle then runs what those steps posted.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		settle(controller.get());
		return controller;
	}

	/** Runs the main looper until the screen's text stops changing, as long as background work goes on. */
	private void settle(Activity activity) throws Exception {
		String last = null;
		long stableSince = System.currentTimeMillis();
		// launch.wait (in ms, default 10000) caps the wait, and at the cap settle returns even if
		// the text is still changing.
		long end = System.currentTimeMillis() + Long.getLong("launch.wait", 10000);
		while (System.currentTimeMillis() < end) {
			// Advances the paused main looper's clock by 100 ms and runs whatever falls due,
			// delayed posts included.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Gives background threads real time to progress and post back.
			Thread.sleep(50);
			String now = tree(activity.getWindow().getDecorView(), "");
			if (!now.equals(last)) {
				last = now;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > 1500) {
				break;
			}
		}
	}

	private void show(Activity activity, int shot) {
		System.out.println("screen: " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finishing)" : ""));
		for (View window : windows(activity)) {
			System.out.print(tree(window, "  "));
		}
		// Shows the latest toast of the whole run, so an old toast prints again on later screens
		// until a new one replaces it.
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
		}
		// Only the decor is drawn, so popups and dialogs appear in the printed tree but not in the
		// picture.
		View root = activity.getWindow().getDecorView();
		// Paths are relative to the working directory, and a rerun overwrites pictures of the same
		// number.
		File png = new File("target/screen-" + shot + ".png");
		try {
			// Uses at least 1 × 1 pixel, since a view that was never laid out has zero size and
			// createBitmap rejects zero.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture: " + png.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("no picture: " + e);
		}
	}

	/** The activity's window, then the popups and dialogs it shows. */
	private List<View> windows(Activity activity) {
		List<View> windows = new ArrayList<View>();
		View decor = activity.getWindow().getDecorView();
		windows.add(decor);
		// Holds the root views of every window added in the process; only those whose layout token
		// ties them to this activity are kept.
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			Object token = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
			// a popup hangs on the activity's window, a dialog on the activity itself
			if (root != decor && token != null && (token == decor.getWindowToken()
					|| token == activity.getWindow().getAttributes().token)) {
				windows.add(root);
			}
		}
		return windows;
	}

	private String tree(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Ids print by entry name, such as #lvBooks; an id with no resource name prints as its
		// number.
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
		}
		if (!view.isEnabled()) {
			line.append(" [disabled]");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines are escaped so each view stays on one line.
			line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			line.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
		}
		line.append('\n');
		// Children of a GONE group are left out, while those of an INVISIBLE group are still
		// listed.
		if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				line.append(tree(group.getChildAt(i), indent + "  "));
			}
		}
		return line.toString();
	}

	/** The visible view with this id name, or else with this text. */
	private View find(View view, String name) {
		// Nothing under a hidden view can match, even a child that is itself visible.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() != View.NO_ID) {
			try {
				// Searches depth first, parent before children, and the first hit wins; in one
				// view, an id-name match is checked before a text match.
				if (view.getResources().getResourceEntryName(view.getId()).equals(name)) {
					return view;
				}
			} catch (Exception e) {
				// an id without a name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String describe(Intent intent) {
		// Starts with the component class, or else the action, which prints "null" when the intent
		// has neither.
		StringBuilder text = new StringBuilder(intent.getComponent() != null
				? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			text.append(" data=").append(intent.getData());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return text.toString();
	}

	/** Reads the extras of the command line into an intent. */
	static class Extras {

		static void put(Intent intent, String extras) throws Exception {
			// Splits only on semicolons outside parentheses, so the text of an @ value keeps its
			// own separators.
			for (String pair : splitTop(extras, ';')) {
				int eq = pair.indexOf('=');
				String key = pair.substring(0, eq).trim();
				// "id=7;open=true;name=x" gives an int, a boolean and a String extra.
				Object value = value(pair.substring(eq + 1).trim());
				if (value instanceof android.os.Parcelable) {
					intent.putExtra(key, (android.os.Parcelable) value);
				} else if (value instanceof Integer) {
					intent.putExtra(key, (Integer) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(key, (Boolean) value);
				} else {
					intent.putExtra(key, (String) value);
				}
			}
		}

		private static Object value(String text) throws Exception {
			// At most nine digits, so the value always fits an int; 1234567890 stays a String.
			if (text.matches("-?\\d{1,9}")) {
				return Integer.valueOf(text);
			}
			if (text.equals("true") || text.equals("false")) {
				return Boolean.valueOf(text);
			}
			// For "@pkg.Thing(title=A,count=3)", the class is made with its no-argument
			// constructor and each pair goes to its setter; a value may itself be an @ object.
			if (text.startsWith("@") && text.endsWith(")")) {
				int open = text.indexOf('(');
				Object object = Class.forName(text.substring(1, open)).newInstance();
				for (String pair : splitTop(text.substring(open + 1, text.length() - 1), ',')) {
					int eq = pair.indexOf('=');
					set(object, pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
				return object;
			}
			return text;
		}

		private static void set(Object object, String name, String text) throws Exception {
			// title becomes setTitle, and the first public one-argument method of that name found
			// is the one used.
			String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (Method method : object.getClass().getMethods()) {
				if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
					Class<?> type = method.getParameterTypes()[0];
					Object value = value(text);
					// The guessed type gives way for String and long parameters: ssid=12 passes
					// "12" to setSsid(String) rather than Integer 12, and 12 passes Long 12 to a
					// long setter.
					if (type == String.class) {
						value = text;
					} else if (type == long.class) {
						value = Long.valueOf(text);
					}
					method.invoke(object, value);
					return;
				}
			}
			throw new IllegalArgumentException("no " + setter + " in " + object.getClass());
		}

		private static List<String> splitTop(String text, char separator) {
			List<String> parts = new ArrayList<String>();
			// Counts open parentheses, so "a=1,b=@X(c=2,d=3)" split on commas gives a=1 and
			// b=@X(c=2,d=3).
			int depth = 0;
			StringBuilder part = new StringBuilder();
			for (char c : text.toCharArray()) {
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				}
				if (c == separator && depth == 0) {
					parts.add(part.toString());
					part.setLength(0);
				} else {
					part.append(c);
				}
			}
			// A blank last part is dropped, so a trailing separator adds nothing, while an empty
			// part between two separators is kept.
			if (part.toString().trim().length() > 0) {
				parts.add(part.toString());
			}
			return parts;
		}
	}
}
