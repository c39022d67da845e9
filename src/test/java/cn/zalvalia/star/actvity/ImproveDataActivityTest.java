/*
 * Tests the profile screen that a new user reaches after a first phone login: choosing a head
 * picture from the gallery or the camera, its crop step, the checks on nickname and head, and the
 * back key. setUp walks from the launcher through the message tab to the login screen with a
 * random number, so every test starts on ImproveDataActivity with chat logged in. Requests are
 * answered with ShadowActivity.receiveResult in the order the screen starts them: pick or camera
 * first, then crop.
 */
package cn.zalvalia.star.actvity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImproveDataActivityTest {

	private StarServer server;
	private ImproveDataActivity profile;

	/** A new user logs in by phone from the launcher and lands on the profile screen. */
	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.start();
		AppRunner.launch();
		AppRunner.follow(10000).findViewById(R.id.tab_message).performClick();
		LoginActivity login = (LoginActivity) AppRunner.follow(1000);
		// The number is 1370000 plus 1000 + (int) (random * 8999), so four digits from 1000 to
		// 9998; random 0.5 gives 13700005499. The cast requires that this login goes to the
		// profile screen.
		profile = (ImproveDataActivity) LoginActivityTest.loginByPhone(login, server,
				"1370000" + (1000 + (int) (Math.random() * 8999)));
		// Waits for the chat login, which the first test reads back after saving.
		AppRunner.loop(15000, () -> GotyeAPI.getInstance().getLoginUser() != null);
	}

	/** Opens the head popup and presses one of its buttons; returns the request it started. */
	private ShadowActivity.IntentForResult pressPopup(int button) {
		profile.findViewById(R.id.add_photo).performClick();
		// The popup is taken from the application's shadow, which records the latest PopupWindow
		// shown.
		PopupWindow popup = shadowOf(profile.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// The next startActivityForResult request, or null if the button started none.
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	/** Answers the crop step with a picture, as the crop screen would. */
	private void crop(ShadowActivity.IntentForResult request) {
		assertEquals("com.android.camera.action.CROP", request.intent.getAction());
		// A 150 x 150 magenta bitmap in the "data" extra is the result the crop request is
		// answered with.
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
	}

	@Test
	public void profileWithAGalleryPictureIsSentAndTheScreenCloses() throws Exception {
		ShadowActivity.IntentForResult pick = pressPopup(R.id.btn_choose_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// After the pick result the screen starts the crop on the same content URI it was given.
		ShadowActivity.IntentForResult cropRequest = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Uri.parse("content://media/external/images/media/7"), cropRequest.intent.getData());
		crop(cropRequest);
		File head = new File(FileUtil.getSdPath(), "xingwohead.png");
		// The cropped head is written to xingwohead.png under the SD path; submitting waits until
		// that file exists.
		AppRunner.loop(15000, head::exists);
		((EditText) profile.findViewById(R.id.nick)).setText("新朋友");
		((RadioButton) profile.findViewById(R.id.man)).setChecked(false);

		profile.findViewById(R.id.go).performClick();
		AppRunner.loop(15000, profile::isFinishing);

		assertTrue(profile.isFinishing());
		assertEquals("新朋友", XWApplication.mUserData.nickName);
		// With the man button unchecked the saved gender is 1.
		assertEquals(1, XWApplication.mUserData.gender);
		assertTrue(XWApplication.mUserData.headUrl.startsWith(Constants.SERVER_URL + "files/"));
		// The bytes the server stored for the head URL equal the saved file, so the upload sent
		// that file.
		assertArrayEquals(Files.readAllBytes(head.toPath()), server.file(XWApplication.mUserData.headUrl));
		GotyeUser chatUser = GotyeAPI.getInstance().getLoginUser();
		assertEquals("新朋友", chatUser.getNickname());
		// The chat profile takes the new nickname, and its info holds the head URL.
		assertEquals(XWApplication.mUserData.headUrl, chatUser.getInfo());
	}

	@Test
	public void cameraPictureGoesToTheCropStep() {
		// With storage mounted, the camera request carries an EXTRA_OUTPUT URI for the photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity.IntentForResult camera = pressPopup(R.id.btn_take_photo);

		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		// The camera answers with no data intent; the crop then uses the output URI the screen
		// chose.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(output, shadowOf(profile).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void emptyNicknameOrNoHeadIsRefused() {
		profile.findViewById(R.id.go).performClick();

		EditText nick = profile.findViewById(R.id.nick);
		// With an empty nickname the field shows its error and the screen stays open.
		assertEquals("不能为空", nick.getError().toString());
		assertFalse(profile.isFinishing());

		nick.setText("新朋友");
		// A nickname without a head is refused with a toast.
		assertEquals("添加头像", AppRunner.toastAfterClick(profile.findViewById(R.id.go)));
		assertFalse(profile.isFinishing());
	}

	@Test
	public void backShowsThePersonalTab() {
		profile.onBackPressed();

		// Back leaves the current fragment index at 4.
		assertEquals(4, XWApplication.mCurrentFragment);
	}
}
