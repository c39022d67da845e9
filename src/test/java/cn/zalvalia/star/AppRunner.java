package cn.zalvalia.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.util.ChatManager;

import com.gotye.api.GotyeAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric as a user would: from the launcher, with the main looper in real time. */
public class AppRunner {

	/**
	 * Clears what a process keeps in statics, as a new process would: the app's globals, the chat
	 * singleton and the chat login.
	 */
	public static void reset() throws ReflectiveOperationException {
		XWApplication.mAppInfor = null;
		XWApplication.mUserData = null;
		XWApplication.mCurrentFragment = 0;
		Field chat = ChatManager.class.getDeclaredField("chatManager");
		chat.setAccessible(true);
		if (chat.get(null) != null) {
			((ChatManager) chat.get(null)).removeListener();
			chat.set(null, null);
		}
		GotyeAPI.getInstance().exit();
	}

	/** Runs the main looper in real time until the condition holds or the time is up. */
	public static boolean loop(long millis, BooleanSupplier until) {
		long end = System.currentTimeMillis() + millis;
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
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
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Waits until the app starts an activity and starts it as the system would. */
	public static Activity follow(long millis) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		loop(millis, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0] == null ? null : start(next[0]);
	}

	/** The texts shown on the screen, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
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
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
