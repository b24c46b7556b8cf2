/*
 * Launches the whole app under Robolectric against a local DataServer and prints what each screen
 * shows. main starts the server on a free port, points the app at it through a system property,
 * runs start() through JUnit and exits with the outcome. start() acts as the launcher: it creates
 * MainActivity, runs the welcome screen MainActivity asks for while echoing each status, and hands
 * the result back. It then prints the main screen's tabs, wiki pages and series.
 */
package net.zenvinex.msillustrated;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import dataserver.DataServer;

/**
 * Starts the app in Robolectric, its host here, against the data server stand-in: MainActivity
 * opens the welcome screen, which updates the database, and then the main screen; what each
 * screen shows is printed. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		try {
			// Port 0 lets the system choose a port; the chosen one is read back below to build the
			// server URL.
			HttpServer server = DataServer.start(0, new File("stubs/dataserver/data.tsv"), new File("stubs/dataserver/pics"));
			System.setProperty("msillustrated.server.url",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
		} catch (Exception e) {
			// A failure here is only printed; the run goes on without the property being set.
			System.out.println("data server stand-in not started: " + e);
		}
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// Exits with 0 only when every test passed, and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws InterruptedException {
		// Set before any activity starts, so code that checks for external storage finds it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the welcome screen for a result, and Robolectric only records that
		// start, so its intent is taken here to build the welcome screen.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("MainActivity opened " + intent.getComponent().getShortClassName());

		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent).create();
		WelcomeActivity welcome = controller.get();
		System.out.println("Welcome: " + text(welcome.findViewById(R.id.welcome_tv_title)).replace('\n', ' '));
		((TextView) welcome.findViewById(R.id.welcome_tv_status)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				System.out.println("  status: " + s.toString().replace('\n', ' '));
			}
		});
		// The watcher was added after create() but before these lifecycle steps, so every status
		// the update writes from here on is printed.
		controller.start().postCreate(null).resume().visible();
		// At most 600 rounds. Each round advances the main looper's clock by 100 ms and runs what
		// is due, and the real 10 ms sleep gives the update's threads time to post. The loop ends
		// as soon as the welcome screen is finishing.
		for (int i = 0; i < 600 && !welcome.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		System.out.println("Welcome returned " + shadowOf(welcome).getResultCode());
		// Passes the welcome screen's result code back the way the system would, so MainActivity
		// goes on to its main screen.
		shadowOf(main).receiveResult(intent, shadowOf(welcome).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();

		int selected = main.getResources().getColor(R.color.bottom_selected);
		for (int id : new int[] {R.id.main_tv_top, R.id.main_tv_wiki, R.id.main_tv_setting}) {
			TextView tab = (TextView) main.findViewById(id);
			// A tab is marked selected when its text color equals bottom_selected.
			System.out.println("Tab " + tab.getText() + (tab.getCurrentTextColor() == selected ? " (selected)" : ""));
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			System.out.println("Wiki page " + pager.getAdapter().getPageTitle(page));
		}
		// findViewById on the pager returns the first series list found among the page views it
		// holds.
		ListView series = (ListView) pager.findViewById(R.id.wiki_lv_ws);
		for (int i = 0; i < series.getCount(); i++) {
			System.out.println("  " + series.getItemAtPosition(i));
		}
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}
