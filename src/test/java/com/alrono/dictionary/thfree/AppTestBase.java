package com.alrono.dictionary.thfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alrono.stubs.StandInServer;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host does, with the stand-in of stubs/, and lets the main looper and
 * the workers run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<Dictionary> controller;

	@Before
	public void startStandIn() throws IOException {
		StandInServer.start(Integer.getInteger("http.proxyPort"));
	}

	protected Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	protected Dictionary start(Intent intent) {
		controller = Robolectric.buildActivity(Dictionary.class, intent).setup();
		run(100);
		return controller.get();
	}

	protected Dictionary start() {
		return start(launchIntent());
	}

	/** Leaves the app as a user does, then opens it again. */
	protected Dictionary restart() {
		leave();
		return start();
	}

	private void leave() {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}

	@After
	public void leaveApp() {
		leave();
		Dictionary.dictdb.release();
		Dictionary.isDictInited = false;
		DictionaryService.serviceInited = false;
		NotifySearchService.instance = null;
	}

	protected static void search(Dictionary d, String word) {
		d.editWord.setText(word);
		d.editWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		run(100);
	}

	protected static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An entry of the app as its package manager declares it to other apps. */
	protected ActivityInfo entry(Class<?> activity) throws Exception {
		return app.getPackageManager().getActivityInfo(new ComponentName(app, activity), 0);
	}

	/** Runs the main looper for ms of its time, letting background threads work meanwhile. */
	protected static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	/** Runs until the condition holds, for five seconds at most. */
	protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.call())
				return true;
			run(50);
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
