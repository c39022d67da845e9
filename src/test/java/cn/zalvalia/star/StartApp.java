package cn.zalvalia.star;

import android.app.Activity;

import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.server.StarServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the server stand-in, then the launcher activity, followed until the
 * home screen shows; prints the texts on screen and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StarServer.start();
		Activity screen = AppRunner.launch();
		// Each screen is printed before it is followed. follow returns null when nothing starts
		// within 10 s, which ends the loop.
		while (screen != null && !(screen instanceof HomeActivity)) {
			System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppRunner.texts(screen));
			screen = AppRunner.follow(10000);
		}
		if (screen == null) {
			throw new AssertionError("the home screen did not show");
		}
		// One more second of looper time lets the home screen fill in before its texts and picture
		// are taken.
		AppRunner.loop(1000, () -> false);
		System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppRunner.texts(screen));
		// The picture holds real pixels only because the class runs in native graphics mode.
		System.out.println("screenshot: " + AppRunner.screenshot(screen, "home").getAbsolutePath());
	}
}
