/*
 * Each test starts from a fresh database helper, updater and fragments, and from an unedited data
 * file. resetAppAndData runs before every test. The server is started once per JVM and is given
 * DATA, which editData rewrites in place. startApp drives the launch and collects every welcome
 * status in statuses, and mainController stays set so a test can destroy the main screen and start
 * again.
 */
package net.zenvinex.msillustrated;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.zenvinex.msillustrated.setting.SettingFragment;
import net.zenvinex.msillustrated.top.TopFragment;
import net.zenvinex.msillustrated.util.DatabaseUpdater;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;
import net.zenvinex.msillustrated.wiki.WikiFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import dataserver.DataServer;

/** Resets the app's singletons, serves a fresh copy of the stand-in's data, and starts the app as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Kept under target so edits never touch stubs; every test starts from a copy made in
	 * resetAppAndData.
	 */
	static final File DATA = new File("target/test-data/data.tsv");
	final List<String> statuses = new ArrayList<String>();
	ActivityController<MainActivity> mainController;

	@Before
	public void resetAppAndData() throws Exception {
		// Any static field whose type is the class itself is set to null. Accessors such as
		// MSSQLiteHelper.getInstance then build new instances for the new test application instead
		// of reusing earlier ones.
		for (Class<?> c : new Class<?>[] {MSSQLiteHelper.class, DatabaseUpdater.class, TopFragment.class,
				WikiFragment.class, SettingFragment.class}) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		DATA.getParentFile().mkdirs();
		Files.copy(new File("stubs/dataserver/data.tsv").toPath(), DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The server starts only once per JVM and later tests reuse it; because it was given
		// DATA's path, it serves the copy made above.
		if (System.getProperty("msillustrated.server.url") == null) {
			HttpServer server = DataServer.start(0, DATA, new File("stubs/dataserver/pics"));
			System.setProperty("msillustrated.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
		}
		// As on a device, a missing or broken picture file decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper and its clock, letting the app's threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 2000 rounds of 100 ms on the looper clock, about 200 s of simulated time.
		// Each round also sleeps a real 5 ms so background threads can post. The test fails if the
		// condition never holds.
		for (int i = 0; i < 2000; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		fail("timed out");
	}

	/** Starts MainActivity, runs the welcome screen it opens, recording its statuses, and hands its result back. */
	MainActivity startApp() throws InterruptedException {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		// Robolectric records the started activity without launching it, so the welcome screen is
		// built here from the same intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent).create();
		final WelcomeActivity welcome = controller.get();
		// Registered before start() so the first status is caught too.
		recordText(welcome, R.id.welcome_tv_status, statuses);
		controller.start().postCreate(null).resume().visible();
		waitFor(welcome::isFinishing);
		// The result goes back through the same intent, and the idle that follows runs whatever
		// MainActivity posts in reply.
		shadowOf(main).receiveResult(intent, shadowOf(welcome).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static void recordText(Activity activity, int id, final List<String> texts) {
		((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Each change appends the whole current text, so the list keeps every status in
				// order, duplicates included.
				texts.add(s.toString());
			}
		});
	}

	static SharedPreferences prefs() {
		// Mode 0 is private; the tests read and set the app's saved flags in this preferences
		// file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("gundamwiki", 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs the work the click posted, so callers can assert right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void editData(String from, String to) throws Exception {
		// String.replace changes every occurrence, so from must be unique when only one row is
		// meant.
		Files.writeString(DATA.toPath(), Files.readString(DATA.toPath()).replace(from, to));
	}
}
