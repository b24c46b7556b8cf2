/*
 * Checks the database update run by the welcome screen and by the update dialog against the
 * DataServer, whose data file a test may edit first, and checks HttpServerI on its own. The
 * database is read back through MSSQLiteHelper and the saved flags through prefs(). The welcome
 * statuses are read from statuses. A port that is bound and then closed gives a server that
 * refuses to connect.
 */
package net.zenvinex.msillustrated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.server.HttpServerI;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;
import net.zenvinex.msillustrated.wiki.WikiFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataUpdateTest extends AppTestBase {

	static MSSQLiteHelper db() {
		return MSSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartLoadsEverySeriesAndSuitThenOpensMainScreen() throws Exception {
		startApp();
		// The first three statuses are fixed while later ones depend on the suit lists, so only
		// the last one is checked.
		assertEquals(Arrays.asList("正在检查更新...", "正在更新作品数据...", "作品数据更新完毕"), statuses.subList(0, 3));
		assertEquals("更新完毕", statuses.get(statuses.size() - 1));
		assertTrue(WikiFragment.getInstance().isVisible());
		// dbVersion may still be unsaved when the main screen shows, so the test waits for it.
		waitFor(() -> prefs().getInt("dbVersion", 0) == 1);
		assertFalse(prefs().getBoolean("firstStart", true));

		assertEquals(4, db().selectWS("").size());
		assertEquals(1, db().selectWS("3").get(0).getWsVersion());
		assertEquals(11, db().selectMS(null, null).size());
		MobileSuit guncannon = db().selectMSDetail("3");
		assertEquals("钢加农", guncannon.getMsNameCN());
		assertEquals("ガンキャノン", guncannon.getMsNameJP());
		assertEquals("240mm加农炮\n光束步枪", guncannon.getMsWeapon());
		// A suit without an intro comes back as an empty string, not null.
		assertEquals("", guncannon.getMsIntro());
		assertEquals(1, guncannon.getMsVersion());
		// The picture URL is the server URL with api.php replaced by the picture's path.
		assertEquals(System.getProperty("msillustrated.server.url").replace("api.php", "pics/1_3.jpg"), guncannon.getMsPic());
		assertEquals("机动战士高达", db().selectWSDetail("1").getWsName());
		// Neither the update nor these reads may leave a cursor open.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse(String.valueOf(open.getMessage()).contains("Cursor"));
		}
	}

	@Test
	public void laterStartWithBootUpdateFindsNothingNewer() throws Exception {
		startApp();
		waitFor(() -> prefs().getInt("dbVersion", 0) == 1);
		// Resets the singletons and the data but not the preferences, so the second start sees
		// dbVersion 1.
		resetAppAndData();
		statuses.clear();
		// With bootUpdate set, the welcome screen checks the server again and is told nothing is
		// newer.
		prefs().edit().putBoolean("bootUpdate", true).commit();
		startApp();
		assertEquals(Arrays.asList("正在检查更新...", "数据已是最新"), statuses);
		assertTrue(WikiFragment.getInstance().isVisible());
	}

	@Test
	public void serverThatDoesNotAnswerStillLeadsToMainScreen() throws Exception {
		// With the data file gone, the app still reaches the main screen, leaves the database
		// empty and keeps firstStart true.
		assertTrue(DATA.delete());
		startApp();
		assertTrue(WikiFragment.getInstance().isVisible());
		assertTrue(db().selectWS("").isEmpty());
		assertTrue(prefs().getBoolean("firstStart", true));
	}

	@Test
	public void listsTheServerCannotAnswerEndTheUpdateWithoutTakingItAsDone() throws Exception {
		// The extra line after the dbVersion row is expected to leave the series list unanswered.
		// The welcome screen then shows the error toast and keeps firstStart true.
		editData("dbVersion\t1", "dbVersion\t1\nws");
		final MainActivity main = startApp();
		assertEquals("数据异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(WikiFragment.getInstance().isVisible());
		assertTrue(prefs().getBoolean("firstStart", true));

		click(main.getWindow().getDecorView(), R.id.main_ll_setting);
		click(main.getWindow().getDecorView(), R.id.setting_btn_dataUpdate);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.sud_tv_status).equals("数据异常，请检查网络连接"));
		assertEquals(View.GONE, dialog.findViewById(R.id.sud_pb).getVisibility());

		// Now the series load but the suit lists do not. The dialog still reports the update
		// finished, every series keeps version 0 and no suits are stored.
		editData("dbVersion\t1\nws", "dbVersion\t1\nms");
		click(main.getWindow().getDecorView(), R.id.setting_btn_dataUpdate);
		final Dialog again = ShadowDialog.getLatestDialog();
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.sud_tv_status).equals("更新完毕"));
		assertEquals(4, db().selectWS("").size());
		assertEquals(0, db().selectWS("1").get(0).getWsVersion());
		assertTrue(db().selectMS(null, null).isEmpty());
	}

	@Test
	public void updateDialogBringsOnlyTheChangedSuits() throws Exception {
		MainActivity main = startApp();
		waitFor(() -> prefs().getInt("dbVersion", 0) == 1);
		// The data goes to version 2, with series 1 at version 2 and suit 1 renamed at version 2.
		// Suit 2 is renamed but keeps version 1, so its old name must survive.
		editData("dbVersion\t1", "dbVersion\t2");
		editData("一年战争的故事。\t1\t1", "一年战争的故事。\t1\t2");
		editData("RX-78-2\t高达", "RX-78-2\t元祖高达");
		editData("地球联邦军的试作型MS。\t1\t1", "地球联邦军的试作型MS。\t1\t2");
		editData("夏亚专用扎古II\tChar", "夏亚扎古\tChar");
		click(main.getWindow().getDecorView(), R.id.main_ll_setting);

		click(main.getWindow().getDecorView(), R.id.setting_btn_dataUpdate);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.sud_tv_status).equals("更新完毕"));
		assertEquals(View.GONE, dialog.findViewById(R.id.sud_pb).getVisibility());
		assertEquals("元祖高达", db().selectMSDetail("1").getMsNameCN());
		assertEquals(2, db().selectMSDetail("1").getMsVersion());
		assertEquals("夏亚专用扎古II", db().selectMSDetail("2").getMsNameCN());
		assertEquals(2, db().selectWS("1").get(0).getWsVersion());
		waitFor(() -> prefs().getInt("dbVersion", 0) == 2);

		// A second run right after finds nothing newer and hides the progress bar too.
		click(main.getWindow().getDecorView(), R.id.setting_btn_dataUpdate);
		final Dialog again = ShadowDialog.getLatestDialog();
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.sud_tv_status).equals("数据已是最新"));
		assertEquals(View.GONE, again.findViewById(R.id.sud_pb).getVisibility());
	}

	@Test
	public void httpServerIHandsTheReplyToItsSubclassBeforeSuccessAndFailsWithoutReply() throws Exception {
		final List<String> replies = new ArrayList<String>();
		final List<String> messages = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records how many replies analysisOutput had received when each message arrived,
				// which shows the order of the two.
				messages.add(msg.what + " after " + replies.size() + " replies");
			}
		};
		connect(System.getProperty("msillustrated.server.url"), replies, handler);
		waitFor(() -> messages.size() == 1);
		assertEquals("100 after 1 replies", messages.get(0));
		// The reply is series 4's suit list, starting with suit 10.
		assertTrue(replies.get(0).startsWith("[{\"ms_id\":\"10\",\"ms_model\":\"RX-78GP01\""));

		// The port was bound and then closed, so the connection is refused: only -1 arrives and no
		// reply is recorded.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		connect("http://127.0.0.1:" + closed.getLocalPort() + "/api.php", replies, handler);
		waitFor(() -> messages.size() == 2);
		assertEquals("-1 after 1 replies", messages.get(1));
	}

	private static void connect(final String url, final List<String> replies, Handler handler) {
		new HttpServerI() {
			@Override
			protected String getUrl() {
				return url;
			}

			@Override
			protected String getParams() {
				// Asks for series 4's suits from version 0, so all of them come back.
				return "method=getMobileSuitList&ws_id=4&ws_version=0";
			}

			@Override
			protected void analysisOutput(String result, Handler handler) {
				replies.add(result);
			}
		}.doConnectInBackground(handler);
	}
}
