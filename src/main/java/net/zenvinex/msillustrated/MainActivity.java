/*
 * Runs a three-tab screen whose bottom bar switches between a top, a wiki and a setting fragment
 * that share one container. On creation it reuses fragments found by tag, turns push messaging on
 * or off from a stored preference, asks for an update check and opens a welcome screen, whose
 * result decides whether the wiki tab is shown. Every tab switch goes through selectFragment,
 * which resets the bar, hides each fragment that exists and then adds or shows the chosen one in a
 * single transaction.
 */
package net.zenvinex.msillustrated;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import net.zenvinex.msillustrated.setting.SettingFragment;
import net.zenvinex.msillustrated.top.TopFragment;
import net.zenvinex.msillustrated.wiki.WikiFragment;

public class MainActivity extends FragmentActivity {

	/**
	 * These codes are the values selectFragment switches on; any other value leaves the bar fully
	 * unselected and every existing fragment hidden.
	 */
	private final int TOP_FRAGMENT = 1;
	private final int WIKI_FRAGMENT = 2;
	private final int SETTING_FRAGMENT = 3;

	/**
	 * Null until the tab is first selected or restored by tag; once set, later selections show
	 * this instance instead of adding a new one.
	 */
	private TopFragment topFragment;
	private WikiFragment wikiFragment;
	private SettingFragment settingFragment;

	private ImageView topImageView;
	private TextView topTextView;
	private ImageView wikiImageView;
	private TextView wikiTextView;
	private ImageView settingImageView;
	private TextView settingTextView;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		initView();
		// Tabs that the system restores, e.g. after a rotation, are found by their tags and reused.
		topFragment = (TopFragment) fragmentManager.findFragmentByTag("top");
		wikiFragment = (WikiFragment) fragmentManager.findFragmentByTag("wiki");
		settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("setting");

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		SharedPreferences preferences = getSharedPreferences("gundamwiki", MODE_PRIVATE);
		// Push counts as enabled when no "push" value has ever been stored.
		boolean push = preferences.getBoolean("push", true);
		if (push) {
			mPushAgent.enable();
			String device_token = UmengRegistrar.getRegistrationId(this);
			Log.d("umeng", device_token);
		} else {
			mPushAgent.disable();
		}

		UmengUpdateAgent.update(this);

		showWelcome();
	}

	/**
	 * Request code 1001 ties the result back to onActivityResult; if WelcomeActivity finishes with
	 * any result code other than 1002, no tab is selected.
	 */
	private void showWelcome() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// the Wiki tab is shown once the welcome screen has finished
		if (requestCode == 1001
				&& resultCode == 1002) {
			selectFragment(WIKI_FRAGMENT);
		}
	}

	private void initView() {
		topImageView = (ImageView) findViewById(R.id.main_iv_top);
		topTextView = (TextView) findViewById(R.id.main_tv_top);
		wikiImageView = (ImageView) findViewById(R.id.main_iv_wiki);
		wikiTextView = (TextView) findViewById(R.id.main_tv_wiki);
		settingImageView = (ImageView) findViewById(R.id.main_iv_setting);
		settingTextView = (TextView) findViewById(R.id.main_tv_setting);
	}

	/**
	 * Maps the clicked bar item's id to a tab code; any other view id is ignored.
	 */
	public void onBottomBarClicked(View v) {

		switch (v.getId()) {
		case R.id.main_ll_top:
			selectFragment(TOP_FRAGMENT);
			break;
		case R.id.main_ll_wiki:
			selectFragment(WIKI_FRAGMENT);
			break;
		case R.id.main_ll_setting:
			selectFragment(SETTING_FRAGMENT);
			break;
		default:
			break;
		}
	}

	/**
	 * All three items are reset first so that, after selectFragment, only the chosen item has the
	 * selected icon and colour.
	 */
	private void clearBottomBarSelection() {
		topImageView.setImageResource(R.drawable.bottom_top_unselected);
		wikiImageView.setImageResource(R.drawable.bottom_wiki_unselected);
		settingImageView.setImageResource(R.drawable.bottom_setting_unselected);

		topTextView.setTextColor(getResources().getColor(R.color.bottom_unselected));
		wikiTextView.setTextColor(getResources().getColor(R.color.bottom_unselected));
		settingTextView.setTextColor(getResources().getColor(R.color.bottom_unselected));
	}

	/**
	 * Hiding happens in the same transaction that adds or shows the target, so the switch commits
	 * as one step; fragments never created are skipped.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (topFragment != null) {
			transaction.hide(topFragment);

		}
		if (wikiFragment != null) {
			transaction.hide(wikiFragment);

		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);

		}
	}

	/**
	 * Example: with top already added and wiki still null, selecting wiki hides top, adds a new
	 * wiki fragment under tag "wiki" and commits; a later wiki selection only shows it. The tags
	 * must match the ones onCreate looks up.
	 */
	private void selectFragment(int which) {

		clearBottomBarSelection();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragment(transaction);

		switch (which) {
		case TOP_FRAGMENT:
			topImageView.setImageResource(R.drawable.bottom_top_selected);
			topTextView.setTextColor(getResources().getColor(R.color.bottom_selected));
			if (topFragment == null) {
				topFragment = TopFragment.getInstance();
				transaction.add(R.id.main_ll_container, topFragment, "top");

			} else {
				transaction.show(topFragment);

			}

			break;
		case WIKI_FRAGMENT:
			wikiImageView.setImageResource(R.drawable.bottom_wiki_selected);
			wikiTextView.setTextColor(getResources().getColor(R.color.bottom_selected));
			if (wikiFragment == null) {
				wikiFragment = WikiFragment.getInstance();
				transaction.add(R.id.main_ll_container, wikiFragment, "wiki");

			} else {
				transaction.show(wikiFragment);

			}

			break;
		case SETTING_FRAGMENT:
			settingImageView.setImageResource(R.drawable.bottom_setting_selected);
			settingTextView.setTextColor(getResources().getColor(R.color.bottom_selected));
			if (settingFragment == null) {
				settingFragment = SettingFragment.getInstance();
				transaction.add(R.id.main_ll_container, settingFragment, "setting");

			} else {
				transaction.show(settingFragment);

			}

			break;
		default:
			break;
		}

		// Commit queues the changes to run on the main thread rather than applying them at once.
		transaction.commit();
	}

	/**
	 * Paired with the onPause call so the analytics agent records each visible session of this
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
