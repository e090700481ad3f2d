/*
 * Dispatches messages to the singleton Dictionary activity and drops every message while
 * Dictionary.instance is null. Startup is a chain of cases. MSG_GO_TO_DICTIONARY binds views and
 * falls into the data-check and init case. That case falls into the post-init case, which
 * refreshes the buttons, sets inited and asks for TTS data. The notify and resume searches re-post
 * themselves until inited is true, and speech re-posts itself until the activity stops speaking.
 * The two test modes re-post after dict.waitTime to step through dictionary entries.
 */
package com.alrono.dictionary.thfree;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alrono.util.StringUtil;

/**
 * 
 * The class for Dictionary handling events
 * 
 */
public class DictionaryHandler extends Handler {
	/**
	 * Codes read from msg.what; each value must stay distinct because the switch below dispatches
	 * on them alone.
	 */
	public static final int MSG_GO_TO_DICTIONARY = 0;
	public static final int MSG_CHECK_DATA = 2;
	public static final int MSG_DICT_INIT = 3;
	public static final int MSG_DICT_INITED = 4;
	public static final int MSG_DICT_FINISH = 5;
	public static final int MSG_NOTIFY_SEARCH = 6;
	public static final int MSG_SPEAK = 7;
	public static final int MSG_SEARCH = 8;
	public static final int MSG_DELAYED_TEXT_INPUT_SEARCH = 9;
	public static final int MSG_DISMISS_HOME_ACTION = 10;
	public static final int MSG_DISMISS_DICT_ACTION = 11;
	public static final int MSG_DISMISS_INFO_ACTION = 12;
	public static final int MSG_REMOVE_ADS = 13;
	public static final int MSG_LOADING_GUARD = 14;
	public static final int MSG_RESUME_SEARCH = 17;
	public static final int MSG_TEST_ORDERED = 20;
	public static final int MSG_TEST_RANDOMED = 21;
	public static final int MSG_TUTORIAL_ANIMATION = 30;
	/**
	 * Request codes for startActivityForResult; REQUEST_CODE_TTS tags the TTS data check started
	 * after init, so the activity's result handling must use the same value.
	 */
	static final int REQUEST_CODE_TTS = 10011;
	static final int REQUEST_CODE_DOWNLOAD = 10012;

	/**
	 * Delays in milliseconds, as sendMessageDelayed takes them; DELAY_NOTIFY_SEARCH is the retry
	 * interval for MSG_NOTIFY_SEARCH while the dictionary is not yet inited.
	 */
	public static final int DELAY_NOTIFY_SEARCH = 150;
	public static final int DELAY_GO_TO_DICTIONARY = 30;
	public static final int DELAY_TUTORIAL_ANIMATION = 20;

	@Override
	public void handleMessage(Message msg) {
		// Read the static once so every branch works on the same activity; when it is null the
		// message, and any retry chain it belonged to, ends here.
		Dictionary dict = Dictionary.instance;
		if (dict != null) {

			Message newmsg;
			switch (msg.what) {
			case MSG_DICT_FINISH:
				Log.i("Alrono", "Dictionary Main Activity finishActivity()");
				dict.finishActivity();
				break;
			case MSG_SEARCH:
				// arg1 of exactly 1 sets the third searchWord flag, any other value clears it; obj
				// must hold the word as a String.
				dict.searchWord((String) msg.obj, false, msg.arg1 == 1);
				dict.editWord.setText((String) msg.obj);
				break;
			case MSG_DELAYED_TEXT_INPUT_SEARCH:
				dict.textInputSearch((String) msg.obj);
				break;
			case MSG_NOTIFY_SEARCH:
				// handle delayed notify search
				if (dict.inited) {
					// With two or fewer dictionaries the type follows the clipboard text: ASCII
					// text such as "cat" selects type 0, anything else type 1.
					if (dict.dictdb.size() <= 2)
						dict.switchDictionaryType(StringUtil.isAscii(dict.strClipboard) ? 0
										: 1, null);
					dict.searchForWord(dict.strClipboard);
					dict.editWord.setText(dict.strClipboard);
					if (dict.loadingDialog != null) {
						dict.loadingDialog.dismiss();
						dict.loadingDialog = null;
					}
				} else {
					// Not ready yet, so the same check runs again 150 ms later, repeating until
					// inited becomes true.
					newmsg = obtainMessage(MSG_NOTIFY_SEARCH);
					sendMessageDelayed(newmsg, DELAY_NOTIFY_SEARCH);
				}
				break;
			case MSG_RESUME_SEARCH:
				// handle dictionary resume search
				if (dict.inited) {
					dict.searchForWord(dict.searchOnResumeWord);
					if (dict.loadingDialog != null) {
						dict.loadingDialog.dismiss();
						dict.loadingDialog = null;
					}
				} else {
					// Re-posting without delay puts the retry behind messages already queued, such
					// as the init chain, so they run before the next check.
					newmsg = obtainMessage(MSG_RESUME_SEARCH);
					sendMessage(newmsg);
				}
				break;
			case MSG_GO_TO_DICTIONARY:
				// These three view setup calls run only on this entry; MSG_CHECK_DATA and
				// MSG_DICT_INIT start at the data check below.
				dict.findViews();
				dict.setListensers();
				dict.setEditArea();
				// falls through to the data check and init handling
			case MSG_CHECK_DATA:
			case MSG_DICT_INIT:
				// When the static flag shows the database is already loaded, only preferences are
				// restored and any pending word searched; otherwise dictInit performs the load.
				if (Dictionary.isDictInited) {
					dict.restorePrefs();
					if (dict.hasWordToSearch())
						dict.searchForWord(dict.getWordToSearch());
				} else {
					dict.dictInit();
				}
				// Runs on both branches, then execution continues into the post-init steps.
				dict.initRecordManagersIfNeeded();
				// falls through to the post-init handling
			case MSG_DICT_INITED:
				dict.setLangText();
				// With doNotifySearch set, the loading dialog stays up so that MSG_NOTIFY_SEARCH
				// can dismiss it after its own search.
				if (!dict.doNotifySearch && dict.loadingDialog != null) {
					dict.loadingDialog.dismiss();
					dict.loadingDialog = null;
				}
				if (dict.showAlert)
					new AlertDialog.Builder(dict).setMessage(R.string.tts_no_space)
							.show();
				dict.handleAppInitCommands();
				if (dict.hasWordToSearch())
					dict.searchForWord(dict.getWordToSearch());
				dict.invalidateLanguageButton();
				dict.invalidateNotifySearchButtonState();
				dict.invalidateBookmarkButton();
				dict.invalidateDictButtonDisplayState();
				dict.invalidateShowHideCandidateButtonState();
				if (dict.tutorial())
					dict.displayTutorial();
				// Once this is true, pending MSG_NOTIFY_SEARCH and MSG_RESUME_SEARCH retries
				// perform their search on their next run.
				dict.inited = true;
				Intent checkIntent = new Intent();
				checkIntent
						.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
				try {
					// Start the activity - the code will return to
					// onActivityResult().
					dict.startActivityForResult(checkIntent,
							REQUEST_CODE_TTS);
				} catch (ActivityNotFoundException ex) {
					// If we get this, there is apparently no TTS available.
					// Nothing
					// else we can do.
					Log.i("Alrono", "TTS service not found!");
				}
				break;
			case MSG_SPEAK:
				// While speech is in progress the same text and flag are re-posted every 200 ms; a
				// nonzero arg1 sets speak's second flag.
				if (dict.speaking) {
					// delayed, try again later
					newmsg = obtainMessage(MSG_SPEAK);
					newmsg.obj = msg.obj;
					newmsg.arg1 = msg.arg1;
					sendMessageDelayed(newmsg, 200);
				} else {
					dict.speak((String) msg.obj, msg.arg1 != 0);
				}
				break;
			case MSG_DISMISS_HOME_ACTION:
				// Each quick action popup is dismissed at most once; nulling the field makes a
				// repeated dismiss message do nothing.
				if (dict.qaHome != null) {
					dict.qaHome.dismiss();
					dict.qaHome = null;
				}
				break;
			case MSG_DISMISS_DICT_ACTION:
				if (dict.qaDict != null) {
					dict.qaDict.dismiss();
					dict.qaDict = null;
				}
				break;
			case MSG_DISMISS_INFO_ACTION:
				if (dict.qaInfo != null) {
					dict.qaInfo.dismiss();
					dict.qaInfo = null;
				}
				break;
			case MSG_TEST_ORDERED:
				if (dict.enableTest) {
					// Searches entry testCount, then advances it; the next step is posted after
					// waitTime until testCount reaches the word count. For example, with 3 words,
					// entries 0, 1 and 2 are searched and then testOrdered is cleared.
					String str = dict.dictdb.getEntry(dict.testCount++);
					dict.searchForWord(str);
					if (dict.testCount < dict.dictdb.getWordCount()) {
						newmsg = obtainMessage(MSG_TEST_ORDERED);
						sendMessageDelayed(newmsg, dict.waitTime);
					} else
						dict.testOrdered = false;
				}
				break;
			case MSG_TEST_RANDOMED:
				if (dict.enableTest) {
					Log.e("DictionaryHandler",
							dict.dictdb.getCurDict() + ":"
									+ dict.dictdb.getEntry(dict.testCount++));
					dict.searchForWord(dict.dictdb.getEntry(dict.testCount++));
					// Folds a random int into 0 to wordCount-1: -17 becomes 17, and with 10 words
					// 17 % 10 gives entry 7.
					int idx = dict.testRand.nextInt();
					if (idx < 0)
						idx = -idx;
					idx %= dict.dictdb.getWordCount();
					dict.searchForWord(dict.dictdb.getEntry(idx));
					// The random run stops once testCount reaches half the word count; the
					// generator is then dropped along with the flag.
					if (dict.testCount < (dict.dictdb.getWordCount() / 2)) {
						newmsg = obtainMessage(MSG_TEST_RANDOMED);
						sendMessageDelayed(newmsg, dict.waitTime);
					} else {
						dict.testRandom = false;
						dict.testRand = null;
					}
				}
				break;
			case MSG_REMOVE_ADS:
				LinearLayout adscontainer = (LinearLayout) dict
						.findViewById(R.id.adlayout);
				// GONE hides the ad container and also frees the space it took in the layout.
				adscontainer.setVisibility(View.GONE);
				break;
			case MSG_LOADING_GUARD:
				dict.hideLoading();
				break;
			case MSG_TUTORIAL_ANIMATION:
				ConfiguratorFactory.getConfigurator(dict).nextTutorial();
				break;
			default:
				// Codes without a case go to the base Handler.
				super.handleMessage(msg);
			}
		}
	}

}
