/*
 * Robolectric tests for the profile editor, opened from the personal tab as 13800000002. Each
 * field row starts a screen for a result. editThrough runs that screen, lets a lambda act on it
 * and passes its result code and intent back, so the editor sees what a real return would give it.
 * pickBirthday, pressHeadPopup and save drive the date dialog, the head popup and the final save.
 * Saved values are checked in the server's GetMeInfo, in XWApplication.mUserData and in the
 * login_data preference. MediaStoreProvider answers the media-store call that the camera path
 * makes.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.bean.City;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.function.Consumer;

import xthird.wheelview.WheelView;

/** Editing the profile from the personal tab, each edit through the screen that its row opens. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonalDataActivityTest {

	private StarServer server;
	private Activity home;
	/**
	 * Opened in setUp, so every test starts from the editor screen.
	 */
	private EditPersonalDataActivity editor;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
		home = TabPersonalFragmentTest.openTab(server, "13800000002");
		TabPersonalFragmentTest.tab(home).findViewById(R.id.edit_rel).performClick();
		editor = (EditPersonalDataActivity) AppRunner.follow(1000);
		// Drains the requests started before now, so later calls to
		// getNextStartedActivityForResult return only what the test itself triggers.
		while (shadowOf(editor).getNextStartedActivityForResult() != null) {
			// what the screens before started
		}
	}

	private String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	/** Taps a row, does the user's part on the screen it opens and hands that screen's result back. */
	private void editThrough(int row, Consumer<Activity> userAction) throws Exception {
		editor.findViewById(row).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		// The requested screen is actually started with the editor's own intent, so it loads the
		// values the editor passed.
		Activity screen = AppRunner.start(request.intent);
		userAction.accept(screen);
		// The user's action must have finished the screen; otherwise no result would be returned.
		assertTrue(screen.isFinishing());
		// The screen's own result code and intent are handed back, as they would be on return.
		shadowOf(editor).receiveResult(request.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Sets the date picker's wheels and presses its OK button. */
	private void pickBirthday(int year, int month, int day) {
		editor.findViewById(R.id.ageLin).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1900);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
		picker.findViewById(R.id.button1).performClick();
	}

	/** Opens the head popup and presses one of its buttons; returns the request it started. */
	private ShadowActivity.IntentForResult pressHeadPopup(int button) {
		editor.findViewById(R.id.changeHead).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		// Returns null if the button started nothing.
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	private void save() {
		// Cleared first, so the toast checked is the one raised by this save.
		ShadowToast.reset();
		editor.findViewById(R.id.title_right).performClick();
		// Saving finishes the editor once the server has accepted the change.
		AppRunner.loop(15000, editor::isFinishing);
		assertTrue(editor.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachEditIsSavedAndShown() throws Exception {
		assertEquals("阿杰", text(R.id.nickname));
		assertEquals("阿杰的歌房", text(R.id.showName));
		assertEquals("男", text(R.id.sex));
		assertEquals("上海", text(R.id.area));

		editThrough(R.id.nickLin, nick -> {
			assertEquals("昵称", ((TextView) nick.findViewById(R.id.title_text)).getText().toString());
			EditText field = nick.findViewById(R.id.edit_text);
			assertEquals("阿杰", field.getText().toString());
			field.setText("杰哥");
			nick.findViewById(R.id.title_right).performClick();
		});
		editThrough(R.id.nickShowLin, room -> {
			((EditText) room.findViewById(R.id.edit_text)).setText("杰哥的歌房");
			room.findViewById(R.id.title_right).performClick();
		});
		editThrough(R.id.sexLin, sex -> sex.findViewById(R.id.sex_woman).performClick());
		editThrough(R.id.locLin, cities -> {
			ListView list = cities.findViewById(R.id.city_list);
			// the index bar's H (the 8th of 22 letters) moves the list to the first city of H
			View bar = cities.findViewById(R.id.city_index_bar);
			// 7.5 / 22 of the bar's height is the middle of slot 7, counting from 0.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 7.5f / 22, 0));
			// A short wait lets the list scroll before its first visible position is read.
			AppRunner.loop(100, () -> false);
			assertEquals("哈尔滨", ((City) list.getItemAtPosition(list.getFirstVisiblePosition())).name);
			// 杭州 is the fourth city under H, three rows after 哈尔滨.
			int hangzhou = list.getFirstVisiblePosition() + 3;
			assertEquals("杭州", ((City) list.getItemAtPosition(hangzhou)).name);
			list.performItemClick(null, hangzhou, hangzhou);
		});
		pickBirthday(2000, 5, 20);
		// The age is computed as the tests run, so the assertion holds on any day.
		int age = Period.between(LocalDate.of(2000, 5, 20), LocalDate.now()).getYears();

		assertEquals("杰哥", text(R.id.nickname));
		assertEquals("杰哥的歌房", text(R.id.showName));
		assertEquals("女", text(R.id.sex));
		assertEquals("杭州", text(R.id.area));
		assertEquals(String.valueOf(age), text(R.id.age));
		save();

		JsonObject me = AppRunner.call("GetMeInfo", "user_id=100002");
		assertEquals("杰哥", me.get("nickName").getAsString());
		assertEquals("杰哥的歌房", me.get("roomName").getAsString());
		// Choosing woman is stored as gender 1.
		assertEquals(1, me.get("gender").getAsInt());
		assertEquals("杭州", me.get("area").getAsString());
		assertEquals(age, me.get("age").getAsInt());
		assertEquals("杰哥", XWApplication.mUserData.nickName);
		assertEquals(1, XWApplication.mUserData.gender);
		// The saved login JSON must also carry the new nickname, in preferences named star.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("star", Context.MODE_PRIVATE)
				.getString("login_data", "").contains("\"nickName\":\"杰哥\""));

		TabPersonalFragmentTest.comeBack(home);
		// Coming back to the personal tab reloads it, and the tab then shows the new nickname.
		assertTrue(AppRunner.loop(15000, () -> "杰哥".equals(TabPersonalFragmentTest.text(home, R.id.nickname))));
	}

	@Test
	public void aBirthdayAfterTodayIsRefused() {
		// January 1 of next year is always after today.
		pickBirthday(LocalDate.now().getYear() + 1, 1, 1);
		assertEquals("出生时间大于当前时间!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGalleryPictureIsCroppedAndUploadedAsTheHead() throws Exception {
		ShadowActivity.IntentForResult pick = pressHeadPopup(R.id.btn_choose_photo);
		Uri picture = Uri.parse("content://media/external/images/media/3");
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		// A gallery pick is sent on to the crop action with the picked address as its data.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// A solid colour gives the cropped head definite pixel content.
		cropped.eraseColor(Color.CYAN);
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		File[] saved = new File[1];
		// The saved file name only has to start with xingwohead. The loop waits until it exists
		// and is non-empty, and keeps it in saved[0].
		AppRunner.loop(15000, () -> (saved[0] = headFile()) != null && saved[0].length() > 0);
		save();

		assertTrue(XWApplication.mUserData.headUrl.startsWith(Constants.SERVER_URL + "files/"));
		// The uploaded head must match the saved file byte for byte.
		assertArrayEquals(Files.readAllBytes(saved[0].toPath()), server.file(XWApplication.mUserData.headUrl));
		assertEquals(XWApplication.mUserData.headUrl,
				AppRunner.call("GetMeInfo", "user_id=100002").get("headUrl").getAsString());
	}

	private static File headFile() {
		// listFiles returns null if the SD folder does not exist, which is handled as no file.
		File[] files = new File(FileUtil.getSdPath()).listFiles((dir, name) -> name.startsWith("xingwohead"));
		return files == null || files.length == 0 ? null : files[0];
	}

	/**
	 * The phone's media store, as far as handing a file to the camera uses it: the system asks it
	 * for a content address of the file, here content://media/file/<the file's path>.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/file/" + Uri.encode(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells the system the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aCameraPictureGoesToTheCropScreenOnce() throws Exception {
		// External storage is set as mounted before the camera path runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under the media store's authority so the system's call reaches
		// it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowActivity.IntentForResult camera = pressHeadPopup(R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// The output address's last segment is the decoded file path, so the photo is written
		// where the screen expects it.
		try (FileOutputStream out = new FileOutputStream(output.getLastPathSegment())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// The camera result carries no intent; the photo is only in the output file.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is handed the photo as a file address, and that file must exist.
		assertEquals("file", crop.intent.getData().getScheme());
		assertTrue(new File(crop.intent.getData().getPath()).exists());
		// Nothing else was requested, so the photo went to crop only once.
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
	}
}
