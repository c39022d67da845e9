/*
 * Drives the app from launch through the splash screen under Robolectric, against a StarServer
 * that each test starts or stops first. With the server up, the splash hands over to the home
 * screen and the server's app info is read from the static XWApplication.mAppInfor. Pressing back
 * early opens nothing. With no server the home screen still opens, and mAppInfor stays null.
 */
package cn.zalvalia.star.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.server.StarServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because the assertions read static state on XWApplication that
		// outlives a single test in the same process.
		AppRunner.reset();
	}

	@Test
	public void splashReachesHomeWithTheAppInfoOfTheServer() throws Exception {
		StarServer.start();
		Activity splash = AppRunner.launch();
		assertTrue(splash instanceof SplashActivity);

		Activity home = AppRunner.follow(10000);

		assertTrue(home instanceof HomeActivity);
		// The splash must finish itself when it hands over, so pressing back on the home screen
		// does not return to it.
		assertTrue(splash.isFinishing());
		assertEquals(10001, XWApplication.mAppInfor.squareId);
		assertEquals("18091", XWApplication.mAppInfor.socketPort);
		assertEquals(2, XWApplication.mAppInfor.adList.size());
		assertTrue(home.findViewById(R.id.home_tab_bar).isShown());
	}

	@Test
	public void aSplashLeftBeforeItsTimeOpensNothing() throws Exception {
		StarServer.start();
		Activity splash = AppRunner.launch();
		// Leaves the splash before its wait is over; the later follow call then returns null,
		// meaning no next screen was opened.
		splash.onBackPressed();

		assertNull(AppRunner.follow(4000));
	}

	@Test
	public void splashReachesHomeWhenTheServerDoesNotAnswer() throws Exception {
		StarServer.stop();
		AppRunner.launch();

		Activity home = AppRunner.follow(10000);

		assertTrue(home instanceof HomeActivity);
		assertNull(XWApplication.mAppInfor);
	}
}
