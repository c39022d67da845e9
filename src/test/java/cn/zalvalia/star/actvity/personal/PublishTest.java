/*
 * Robolectric tests for publishing pictures and a video. The helpers log in as user 100002, press
 * publish on the personal tab, choose an option in the popup activity and start the screen it
 * asked for. The tests then answer that screen's gallery, camera or recorder requests through
 * Robolectric shadows and press the title-right publish button. Each test checks the toast, the
 * newest post returned by GetLastList, and the latest message in the Gotye room 10001. For a
 * video, a frame and a 4000 ms duration are registered for its path before the result is
 * delivered, so media lookups on that path find data.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;

import com.google.gson.JsonObject;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Publishing pictures and a video from the personal tab's publish button. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/** 阿杰 opens the publish popup from his tab and picks pictures (R.id.publish_photo) or a video. */
	private Activity publish(int choice) throws Exception {
		Activity screen = AppRunner.start(screen(choice));
		// The condition is never true, so this waits the full 1.5 s for the screen's start-up
		// work.
		AppRunner.loop(1500, () -> false);
		return screen;
	}

	/** What the popup starts for the choice. */
	private Intent screen(int choice) throws Exception {
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000002");
		TabPersonalFragmentTest.tab(home).findViewById(R.id.publish).performClick();
		Activity popup = AppRunner.follow(1000);
		popup.findViewById(choice).performClick();
		// The popup closes itself once a choice is made.
		assertTrue(popup.isFinishing());
		// Returns the intent instead of an activity, so a caller can change the server first and
		// start the screen itself, as postsSucceedWithoutTheSquareCard does.
		return AppRunner.next(1000);
	}

	/** Presses one of the buttons of the latest picture/video popup. */
	private static void popup(int button) {
		// Takes the most recent popup window the application showed and clicks a button inside its
		// content view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	private static File picture(String name) throws Exception {
		File file = new File(FileUtil.getSdPath(), name);
		// mkdirs lets the name include subfolders.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 60x40 PNG, so the file can be decoded as an image.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The newest post of the feed, as the server hands it to the app. */
	private static JsonObject newestPost() throws Exception {
		// size=1 with last_id=0 asks for just the newest post. get(0) throws if the list comes
		// back empty.
		return AppRunner.call("GetLastList", "get_type=1&last_id=0&size=1&user_id=0").getAsJsonArray("list")
				.get(0).getAsJsonObject();
	}

	private static GotyeMessage lastHallMessage() {
		List<GotyeMessage> hall = GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false);
		// Throws on an empty list, which is why the tests wait for a message before calling this.
		return hall.get(hall.size() - 1);
	}

	@Test
	public void picturesFromTheGalleryArePostedToTheFeedAndTheHall() throws Exception {
		Activity screen = publish(R.id.publish_photo);
		View publish = screen.findViewById(R.id.title_right);

		// Publishing with no picture is refused with a toast.
		assertEquals("未添加照片", AppRunner.toastAfterClick(publish));
		// After the refusal the button is still enabled, so the user can press it again.
		assertTrue(publish.isEnabled());

		GridView grid = screen.findViewById(R.id.gridGallery);
		// The grid starts with one cell. After two pictures it holds three, so that first cell is
		// not itself a picture.
		AppRunner.loop(15000, () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popup(R.id.btn_choose_photo);
		// The gallery request is taken from the shadow so it can be answered as if a picker
		// returned.
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The "all_path" extra carries the chosen files as a string array.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("all_path",
				new String[] { picture("a.png").getPath(), picture("b.png").getPath() }));
		assertEquals(3, grid.getAdapter().getCount());
		((EditText) screen.findViewById(R.id.context)).setText("两张新照片");

		assertEquals("发布成功", AppRunner.toastAfterClick(publish));
		assertTrue(screen.isFinishing());
		JsonObject post = newestPost();
		assertEquals("两张新照片", post.get("description").getAsString());
		// 100002 is the user who logged in with 13800000002.
		assertEquals("100002", post.get("userId").getAsString());
		assertEquals(2, post.getAsJsonArray("imgList").size());
		// The hall message may arrive later than the post, so the test waits for the room list to
		// have at least one message.
		AppRunner.loop(15000, () -> !GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false).isEmpty());
		GotyeMessage hall = lastHallMessage();
		assertEquals("更新了动态", hall.getText());
		// The extra data is read as text. A picture post carries "type":3, while the video test
		// expects "type":4.
		assertTrue(new String(hall.getExtraData()).contains("\"type\":3"));
	}

	@Test
	public void aRecordedVideoIsPostedToTheFeedAndTheHall() throws Exception {
		Activity screen = publish(R.id.publish_video);
		View publish = screen.findViewById(R.id.title_right);
		assertEquals("未添加视频", AppRunner.toastAfterClick(publish));
		assertTrue(publish.isEnabled());

		// addVideo opens the choice popup; btn_model starts the recorder for a result.
		screen.findViewById(R.id.addVideo).performClick();
		popup(R.id.btn_model);
		Intent record = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The recorder is started from the captured intent, so the publish screen can later be
		// given its result.
		Activity recorder = AppRunner.start(record);
		// the camera is the host's stand-in: its preview surface comes up as a device's would
		SurfaceView preview = recorder.findViewById(R.id.recorder_preview);
		// The fake holder does not report a surface by itself, so each registered callback is
		// given surfaceCreated with that holder.
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Two presses on the record button. The test expects the recorder to finish after the
		// second.
		recorder.findViewById(R.id.recorder_record).performClick();
		recorder.findViewById(R.id.recorder_record).performClick();
		assertTrue(recorder.isFinishing());
		Intent result = shadowOf(recorder).getResultIntent();
		// The recorder returns the recorded File under "yuninfo_result_data".
		File video = (File) result.getSerializableExtra("yuninfo_result_data");
		assertTrue(video.getName().endsWith(".mp4"));
		// what the camera wrote: some bytes, a first frame and a length
		try (FileOutputStream out = new FileOutputStream(video)) {
			// Eight bytes are written, and the server-side file is later checked for the same
			// length of 8.
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		// A 32x24 frame is registered at time 1 for the video's path, and the player gets a
		// duration of 4000 ms with no preparation delay.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		// The recorder's own result intent is handed back to the publish screen as if the recorder
		// had returned.
		shadowOf(screen).receiveResult(record, Activity.RESULT_OK, result);
		// The play mark becomes visible once a video is set. In aVideoThatIsNoMp4IsRefused it
		// stays GONE.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bofang).getVisibility());
		((EditText) screen.findViewById(R.id.con)).setText("一段新视频");

		assertEquals("发布成功", AppRunner.toastAfterClick(publish));
		assertTrue(screen.isFinishing());
		JsonObject post = newestPost();
		assertEquals("一段新视频", post.get("description").getAsString());
		// A video post has shareType 1.
		assertEquals(1, post.get("shareType").getAsInt());
		assertTrue(server.file(post.get("videoPath").getAsString()).length == 8);
		AppRunner.loop(15000, () -> !GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false).isEmpty());
		assertTrue(new String(lastHallMessage().getExtraData()).contains("\"type\":4"));
	}

	@Test
	public void aVideoThatIsNoMp4IsRefused() throws Exception {
		Activity screen = publish(R.id.publish_video);

		screen.findViewById(R.id.addVideo).performClick();
		popup(R.id.btn_choose_photo);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Choosing from files here opens VideoSelectActivity, which answers with a single path in
		// "single_path".
		assertEquals(cn.zalvalia.star.imagepick.VideoSelectActivity.class.getName(), pick.getComponent().getClassName());
		// The toasts are cleared, so the latest toast below comes from this result.
		ShadowToast.reset();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("single_path", new File(FileUtil.getSdPath(), "clip.avi").getPath()));
		assertEquals("请选择MP4文件", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.bofang).getVisibility());
		// nor is an MP4 whose name is in capitals kept for the post
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("single_path", new File(FileUtil.getSdPath(), "clip.MP4").getPath()));
		// The capitalised MP4 brings no toast of its own. The refusal only shows as "no video"
		// when publish is pressed.
		assertEquals("未添加视频", AppRunner.toastAfterClick(screen.findViewById(R.id.title_right)));
	}

	/** The square card has not come when a post succeeds: the post stands, and its screen closes. */
	@Test
	public void postsSucceedWithoutTheSquareCard() throws Exception {
		// The screen intent is prepared first, then GetSquareInfo is dropped before the screen
		// starts, so its start-up request fails.
		Intent intent = screen(R.id.publish_video);
		AppRunner.drop(server, "GetSquareInfo"); // the card's request fails
		Activity screen = AppRunner.start(intent);
		// The photo screen is opened as well, so both screens run without the card.
		Activity photos = AppRunner.start(new Intent(screen, PublishPhotoActivity.class));

		screen.findViewById(R.id.addVideo).performClick();
		popup(R.id.btn_choose_photo);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A PNG saved as clip.mp4 passes the name check.
		File video = picture("clip.mp4");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", video.getPath()));

		assertEquals("发布成功", AppRunner.toastAfterClick(screen.findViewById(R.id.title_right)));
		assertTrue(screen.isFinishing());
		// shareType 1 confirms that the video post went through.
		assertEquals(1, newestPost().get("shareType").getAsInt());

		GridView grid = photos.findViewById(R.id.gridGallery);
		AppRunner.loop(15000, () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popup(R.id.btn_choose_photo);
		Intent gallery = shadowOf(photos).getNextStartedActivityForResult().intent;
		shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { picture("a.png").getPath() }));
		assertEquals("发布成功", AppRunner.toastAfterClick(photos.findViewById(R.id.title_right)));
		assertTrue(photos.isFinishing());
	}

	@Test
	public void aCameraPictureComesBackToTheRecreatedScreen() throws Exception {
		// External storage reports mounted, so a storage check before taking a photo passes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A controller is used so the activity can be recreated later in the test.
		ActivityController<PublishPhotoActivity> controller = Robolectric
				.buildActivity(PublishPhotoActivity.class, screen(R.id.publish_photo)).setup();
		GridView grid = controller.get().findViewById(R.id.gridGallery);
		AppRunner.loop(15000, () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popup(R.id.btn_take_photo);
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The camera intent names the output file in EXTRA_OUTPUT, and the test writes a JPEG
		// there in the camera's place.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// the system ends the screen while the camera is open, and makes it anew for the result
		controller.recreate();
		// The result carries no data, so the new instance has to find the picture through the
		// output path.
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The grid is looked up again on the new instance. A count of 2 is the first cell plus one
		// picture.
		assertEquals(2, ((GridView) controller.get().findViewById(R.id.gridGallery)).getAdapter().getCount());
	}
}
