/*
 * Checks how suit pictures are downloaded, saved on external storage and shown. It covers the
 * detail screen, the enlarged dialog, the download-all screen, and the list and grid icons. A
 * loaded picture is told apart from the ms_demo placeholder by resource id and by bitmap width: 40
 * for the served pictures and 64 for ms_demo.png. openDetail waits for the AsyncImageView listener
 * before showing the screen, so the assertions see the final picture.
 */
package net.zenvinex.msillustrated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.setting.DownLoadImagesActivity;
import net.zenvinex.msillustrated.views.AsyncImageView;
import net.zenvinex.msillustrated.wiki.MsDetailActivity;
import net.zenvinex.msillustrated.wiki.MsImageDialog;
import net.zenvinex.msillustrated.wiki.MsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PicturesTest extends AppTestBase {

	static File saved(String name) {
		// Pictures go in a folder named after the package on external storage; saved("") is that
		// folder itself.
		return new File(Environment.getExternalStorageDirectory(), "net.zenvinex.msillustrated/" + name);
	}

	static boolean placeholder(ImageView view) {
		// True while the view still shows the drawable created from ms_demo.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.ms_demo;
	}

	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** Creates a suit's detail, waits for its picture load to end before the detail is shown, then shows it. */
	static MsDetailActivity openDetail(String msId) throws Exception {
		ActivityController<MsDetailActivity> controller = Robolectric.buildActivity(MsDetailActivity.class,
				BrowseTest.intent(MsDetailActivity.class, "ms_id", msId)).create();
		AsyncImageView picture = (AsyncImageView) controller.get().findViewById(R.id.md_aiv_ms);
		assertTrue(placeholder(picture));
		final List<Bitmap> loaded = new ArrayList<Bitmap>();
		// The listener is set after create(), which has already started the load, yet it still
		// hears about it because the listener is read when the result is posted.
		picture.setOnImageLoadListener(loaded::add);
		waitFor(() -> !loaded.isEmpty());
		controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	@Test
	public void detailDownloadsSavesAndShowsThePictureThenReusesTheSavedFile() throws Exception {
		startApp();
		ImageView picture = (ImageView) openDetail("1").findViewById(R.id.md_aiv_ms);
		assertFalse(placeholder(picture));
		assertEquals(40, width(picture));
		// The saved file matches the served picture byte for byte and is stored as 1_1_v1.jpg.
		assertArrayEquals(Files.readAllBytes(new File("stubs/dataserver/pics/1_1.jpg").toPath()),
				Files.readAllBytes(saved("1_1_v1.jpg").toPath()));

		// The saved file is replaced with a 64-pixel-wide image; the next detail showing width 64
		// proves the file is decoded instead of downloaded again.
		Files.copy(new File("src/main/res/drawable/ms_demo.png").toPath(), saved("1_1_v1.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		MsDetailActivity again = openDetail("1");
		assertEquals(64, width((ImageView) again.findViewById(R.id.md_aiv_ms)));

		again.findViewById(R.id.md_aiv_ms).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MsImageDialog && dialog.isShowing());
		ImageView enlarged = (ImageView) dialog.findViewById(R.id.mdid_iv_ms);
		// The dialog shows the very same drawable as the detail picture.
		assertSame(((ImageView) again.findViewById(R.id.md_aiv_ms)).getDrawable(), enlarged.getDrawable());
		enlarged.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pictureThatCannotBeHadLeavesThePlaceholder() throws Exception {
		// The suit's picture URL now names a file the server lacks, so the download fails, no file
		// is kept and the placeholder stays.
		editData("1_1.jpg", "missing.jpg");
		startApp();
		assertTrue(placeholder((ImageView) openDetail("1").findViewById(R.id.md_aiv_ms)));
		assertFalse(saved("1_1_v1.jpg").exists());
	}

	@Test
	public void withoutStorageTheDetailSaysSoAndDownloadsNothing() throws Exception {
		startApp();
		// Storage is reported removed only after the data load, so only the detail's picture step
		// sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MsDetailActivity.class, BrowseTest.intent(MsDetailActivity.class, "ms_id", "1")).setup();
		assertEquals("没有检测到SD卡，不能下载图片", ShadowToast.getTextOfLatestToast());
		assertFalse(saved("").exists());
	}

	@Test
	public void downloadAllLoadsEachPictureInTurnPastAFailureAndShowsTheAdOnceAfterTheTenth() throws Exception {
		// Suit 5's picture cannot be had, so one of the eleven fails while the others are still
		// saved.
		editData("2_5.jpg", "missing.jpg");
		startApp();
		DownLoadImagesActivity activity = Robolectric.buildActivity(DownLoadImagesActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		List<String> states = new ArrayList<String>();
		recordText(activity, R.id.adli_tv_state, states);
		click(root, R.id.adli_btn_download);
		assertFalse(root.findViewById(R.id.adli_btn_download).isEnabled());
		waitFor(() -> text(root, R.id.adli_tv_state).equals("下载完成"));

		// Entries 1 to 11 show the count and the suit name for each picture in turn.
		assertEquals("1/11\n高达", states.get(1));
		assertEquals("11/11\n高达试作2号机", states.get(11));
		assertEquals(11, ((ProgressBar) root.findViewById(R.id.adli_pb_progress)).getProgress());
		assertTrue(root.findViewById(R.id.adli_btn_download).isEnabled());
		assertEquals("开始下载", text(root, R.id.adli_btn_download));
		for (String name : new String[] {"1_1", "1_2", "1_3", "2_4", "2_6", "3_7", "3_8", "3_9", "4_10", "4_11"}) {
			assertTrue(name, saved(name + "_v1.jpg").exists());
		}
		assertFalse(saved("2_5_v1.jpg").exists());
		List<String> order = new ArrayList<String>();
		// Collects the per-picture MS logs and the ad's show log in order. Index 10 for both the
		// first and last match means the ad shows right after the tenth picture, and only once.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("MS") || item.msg.startsWith("defaultInterstitialShow")) {
				order.add(item.tag);
			}
		}
		assertEquals(10, order.indexOf("AdsMogoInterstitial"));
		assertEquals(10, order.lastIndexOf("AdsMogoInterstitial"));
	}

	@Test
	public void closingTheDownloadScreenStopsTheChain() throws Exception {
		startApp();
		ActivityController<DownLoadImagesActivity> controller = Robolectric.buildActivity(DownLoadImagesActivity.class).setup();
		click(controller.get().getWindow().getDecorView(), R.id.adli_btn_download);
		controller.pause().stop().destroy();
		// Counts the pictures started before the screen was destroyed; idling afterwards must
		// start no more, and fewer than all eleven have run.
		int started = ShadowLog.getLogsForTag("MS").size();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(started, ShadowLog.getLogsForTag("MS").size());
		assertTrue(started < 11);
	}

	@Test
	public void downloadWithNoSuitsEndsAtOnce() throws Exception {
		// There is no startApp here, so the database holds no suits and the download ends within
		// the click.
		DownLoadImagesActivity activity = Robolectric.buildActivity(DownLoadImagesActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		click(root, R.id.adli_btn_download);
		assertEquals("下载完成", text(root, R.id.adli_tv_state));
		assertTrue(root.findViewById(R.id.adli_btn_download).isEnabled());
	}

	@Test
	public void listAndGridIconsShowSavedPicturesAndPlaceholdersOtherwise() throws Exception {
		startApp();
		// Grid mode is set so getChildAt returns the icon views directly.
		prefs().edit().putBoolean("isList", false).commit();
		ActivityController<MsListActivity> list = Robolectric.buildActivity(MsListActivity.class,
				BrowseTest.intent(MsListActivity.class, "ws_id", "2")).setup();
		GridView grid = (GridView) list.get().findViewById(R.id.ml_gv_msGrid);
		assertTrue(placeholder((ImageView) grid.getChildAt(0)));
		// Pausing and resuming around the detail lets the grid show suit 4's newly saved picture.
		list.pause();
		openDetail("4");
		list.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, width((ImageView) grid.getChildAt(0)));
		assertTrue(placeholder((ImageView) grid.getChildAt(1)));

		ListView rows = (ListView) list.get().findViewById(R.id.ml_lv_msList);
		// Freshly built list rows agree: suit 4 shows its saved picture and suit 5 the
		// placeholder.
		assertEquals(40, width((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.mli_iv_icon)));
		assertTrue(placeholder((ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.mli_iv_icon)));
	}
}
