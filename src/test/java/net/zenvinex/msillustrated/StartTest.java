package net.zenvinex.msillustrated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import net.zenvinex.msillustrated.setting.SettingFragment;
import net.zenvinex.msillustrated.top.TopFragment;
import net.zenvinex.msillustrated.wiki.WikiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {

	@Test
	public void welcomeWaitsThenMainActivityShowsWikiTab() throws Exception {
		prefs().edit().putBoolean("firstStart", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Intent intent = started.intent;
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1001, started.requestCode);
		assertEquals("update", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(welcome.isFinishing());
		assertEquals(1002, shadowOf(welcome).getResultCode());
		assertEquals("", text(welcome.getWindow().getDecorView(), R.id.welcome_tv_status));

		shadowOf(main).receiveResult(intent, 1002, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WikiFragment.getInstance().isVisible());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("宇宙世纪", pager.getAdapter().getPageTitle(0));
		assertEquals("宇宙世纪外", pager.getAdapter().getPageTitle(1));
		assertEquals("游戏等", pager.getAdapter().getPageTitle(2));
	}

	@Test
	public void bottomBarShowsAndHighlightsTheChosenTabAndKeepsEachTabsState() throws Exception {
		MainActivity main = startApp();
		int[][] tabs = {
				{R.id.main_ll_top, R.id.main_iv_top, R.id.main_tv_top, R.drawable.bottom_top_selected, R.drawable.bottom_top_unselected},
				{R.id.main_ll_wiki, R.id.main_iv_wiki, R.id.main_tv_wiki, R.drawable.bottom_wiki_selected, R.drawable.bottom_wiki_unselected},
				{R.id.main_ll_setting, R.id.main_iv_setting, R.id.main_tv_setting, R.drawable.bottom_setting_selected, R.drawable.bottom_setting_unselected}};
		Fragment[] fragments = {TopFragment.getInstance(), WikiFragment.getInstance(), SettingFragment.getInstance()};
		int selected = main.getResources().getColor(R.color.bottom_selected);
		int unselected = main.getResources().getColor(R.color.bottom_unselected);
		for (int chosen : new int[] {0, 2, 1, 0}) {
			click(main.getWindow().getDecorView(), tabs[chosen][0]);
			for (int t = 0; t < 3; t++) {
				ImageView image = (ImageView) main.findViewById(tabs[t][1]);
				TextView label = (TextView) main.findViewById(tabs[t][2]);
				assertEquals(t == chosen ? tabs[t][3] : tabs[t][4], shadowOf(image.getDrawable()).getCreatedFromResId());
				assertEquals(t == chosen ? selected : unselected, label.getCurrentTextColor());
				assertEquals(t == chosen, fragments[t].isVisible());
			}
			if (chosen == 0) {
				EditText keyword = (EditText) main.findViewById(R.id.top_et_search);
				if (keyword.getText().length() == 0) {
					keyword.setText("高达");
				} else {
					assertEquals("高达", keyword.getText().toString());
				}
			}
		}
	}

	@Test
	public void bottomBarWorksAfterBackingOutOfTheWelcomeScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		click(main.getWindow().getDecorView(), R.id.main_ll_top);
		assertTrue(TopFragment.getInstance().isVisible());
	}

	@Test
	public void recreatedMainScreenShowsEachRestoredTabOnce() throws Exception {
		click(startApp().getWindow().getDecorView(), R.id.main_ll_top);
		MainActivity main = mainController.recreate().get();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1002, null);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.main_ll_container);
		assertEquals(2, container.getChildCount());
		click(main.getWindow().getDecorView(), R.id.main_ll_top);
		assertEquals(View.GONE, container.getChildAt(0).getVisibility());
		assertTrue(container.getChildAt(1).findViewById(R.id.top_et_search).isShown());
	}
}
