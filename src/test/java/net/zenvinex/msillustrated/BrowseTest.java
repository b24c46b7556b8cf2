/*
 * Checks browsing with the data the DataServer serves. The wiki pages list each group's series,
 * and the suit list shows a series as a list or a grid and remembers the choice. The detail steps
 * through a series, and search matches names and models. Every test first runs startApp so the
 * database is filled; the helpers turn rows into ids or texts and read which activity a tap asked
 * to start.
 */
package net.zenvinex.msillustrated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.wiki.MsDetailActivity;
import net.zenvinex.msillustrated.wiki.MsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {

	/**
	 * Suits are compared by id and any other row by toString, which for the series lists is the
	 * name itself.
	 */
	static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			items.add(item instanceof MobileSuit ? ((MobileSuit) item).getMsId() : item.toString());
		}
		return items;
	}

	static Intent intent(Class<?> activity, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra(key, value);
	}

	/**
	 * Takes the oldest recorded activity start not yet taken from the application's shadow, so
	 * each call sees the intent of the latest tap.
	 */
	static String nextStarted(String key) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getStringExtra(key);
	}

	@Test
	public void wikiPagesListTheSeriesOfTheirGroupAndOpenItsSuitList() throws Exception {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		List<List<String>> pages = new ArrayList<List<String>>();
		for (int page = 0; page < 3; page++) {
			// Showing the page first makes the pager create that page's fragment view before it is
			// read.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
			pages.add(items((ListView) view.findViewById(R.id.wiki_lv_ws)));
		}
		assertEquals(Arrays.asList(Arrays.asList("机动战士高达", "机动战士Z高达"), Arrays.asList("机动武斗传G高达"),
				Arrays.asList("SD高达G世纪")), pages);

		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		// Row 1 of the first group is its second series, so the suit list opens with ws_id 2.
		shadowOf((ListView) page.findViewById(R.id.wiki_lv_ws)).performItemClick(1);
		assertEquals(".wiki.MsListActivity 2", nextStarted("ws_id"));
	}

	@Test
	public void suitListShowsTheSeriesSuitsAsListOrGridAndOpensDetails() throws Exception {
		startApp();
		MsListActivity list = Robolectric.buildActivity(MsListActivity.class, intent(MsListActivity.class, "ws_id", "2")).setup().get();
		View root = list.getWindow().getDecorView();
		ListView listView = (ListView) list.findViewById(R.id.ml_lv_msList);
		View grid = list.findViewById(R.id.ml_gv_msGrid);
		assertEquals("机动战士Z高达", text(root, R.id.ml_tv_title));
		// Series 2 holds suits 4 to 6 in this order, and the list view shows because isList is not
		// yet set.
		assertEquals(Arrays.asList("4", "5", "6"), items(listView));
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("MSZ-006 Zeta Gundam", text(row, R.id.mli_tv_model));
		assertEquals("Z高达", text(row, R.id.mli_tv_name));
		assertTrue(listView.isShown());
		shadowOf(listView).performItemClick(1);
		assertEquals(".wiki.MsDetailActivity 5", nextStarted("ms_id"));

		// The toggle switches to the grid and stores isList false; the new MsListActivity below
		// starts in grid mode from that value.
		click(root, R.id.ml_ibtn_list);
		assertTrue(grid.isShown());
		assertFalse(listView.isShown());
		assertFalse(prefs().getBoolean("isList", true));
		shadowOf((GridView) grid).performItemClick(2);
		assertEquals(".wiki.MsDetailActivity 6", nextStarted("ms_id"));

		MsListActivity again = Robolectric.buildActivity(MsListActivity.class, intent(MsListActivity.class, "ws_id", "2")).setup().get();
		assertTrue(again.findViewById(R.id.ml_gv_msGrid).isShown());
		assertFalse(again.findViewById(R.id.ml_lv_msList).isShown());
		// Toggling back stores true, and the back button then finishes the first list screen.
		click(again.getWindow().getDecorView(), R.id.ml_ibtn_list);
		assertTrue(prefs().getBoolean("isList", false));
		click(root, R.id.ml_ibtn_back);
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailShowsTheSuitAndStepsThroughItsSeries() throws Exception {
		startApp();
		MsDetailActivity detail = Robolectric.buildActivity(MsDetailActivity.class, intent(MsDetailActivity.class, "ms_id", "2")).setup().get();
		View root = detail.getWindow().getDecorView();
		assertEquals("MS-06S\nChar's Zaku II", text(root, R.id.md_tv_model));
		assertEquals("夏亚专用扎古II", text(root, R.id.md_tv_name_cn));
		assertEquals("シャア専用ザクII", text(root, R.id.md_tv_name_jp));
		assertEquals("全高：17.5m\n本体重量：56.2t", text(root, R.id.md_tv_spec));
		assertEquals("120mm机枪\n热能斧", text(root, R.id.md_tv_weapon));
		assertTrue(root.findViewById(R.id.md_ll_intro).isShown());

		// Suit 2 has an intro and suit 3 has none, so the intro block hides while the weapon block
		// stays.
		click(root, R.id.md_ibtn_next);
		assertEquals("钢加农", text(root, R.id.md_tv_name_cn));
		assertFalse(root.findViewById(R.id.md_ll_intro).isShown());
		assertTrue(root.findViewById(R.id.md_ll_weapon).isShown());
		// Suit 3 is the last of the series, so next leaves it showing and is disabled.
		click(root, R.id.md_ibtn_next);
		assertEquals("钢加农", text(root, R.id.md_tv_name_cn));
		assertFalse(root.findViewById(R.id.md_ibtn_next).isEnabled());

		click(root, R.id.md_ibtn_pre);
		click(root, R.id.md_ibtn_pre);
		assertEquals("高达", text(root, R.id.md_tv_name_cn));
		assertTrue(root.findViewById(R.id.md_ll_intro).isShown());
		assertTrue(root.findViewById(R.id.md_ibtn_next).isEnabled());
		// Suit 1 is the first of the series, so previous leaves it showing and is disabled, while
		// the intro block shows again.
		click(root, R.id.md_ibtn_pre);
		assertEquals("高达", text(root, R.id.md_tv_name_cn));
		assertFalse(root.findViewById(R.id.md_ibtn_pre).isEnabled());

		click(root, R.id.md_ibtn_back);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void searchFindsSuitsByAnyNameOrModel() throws Exception {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		click(root, R.id.main_ll_top);
		EditText keyword = (EditText) main.findViewById(R.id.top_et_search);
		ListView results = (ListView) main.findViewById(R.id.top_lv_search);
		// Each row holds a keyword followed by the expected suit ids in order; the keywords cover
		// a Chinese name, an English model name, a Japanese name and a model number.
		String[][] searches = {{"扎古", "2"}, {"Zeta", "4"}, {"ガンダム試作", "10", "11"}, {"GF13-017", "7", "8"}};
		for (String[] search : searches) {
			keyword.setText(search[0]);
			click(root, R.id.top_btn_search);
			assertEquals(Arrays.asList(search).subList(1, search.length), items(results));
		}
		shadowOf(results).performItemClick(1);
		assertEquals(".wiki.MsDetailActivity 8", nextStarted("ms_id"));

		// A blank keyword only shows a toast and keeps the previous results, 7 and 8.
		keyword.setText("  ");
		click(root, R.id.top_btn_search);
		assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("7", "8"), items(results));
		keyword.setText("不存在的机体");
		click(root, R.id.top_btn_search);
		assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
		assertTrue(items(results).isEmpty());

		// The main screen is destroyed and the app started again without resetting the singletons,
		// and search still finds suit 2.
		mainController.pause().stop().destroy();
		main = startApp();
		click(main.getWindow().getDecorView(), R.id.main_ll_top);
		((EditText) main.findViewById(R.id.top_et_search)).setText("扎古");
		click(main.getWindow().getDecorView(), R.id.top_btn_search);
		assertEquals(Arrays.asList("2"), items((ListView) main.findViewById(R.id.top_lv_search)));
	}
}
