package cn.zalvalia.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.LoginActivityTest;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.iml.MySocket;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.ChatManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gotye.api.GotyeAPI;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric as a user would: from the launcher, with the main looper in real time. */
public class AppRunner {

	/**
	 * Clears what a process keeps in statics, as a new process would: the app's globals, the chat
	 * singleton, the room socket and the chat stand-in with its history.
	 */
	public static void reset() throws ReflectiveOperationException {
		XWApplication.mAppInfor = null;
		XWApplication.mUserData = null;
		XWApplication.mCurrentFragment = 0;
		// The field is private, so it is reached by reflection. Its listener is removed before it
		// is dropped, so the old instance no longer hears the chat.
		Field chat = ChatManager.class.getDeclaredField("chatManager");
		chat.setAccessible(true);
		if (chat.get(null) != null) {
			((ChatManager) chat.get(null)).removeListener();
			chat.set(null, null);
		}
		// The chat client exits and the socket closes before the instance is dropped, so nothing
		// from the last test keeps running.
		GotyeAPI.getInstance().exit();
		MySocket.getInstance().closeSocket();
		Field api = GotyeAPI.class.getDeclaredField("instance");
		api.setAccessible(true);
		api.set(null, null);
		// The app's handle is pointed at the new instance; otherwise it would keep the dropped
		// one.
		XWApplication.mGotyeApi = GotyeAPI.getInstance();
	}

	/** Runs the main looper in real time until the condition holds or the time is up. */
	public static boolean loop(long millis, BooleanSupplier until) {
		long end = System.currentTimeMillis() + millis;
		while (!until.getAsBoolean()) {
			// The condition is checked before the clock, so a condition that already holds returns
			// true even with no time. The deadline may be overrun by one 20 ms step. With a
			// condition of false, this just runs the looper for the whole time.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The looper runs what falls due in the next 20 ms of its time, and the sleep gives
			// network and chat threads 20 ms of real time, so both clocks move together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes an unchecked error, so callers need not declare it.
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Creates, starts and shows the activity that the intent names. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached and can be clicked.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/**
	 * From the launcher, a guest opens the personal tab and logs in by phone; returns the screen
	 * after the login, once the chat has logged in.
	 */
	public static Activity login(StarServer server, String phone) throws Exception {
		launch();
		follow(10000).findViewById(R.id.tab_personal).performClick();
		Activity next = LoginActivityTest.loginByPhone((LoginActivity) follow(1000), server, phone);
		// The chat login is not checked; after 3 s the screen is returned either way.
		loop(3000, () -> GotyeAPI.getInstance().getLoginUser() != null);
		return next;
	}

	/** Waits until the app starts an activity and starts it as the system would. */
	public static Activity follow(long millis) throws ClassNotFoundException {
		Intent next = next(millis);
		// The result is null when nothing starts in time.
		return next == null ? null : start(next);
	}

	/** Waits until the app starts an activity and returns its intent, or null. */
	public static Intent next(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// The array holds the result because the lambda cannot assign a local. Each taken intent
		// is removed from the shadow's queue, so every started activity is returned only once.
		loop(millis, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Calls a server action as another phone would, with the query "k=v&..." (values URL-safe),
	 * and returns its answer.
	 */
	public static JsonObject call(String action, String query) throws IOException {
		// The query goes into the URL as it is, so its values must already be URL-encoded.
		URL url = new URL(cn.zalvalia.star.app.Constants.SERVER_URL + action + "?" + query);
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			// The answer must be a JSON object; anything else throws.
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** Starts the pull-down (newer) or pull-up (more) of the view, as a finger would. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase view, boolean down) throws ReflectiveOperationException {
		// The listener is private in the library. Only an OnRefreshListener2 is read here, so a
		// view without one gives null, and the call throws.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** Drags a finger over the view from y by dy, in its middle: two short moves, then the rest. */
	public static void drag(View view, float y, float dy) {
		float x = view.getWidth() / 2f;
		// step is the sign of dy. For y 100 and dy -300, the moves go to 60, 40, then -200. With
		// dy 0, every move stays at y.
		float step = Math.signum(dy);
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The two short moves cross the touch slop first, as a finger would, so the view is
		// already dragging when the long move comes.
		for (float to : new float[] { y + 40 * step, y + 60 * step, y + dy }) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Holds a finger on the view for that long, with the main looper running. */
	public static void hold(View view, long millis) {
		long down = SystemClock.uptimeMillis();
		// The finger is held at (10, 10) in the view's own coordinates; the looper runs meanwhile,
		// so long-press timeouts can fire.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		loop(millis, () -> false);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** From now on the server answers the action as one that it doesn't know, so that its request fails. */
	public static void drop(StarServer server, String action) throws ReflectiveOperationException {
		Field actions = StarServer.class.getDeclaredField("actions");
		actions.setAccessible(true);
		((Map<?, ?>) actions.get(server)).remove(action);
	}

	/** Test steps that may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps while the server answers nothing, then lets it answer again with its state. */
	public static void offline(Steps steps) throws Exception {
		Field running = StarServer.class.getDeclaredField("running");
		running.setAccessible(true);
		// The static value is saved before stop() and put back in the finally, so start() comes up
		// with the same server and its state even when a step throws.
		Object server = running.get(null);
		StarServer.stop();
		try {
			steps.run();
		} finally {
			running.set(null, server);
			StarServer.start();
		}
	}

	/** Clicks the view and returns the toast that it brings within five seconds, or null. */
	public static String toastAfterClick(View view) {
		// The last toast is cleared first, so an older one is never returned.
		ShadowToast.reset();
		view.performClick();
		loop(5000, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the TextView with this id on the screen. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with this id in a view. */
	public static String text(View view, int id) {
		// This throws if no view has the id or if it is not a TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts shown on the screen, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The texts shown in a view, in view order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; buttons and edit fields count, being TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into target/<name>.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must exist; the path is relative to the working directory.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
