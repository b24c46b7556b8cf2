/*
 * Hosts three work-series list pages in a ViewPager under a tab strip. onCreate creates one
 * WsListFragment for each category id 1, 2 and 3 and pairs it with a title. onCreateView inflates
 * the layout and attaches a FragmentPagerAdapter built on the child fragment manager, so the pages
 * are nested inside this fragment. getInstance returns one shared instance kept in a static field.
 */
package net.zenvinex.msillustrated.wiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.R;

public class WikiFragment extends Fragment {

	// 单例模式
	private static WikiFragment wikiFragment = null;

	private View fragmentView;
	ViewPager vp;
	PagerTabStrip pts;
	
	FragmentManager fragmentManager;

	List<Fragment> fragmentList = new ArrayList<Fragment>();
	List<String> titleList = new ArrayList<String>();

	WsListFragment wsListFragment1;
	WsListFragment wsListFragment2;
	WsListFragment wsListFragment3;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static WikiFragment getInstance() {
		if (wikiFragment == null) {
			wikiFragment = new WikiFragment();
		}
		return wikiFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.wiki_fragment, container, false);
		// Must be fetched before initViewPager, which builds the pager adapter from this manager.
		fragmentManager = getChildFragmentManager();
		initViewPager();
		return fragmentView;
	}
	
	@Override  
    public void onDetach() {  
        super.onDetach();  
        // 通过反射清空Fragment内部的mChildFragmentManager字段，失败时忽略
        try {  
            Field childFragmentManager = Fragment.class  
                    .getDeclaredField("mChildFragmentManager");  
            childFragmentManager.setAccessible(true);  
            childFragmentManager.set(this, null);  
        } catch (NoSuchFieldException e) {  
        } catch (IllegalAccessException e) {  
        }  
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		// The null checks keep pages that already exist if onCreate runs again on the same
		// instance.
		if (wsListFragment1 == null)
		{
			wsListFragment1 = WsListFragment.getNewInstance("1");
		}
		if (wsListFragment2 == null)
		{
			wsListFragment2 = WsListFragment.getNewInstance("2");
		}
		if (wsListFragment3 == null)
		{
			wsListFragment3 = WsListFragment.getNewInstance("3");
		}

		fragmentList.add(wsListFragment1);
		fragmentList.add(wsListFragment2);
		fragmentList.add(wsListFragment3);
		titleList.add("宇宙世纪");
		titleList.add("宇宙世纪外");
		titleList.add("游戏等");
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {

		vp = (ViewPager) fragmentView.findViewById(R.id.viewPager);
		pts = (PagerTabStrip) fragmentView.findViewById(R.id.wiki_pageTabStrip);
		// Colors are ARGB values with full alpha.
		pts.setBackgroundColor(0xFF999999);
		pts.setDrawFullUnderline(true);
		pts.setTabIndicatorColor(0xFFCCCCCC);
		pts.setTextColor(0xFFFFFFFF);

		PagerAdapter pagerAdapter = new FragmentPagerAdapter(fragmentManager) {

			@Override
			public CharSequence getPageTitle(int position) {
				// Returns an empty title, rather than throwing, for a position that has no entry.
				return titleList.size() > position ? titleList.get(position) : "";
			}

			@Override
			public int getCount() {
				// Fixed at three to match the three pages and titles added in onCreate.
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when its manager has no fragment yet for
				// that position.
				return fragmentList.get(position);
			}
		};
		vp.setAdapter(pagerAdapter);
	}

}
