/*
 * Runs the dictionary as a sticky started service driven by the "alrono.dict.service" extra. The
 * start command loads the database on a worker thread, search opens or updates the Dictionary
 * activity, and stop releases everything. Subclasses and the activity share the static flags
 * serviceInited and serviceRunning and the KEY lock. Loading and release both hold KEY, so they
 * cannot overlap. A locale change stops the service and closes the activity, and binding is
 * refused.
 */
package com.alrono.dictionary.thfree;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alrono.config.DBChooserFactory;

/**
 * 
 * Provide NaciDict Dictionary services
 * 
 */
public class DictionaryService extends Service {

	/**
	 * Set true only after a successful load in doStart and cleared by doStop.
	 */
	public static boolean serviceRunning = false;
	/**
	 * True while Dictionary.dictdb holds a loaded database; written only while KEY is held.
	 */
	protected static boolean serviceInited = false;
	protected static final String LOGTAG = "DictionaryService";
	protected static final boolean DEBUG = false;

	protected static DictionaryService instance = null;

	/**
	 * Counts handled commands for the log line only.
	 */
	protected int servCount;

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		DictionaryService getService() {
			return DictionaryService.this;
		}
	}

	/**
	 * Lock held around database load, release and the subclass hook, so a query waiting on it runs
	 * only after loading or release completes.
	 */
	public static final Object KEY = new Object();
	/**
	 * Completed into a full class name by the first handleCommand call; getDictionaryIntent
	 * depends on that having happened.
	 */
	protected static String targetPackage = null;
	protected static String targetName = "Dictionary";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOGTAG, "DictService.onCreate()");
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no interface; the service is used only through
		// start commands.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The older start callback is routed to the same command handling as onStartCommand.
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY has the system restart the service after it is killed, delivering a null
		// intent, which handleCommand logs and ignores.
		return Service.START_STICKY;
	}

	void handleCommand(Intent intent) {
		// Runs once, on the first command. The class name becomes the package plus "." plus the
		// base name, e.g. "com.alrono.dictionary.thfree.Dictionary".
		if (targetPackage == null) {
			// use default
			targetPackage = "com.alrono.dictionary.thfree";
			targetName = targetPackage + "." + targetName;
		}
		if (intent == null) {
			Log.e(LOGTAG, "handleCommand(Intent) Intent==null!");
			return;
		}
		Bundle b = intent.getExtras();
		String service = b.getString("alrono.dict.service");
		Log.d(LOGTAG, "handleCommand()=" + servCount++ + ", command="
				+ service);
		// A command string matching none of these three values is logged and otherwise ignored.
		if (service.equals("alrono.dict.service.start"))
			doStartThreaded(b);
		else if (service.equals("alrono.dict.service.search"))
			doSearch(b);
		else if (service.equals("alrono.dict.service.stop"))
			doStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Compares the locale id for the new configuration with the chooser's current one; on any
		// mismatch the service stops and the activity finishes.
		if (DBChooserFactory.getCurrentDBChooser().getLocaleId(
				newConfig.locale, true) != DBChooserFactory
				.getCurrentDBChooser().getCurrentLocale()) {
			Log.e(LOGTAG, "Locale changed, shutdown service");
			doStop();
			if (Dictionary.instance != null)
				Dictionary.instance.finish();
		}
	}

	protected void doStop() {
		// Clearing the static after finishing keeps later commands from reaching a closing
		// activity.
		if (Dictionary.instance != null) {
			Dictionary.instance.finish();
			Dictionary.instance = null;
		}
		serviceRunning = false;
		// Release runs under KEY so it cannot interleave with a load on the worker thread, and
		// only when a database is loaded.
		synchronized (KEY) {
			if (serviceInited) {
				Dictionary.dictdb.release();
				serviceInited = false;
			}
		}
		stopSelf();
	}

	protected void doSearch(Bundle b) {
		boolean setTest = false;
		boolean test = false;
		// Only these two exact values change test mode; any other value leaves setTest false and
		// the activity's test state untouched.
		if (b != null && b.containsKey("alrono.dict.test")) {
			String str = b.getString("alrono.dict.test");
			if (str != null) {
				if (str.equals("alrono.dict.test.enable")) {
					setTest = true;
					test = true;
				} else if (str.equals("alrono.dict.test.disable")) {
					setTest = true;
					test = false;
				}
			}
		}
		performSearch(b, setTest, test);
	}

	protected void performSearch(Bundle b, boolean setTest, boolean test) {
		Intent dictIntent = getDictionaryIntent();

		// With no activity, the word, test flag and dictionary id travel as intent extras; with a
		// live activity they are applied to it directly where possible.
		if (Dictionary.instance == null) {
			dictIntent.putExtra(Intent.EXTRA_TEXT,
					b.getString("alrono.dict.service.search"));
			if (setTest)
				dictIntent.putExtra("com.alrono.dictionary.test",
						test ? "true" : "false");
			if (b.containsKey("alrono.dict.ctrl.db")) {
				dictIntent.putExtra("alrono.dict.ctrl.db",
						b.getInt("alrono.dict.ctrl.db"));
			}
		} else {
			if (b.containsKey("alrono.dict.ctrl.db")) {
				if (Dictionary.isDictInited)
					Dictionary.instance
							.switchDictionaryType(
									b.getInt("alrono.dict.ctrl.db"),
									null);
			}
			String word = b
					.getString("alrono.dict.service.search");
			// Before the database is loaded, the activity cannot take the word directly, so it is
			// sent as EXTRA_TEXT instead.
			if (Dictionary.isDictInited)
				Dictionary.instance.setExtraWordToSearch(word);
			else
				dictIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								b.getString("alrono.dict.service.search"));
			if (setTest)
				Dictionary.instance.setEnableTest(test);
		}
		// Runs on every path. FLAG_ACTIVITY_NEW_TASK is needed because an activity started from a
		// service context has no task to join.
		startActivity(dictIntent);
	}

	/*
	 * Utility methods
	 */
	private Intent getDictionaryIntent() {
		Intent dictIntent = new Intent(Intent.ACTION_VIEW);
		dictIntent.addCategory(Intent.CATEGORY_DEFAULT);
		dictIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dictIntent.setClassName(targetPackage, targetName);
		return dictIntent;
	}

	/*
	 * End of utility methods
	 */

	protected void doStartThreaded(final Bundle b) {
		// The worker takes KEY for both doStart and the subclass hook, so a query waiting on KEY
		// sees a finished load.
		synchronized (KEY) {
			if (!serviceInited) {
				new Thread() {
					@Override
					public void run() {
						synchronized (DictionaryService.KEY) {
							doStart(b);
							doOnStartThreaded(b);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Subclasses override this and do additional initializations.
	 * 
	 */
	protected void doOnStartThreaded(Bundle b) {
	}

	private void doStart(Bundle b) {
		long t;
		t = System.currentTimeMillis();
		// The default chooser is made current before the database is set up with it and the cache
		// directory.
		DBChooserFactory.reset();
		DBChooserFactory.setCurrentDBChooser(DBChooserFactory
				.getDefaultDBChooser());
		Dictionary.dictdb.setup(this, DBChooserFactory.getDefaultDBChooser(), 0,
				getCacheDir());
		// The database init needs the live activity; without one nothing loads, serviceInited
		// stays false and no failure is reported.
		if (Dictionary.instance != null && Dictionary.dictdb.init(this, Dictionary.instance)) {
			if (b != null && b.containsKey("alrono.dict.ctrl")) {
				// grammar_enable turns augmented search on for dictionary 0, and any other ctrl
				// value turns it off.
				Dictionary.dictdb.getDict(0).setEnableAugmentedSearch(
						b.getString("alrono.dict.ctrl").equals(
								"alrono.dict.ctrl.grammar_enable"));
			}
			Log.i(LOGTAG, "doStart():dict inited, time="
					+ (System.currentTimeMillis() - t) + " ms");
			serviceInited = true;
			serviceRunning = true;
		} else if (Dictionary.instance != null) {
			Dictionary.instance.handleLoadFail();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOGTAG, "onDestroy()");
	}

}
