package net.zenvinex.msillustrated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appems.AppemsSSP.AppemsBanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvinex.msillustrated.setting.AboutDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AppTestBase {

	View openSettings() throws Exception {
		MainActivity main = startApp();
		click(main.getWindow().getDecorView(), R.id.main_ll_setting);
		return main.getWindow().getDecorView();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void settingsShowVersionBannerAndTheTogglesDefaultsWhenNeverSet() throws Exception {
		View root = openSettings();
		assertEquals("版本：", text(root, R.id.setting_tv_version));
		assertTrue(root.findViewById(R.id.banner_view) instanceof AppemsBanner);
		assertEquals(Arrays.asList("init stand-in"), logs("AppemsBanner"));
		assertFalse(((ToggleButton) root.findViewById(R.id.setting_tgl_bootUpdate)).isChecked());
		assertTrue(((ToggleButton) root.findViewById(R.id.setting_tgl_push)).isChecked());
	}

	@Test
	public void bootUpdateToggleIsSavedAndDecidesWhetherTheNextStartUpdates() throws Exception {
		click(openSettings(), R.id.setting_tgl_bootUpdate);
		assertTrue(prefs().getBoolean("bootUpdate", false));

		resetAppAndData();
		statuses.clear();
		View root = openSettings();
		assertEquals(Arrays.asList("正在检查更新...", "数据已是最新"), statuses);
		assertTrue(((ToggleButton) root.findViewById(R.id.setting_tgl_bootUpdate)).isChecked());
		click(root, R.id.setting_tgl_bootUpdate);
		assertFalse(prefs().getBoolean("bootUpdate", true));

		resetAppAndData();
		statuses.clear();
		openSettings();
		assertTrue(statuses.isEmpty());
	}

	@Test
	public void pushToggleIsSavedSwitchesThePushAgentAndIsAppliedAtStart() throws Exception {
		View root = openSettings();
		assertEquals(Arrays.asList("onAppStart", "enable"), logs("PushAgent"));
		click(root, R.id.setting_tgl_push);
		assertFalse(prefs().getBoolean("push", true));
		assertEquals("disable", logs("PushAgent").get(2));

		resetAppAndData();
		root = openSettings();
		assertEquals(Arrays.asList("onAppStart", "enable", "disable", "onAppStart", "disable"), logs("PushAgent"));
		assertFalse(((ToggleButton) root.findViewById(R.id.setting_tgl_push)).isChecked());
		click(root, R.id.setting_tgl_push);
		assertTrue(prefs().getBoolean("push", false));
		assertEquals("enable", logs("PushAgent").get(5));
	}

	@Test
	public void aboutFeedbackAndImagesButtonsOpenTheirScreens() throws Exception {
		View root = openSettings();
		click(root, R.id.setting_btn_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		TextView aboutText = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(aboutText.getText().toString().startsWith("高达图鉴："));

		click(root, R.id.setting_btn_feedback);
		assertEquals(Arrays.asList("startFeedbackActivity"), logs("FeedbackAgent"));

		click(root, R.id.setting_btn_images);
		assertEquals(".setting.DownLoadImagesActivity null", BrowseTest.nextStarted("none"));
	}
}
