/*
 * Runs the lookup screen over the two dictionaries held in the static dictdb. Pressing search or
 * tapping a candidate shows that headword's explanation, and a WebDefWorker may then fetch web
 * examples in the background. Typing only posts a text-input message, which waits 300 ms before it
 * is delivered. Input callbacks mostly post messages to mHandler rather than acting at once, so
 * those steps run later on the main looper in queue order. dictdb and isDictInited are static and
 * shared: dictInit opens them and onDestroy releases them when the screen finishes, both under the
 * DictionaryService.KEY lock; the dictionary and shown word saved in onPause are restored once the
 * dictionaries open.
 */
package com.alrono.dictionary.thfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alrono.auxiliary.Auxiliary;
import com.alrono.config.DBChooserFactory;
import com.alrono.dictionary.core.Explanation;
import com.alrono.dictionary.core.ExplanationEntry;

import java.util.HashMap;
import java.util.Random;

/**
 * The dictionary screen: a search box, the candidate list and the definition of the shown word.
 * Its work runs through {@link DictionaryHandler}.
 */
public class Dictionary extends Activity implements View.OnClickListener, TextWatcher,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
		TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * The product id checked with hasBought in onCreate and bought from the remove-ads button.
	 */
	static final String SKU_REMOVE_ADS = "remove_ads";
	/**
	 * Any value other than "false" or "random" starts the ordered walk.
	 */
	static final String EXTRA_TEST = "com.alrono.dictionary.test";
	/**
	 * An int extra naming the dictionary to show at launch, as switchDictionaryType takes it.
	 */
	static final String EXTRA_DB = "alrono.dict.ctrl.db";
	/**
	 * Keys in this activity's own preferences: the dictionary id and shown word written in
	 * onPause, and whether the tutorial was completed.
	 */
	private static final String PREF_DICT = "dict";
	private static final String PREF_WORD = "word";
	private static final String PREF_TUTORIAL_DONE = "tutorial_done";
	/**
	 * Milliseconds a text-input message waits; each edit removes the pending one, so only the text
	 * present once typing pauses this long is sent.
	 */
	private static final int DELAY_TEXT_INPUT_SEARCH = 300;
	/**
	 * Milliseconds after onCreate at which MSG_LOADING_GUARD reaches mHandler.
	 */
	private static final int LOADING_GUARD_TIME = 15000;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points here, so a newer screen
	 * created before the old one is destroyed keeps its place.
	 */
	public static Dictionary instance;
	/**
	 * Static, so the opened dictionaries outlive a screen recreated on a configuration change.
	 */
	public static final DictionaryDatabases dictdb = new DictionaryDatabases();
	/**
	 * True only after dictInit opened dictdb; searchWord and textInputSearch do nothing while it
	 * is false.
	 */
	public static boolean isDictInited;
	// Raised when the last voice data check found no room to store the data; shown at each init.
	static boolean showAlert;

	EditText editWord;
	boolean inited;
	/**
	 * The trimmed, non-empty clipboard text taken in onResume for the MSG_NOTIFY_SEARCH step.
	 */
	String strClipboard;
	Dialog loadingDialog;
	/**
	 * Moved here from extraWordToSearch in onResume for the MSG_RESUME_SEARCH step.
	 */
	String searchOnResumeWord;
	/**
	 * Reset at each onResume; true only when a clipboard search was queued there.
	 */
	boolean doNotifySearch;
	/**
	 * True from a successful speak call until an utterance completes.
	 */
	boolean speaking;
	/**
	 * The popups last opened from the home, dictionary and info buttons; onItemClick tells them
	 * apart by their content views.
	 */
	PopupWindow qaHome;
	PopupWindow qaDict;
	PopupWindow qaInfo;
	boolean enableTest;
	int testCount;
	int waitTime = 1000;
	boolean testOrdered;
	boolean testRandom;
	Random testRand;
	/**
	 * Set back to 0 each time the tutorial is displayed.
	 */
	int tutorialState;
	final DictionaryHandler mHandler = new DictionaryHandler();

	private ListView lstWords;
	private TextView txtDef;
	private View defLoading;
	private Button btnLang;
	private Button btnDict;
	private Button btnBookmark;
	private Button btnNotify;
	private Button btnShowHide;
	private Button btnTutorial;
	// the headword shown in the definition view, null when none
	private String shownWord;
	/**
	 * A word from an intent received after init, searched at the next onResume and then cleared.
	 */
	private String extraWordToSearch;
	private TextToSpeech tts;
	/**
	 * At most one fetch runs: a new search or onDestroy cancels the previous one.
	 */
	private WebDefWorker webDefWorker;
	private InAppPurchase iap;
	private Auxiliary aux;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		// The dialog stays up until hideLoading dismisses it.
		showLoading();
		mHandler.sendEmptyMessageDelayed(DictionaryHandler.MSG_LOADING_GUARD, LOADING_GUARD_TIME);
		iap = new InAppPurchase(this);
		iap.restoreDatabase();
		boolean premium = iap.hasBought(SKU_REMOVE_ADS);
		// Sent at once, so it is queued ahead of the delayed step below.
		if (premium)
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_REMOVE_ADS);
		aux = new Auxiliary(this, premium);
		// onCreate never calls findViews, so editWord, lstWords and the other view fields stay
		// null until it runs.
		mHandler.sendEmptyMessageDelayed(DictionaryHandler.MSG_GO_TO_DICTIONARY,
				DictionaryHandler.DELAY_GO_TO_DICTIONARY);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets getIntent, and with it hasWordToSearch, see the new intent's text.
		setIntent(intent);
		// Before init, MSG_DICT_INITED takes the word from this intent.
		if (inited && hasWordToSearch())
			setExtraWordToSearch(getWordToSearch());
	}

	@Override
	protected void onResume() {
		super.onResume();
		doNotifySearch = false;
		// The clipboard is looked up on return only while the notify-search service runs.
		if (NotifySearchService.instance != null) {
			CharSequence clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getText();
			if (clip != null && clip.toString().trim().length() > 0) {
				strClipboard = clip.toString().trim();
				doNotifySearch = true;
				showLoading();
				mHandler.sendEmptyMessage(DictionaryHandler.MSG_NOTIFY_SEARCH);
			}
		}
		if (extraWordToSearch != null) {
			searchOnResumeWord = extraWordToSearch;
			extraWordToSearch = null;
			showLoading();
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_RESUME_SEARCH);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With no shown word, null is stored, and restorePrefs then gets no word to search.
		getPreferences(MODE_PRIVATE).edit().putInt(PREF_DICT, dictdb.getCurDictID())
				.putString(PREF_WORD, shownWord).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// what this screen left queued is not for the next one
		mHandler.removeCallbacksAndMessages(null);
		if (webDefWorker != null)
			webDefWorker.cancel(true);
		if (tts != null)
			tts.shutdown();
		iap.close();
		if (instance == this)
			instance = null;
		// Kept open across a configuration change; released, with the web status, on leaving.
		if (isFinishing()) {
			// Takes the same lock as dictInit, so a release cannot interleave with an open.
			synchronized (DictionaryService.KEY) {
				dictdb.release();
				isDictInited = false;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (Auxiliary.isAuxiliaryDialog(id))
			return aux.onCreateDialog(this, id);
		// Every id that is not an Auxiliary dialog gets a one-button alert: the cannot-connect
		// text for DIALOG_CANNOT_CONNECT_ID, the billing-not-supported text for any other id.
		return new AlertDialog.Builder(this)
				.setMessage(id == InAppPurchase.DIALOG_CANNOT_CONNECT_ID ? R.string.cannot_connect
						: R.string.billing_not_supported)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	void finishActivity() {
		finish();
	}

	void findViews() {
		editWord = (EditText) findViewById(R.id.edit_word);
		lstWords = (ListView) findViewById(R.id.list_words);
		txtDef = (TextView) findViewById(R.id.txt_def);
		defLoading = findViewById(R.id.def_loading);
		btnLang = (Button) findViewById(R.id.btn_lang);
		btnDict = (Button) findViewById(R.id.btn_dict);
		btnBookmark = (Button) findViewById(R.id.btn_bookmark);
		btnNotify = (Button) findViewById(R.id.btn_notify);
		btnShowHide = (Button) findViewById(R.id.btn_show_hide);
		btnTutorial = (Button) findViewById(R.id.btn_tutorial);
	}

	/**
	 * Needs findViews first, as lstWords is used here.
	 */
	void setListensers() {
		for (int id : new int[] { R.id.btn_home, R.id.btn_dict, R.id.btn_info, R.id.btn_lang,
				R.id.btn_speak, R.id.btn_bookmark, R.id.btn_notify, R.id.btn_show_hide,
				R.id.btn_tutorial, R.id.btn_remove_ads })
			findViewById(id).setOnClickListener(this);
		lstWords.setOnItemClickListener(this);
		Configurator config = ConfiguratorFactory.getConfigurator(this);
		// Gestures are set up but hidden; displayTutorial shows them.
		if (config.supportSwipe()) {
			config.setUpGesture();
			config.displayGesture(false);
		}
	}

	void setEditArea() {
		editWord.addTextChangedListener(this);
		editWord.setOnEditorActionListener(this);
	}

	/**
	 * Opens both dictionaries from the assets; on failure the user is told and the screen closes.
	 */
	void dictInit() {
		synchronized (DictionaryService.KEY) {
			dictdb.setup(this, DBChooserFactory.getCurrentDBChooser(), 0, getCacheDir());
			// Only an IllegalStateException counts as a load failure; isDictInited then stays
			// false and restorePrefs is skipped.
			try {
				dictdb.init(this, this);
			} catch (IllegalStateException e) {
				handleLoadFail();
				return;
			}
			isDictInited = true;
		}
		// Runs outside the lock, and only after a successful init.
		restorePrefs();
	}

	void initRecordManagersIfNeeded() {
		dictdb.initRecordManagersIfNeeded(this);
	}

	void restorePrefs() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Defaults: dictionary 0 and no word to search.
		switchDictionaryType(prefs.getInt(PREF_DICT, 0), prefs.getString(PREF_WORD, null));
	}

	void handleLoadFail() {
		// Posted with runOnUiThread so the toast is raised on the UI thread whichever thread
		// dictInit runs on.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Dictionary.this, R.string.load_failed, Toast.LENGTH_LONG).show();
			}
		});
		mHandler.sendEmptyMessage(DictionaryHandler.MSG_DICT_FINISH);
	}

	/**
	 * The launch extras: the dictionary to show, and the test walk ("true", "false", or "random"
	 * for the random walk). Then the highest Auxiliary prompt, if any.
	 */
	void handleAppInitCommands() {
		Intent i = getIntent();
		// Switches before the test walk starts, so the walk runs over the dictionary chosen here.
		if (i.hasExtra(EXTRA_DB))
			switchDictionaryType(i.getIntExtra(EXTRA_DB, 0), null);
		String test = i.getStringExtra(EXTRA_TEST);
		if (test != null) {
			testRandom = test.equals("random");
			setEnableTest(!test.equals("false"));
		}
		if (aux.hasAnything())
			aux.showHighestPriority(this);
	}

	boolean hasWordToSearch() {
		// Only checks the intent; getWordToSearch is the call that takes the word out.
		return getIntent().getStringExtra(Intent.EXTRA_TEXT) != null;
	}

	/**
	 * Takes the word out of the intent, so that it is searched once.
	 */
	String getWordToSearch() {
		String word = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		getIntent().removeExtra(Intent.EXTRA_TEXT);
		return word;
	}

	void setExtraWordToSearch(String word) {
		extraWordToSearch = word;
	}

	void setEnableTest(boolean enable) {
		enableTest = enable;
		// testCount restarts at 0 on every call. testRandom must already be set, as
		// handleAppInitCommands does, and enabling posts the message for the chosen walk.
		testCount = 0;
		if (!enable) {
			testOrdered = testRandom = false;
		} else if (testRandom) {
			testRand = new Random();
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_TEST_RANDOMED);
		} else {
			testOrdered = true;
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_TEST_ORDERED);
		}
	}

	/**
	 * Shows dictionary type (0 or 1) with its candidate list, then searches word unless null.
	 */
	void switchDictionaryType(int type, String word) {
		// Set first, since the word count, entries and every button below read the current
		// dictionary.
		dictdb.setCurrentDict(type);
		// Copies every headword into the adapter: n words give an array of n strings.
		String[] words = new String[dictdb.getWordCount()];
		for (int i = 0; i < words.length; i++)
			words[i] = dictdb.getEntry(i);
		lstWords.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words));
		// Cleared before the bookmark button is refreshed, so it shows as not bookmarked.
		shownWord = null;
		txtDef.setText(null);
		setLangText();
		invalidateLanguageButton();
		invalidateDictButtonDisplayState();
		invalidateBookmarkButton();
		if (word != null)
			searchForWord(word);
	}

	void searchForWord(String word) {
		searchWord(word, false, false);
	}

	/**
	 * Shows the entry of word: with exact, only the word or its base form, else the nearest
	 * headword. fromList: the word was tapped in the candidate list, which then stays as it is.
	 * The web examples are fetched unless the site is known not to have the word.
	 */
	void searchWord(String word, boolean exact, boolean fromList) {
		if (!isDictInited || word == null)
			return;
		// A negative index means no match; the definition view then keeps what it showed.
		int idx = dictdb.find(word, exact);
		if (idx < 0)
			return;
		dictdb.setEntry(idx);
		Explanation exp = dictdb.getExplanation(idx);
		shownWord = exp.getTitle();
		appendExplanation(exp, false);
		// Other searches scroll the list to idx.
		if (!fromList)
			lstWords.setSelection(idx);
		invalidateBookmarkButton();
		// Cancelling drops the fetch for the previous word, so its examples are not appended under
		// the new one.
		if (webDefWorker != null)
			webDefWorker.cancel(true);
		webDefWorker = null;
		int dir = dictdb.getCurDictID();
		if (dictdb.shouldRun(dir, idx)) {
			defLoading.setVisibility(View.VISIBLE);
			// The worker gets the dictionary id and index along with the shown title as its query.
			webDefWorker = new WebDefWorker(this, dictdb, dir, idx);
			webDefWorker.execute(shownWord);
		}
	}

	/**
	 * Moves the candidate list to the headword nearest to text.
	 */
	void textInputSearch(String text) {
		if (isDictInited)
			lstWords.setSelection(dictdb.find(text));
	}

	/**
	 * Shows exp in the definition view, under what it shows when append is set (the web
	 * examples), else in its place; hides the definition's loading indicator.
	 */
	void appendExplanation(Explanation exp, boolean append) {
		StringBuilder sb = new StringBuilder();
		// Each entry goes on its own line as text, two spaces, translation: title "a" with entries
		// (b, c) and (d, e) shows "a\nb  c\nd  e".
		if (append)
			sb.append(txtDef.getText()).append("\n\n").append(getString(R.string.web_examples));
		else
			sb.append(exp.getTitle());
		for (ExplanationEntry e : exp.getExplanationEntry())
			sb.append('\n').append(e.getText()).append("  ").append(e.getTranslation());
		txtDef.setText(sb);
		defLoading.setVisibility(View.GONE);
	}

	/**
	 * Called from WebDefWorker's thread when the site has no result.
	 */
	void hideDefLoading() {
		// Posted to the main looper, as the view may only be touched on the UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				defLoading.setVisibility(View.GONE);
			}
		});
	}

	void hideLoading() {
		// Does nothing when no dialog is shown, so it can be called more than once.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showLoading() {
		// One dialog is reused, however many callers ask for it.
		if (loadingDialog == null)
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
	}

	void setLangText() {
		// The array is indexed by dictionary id, so it needs an item for each id in use.
		editWord.setHint(getResources().getStringArray(R.array.search_hints)[dictdb.getCurDictID()]);
	}

	void invalidateLanguageButton() {
		btnLang.setText(getResources().getStringArray(R.array.lang_names)[dictdb.getCurDictID()]);
	}

	void invalidateDictButtonDisplayState() {
		btnDict.setText(getResources().getStringArray(R.array.dict_names)[dictdb.getCurDictID()]);
	}

	void invalidateNotifySearchButtonState() {
		btnNotify.setText(NotifySearchService.instance != null ? R.string.notify_on : R.string.notify_off);
	}

	void invalidateBookmarkButton() {
		// Not bookmarked when no word is shown.
		boolean on = shownWord != null && dictdb.getCurDict().isBookmarked(shownWord);
		btnBookmark.setText(on ? R.string.bookmarked : R.string.bookmark);
		btnBookmark.setTextColor(getResources().getColor(on ? R.color.bookmarked : R.color.not_bookmarked));
	}

	void invalidateShowHideCandidateButtonState() {
		btnShowHide.setText(lstWords.getVisibility() == View.VISIBLE ? R.string.hide_list : R.string.show_list);
	}

	/**
	 * true: the definition alone; false: the candidate list beside it.
	 */
	void setDefinitionViewState(boolean definitionOnly) {
		lstWords.setVisibility(definitionOnly ? View.GONE : View.VISIBLE);
		invalidateShowHideCandidateButtonState();
	}

	boolean tutorial() {
		// Offered only where swipe is supported and the tutorial was never completed.
		return ConfiguratorFactory.getConfigurator(this).supportSwipe()
				&& !getPreferences(MODE_PRIVATE).getBoolean(PREF_TUTORIAL_DONE, false);
	}

	void displayTutorial() {
		tutorialState = 0;
		findViewById(R.id.tutorial_str).setVisibility(View.VISIBLE);
		btnTutorial.setVisibility(View.VISIBLE);
		ConfiguratorFactory.getConfigurator(this).displayGesture(true);
		// Shows the first step; btn_tutorial advances through the rest.
		ConfiguratorFactory.getConfigurator(this).nextTutorial();
	}

	void tutorialCompleted() {
		findViewById(R.id.tutorial_str).setVisibility(View.GONE);
		btnTutorial.setVisibility(View.GONE);
		ConfiguratorFactory.getConfigurator(this).displayGesture(false);
		getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_TUTORIAL_DONE, true).commit();
	}

	/**
	 * queue: add text after what is being spoken; else what is being spoken stops for it.
	 */
	void speak(String text, boolean queue) {
		// tts is created in onActivityResult only after the voice-data check passes.
		if (tts == null || text == null)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		// The utterance id is what makes the engine report completion to onUtteranceCompleted.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
		speaking = tts.speak(text, queue ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH,
				params) == TextToSpeech.SUCCESS;
	}

	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
			tts.setOnUtteranceCompletedListener(this);
	}

	public void onUtteranceCompleted(String utteranceId) {
		speaking = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored.
		if (requestCode != DictionaryHandler.REQUEST_CODE_TTS)
			return;
		// Recomputed on every result: true only for missing volume, which then neither creates the
		// engine nor opens the install screen.
		showAlert = resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME;
		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			tts = new TextToSpeech(this, this);
		else if (!showAlert)
			startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}

	private PopupWindow showPopup(View anchor, String... items) {
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(this);
		// A focusable popup 400 by 400 pixels.
		PopupWindow popup = new PopupWindow(list, 400, 400, true);
		popup.showAsDropDown(anchor);
		return popup;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_lang) {
			// Toggles between ids 0 and 1.
			switchDictionaryType(1 - dictdb.getCurDictID(), null);
		} else if (id == R.id.btn_speak) {
			// shownWord may be null when no word is shown.
			mHandler.obtainMessage(DictionaryHandler.MSG_SPEAK, shownWord).sendToTarget();
		} else if (id == R.id.btn_bookmark) {
			if (shownWord != null)
				dictdb.getCurDict().setBookmark(shownWord, !dictdb.getCurDict().isBookmarked(shownWord));
			invalidateBookmarkButton();
		} else if (id == R.id.btn_notify) {
			// The service is started when no instance exists, else told to stop; the button text
			// changes at once, before the service acts.
			boolean start = NotifySearchService.instance == null;
			Intent i = new Intent(this, NotifySearchService.class);
			i.putExtra(NotifySearchService.SERVICE_NOTIFY,
					start ? NotifySearchService.NOTIFY_START : NotifySearchService.NOTIFY_STOP);
			startService(i);
			btnNotify.setText(start ? R.string.notify_on : R.string.notify_off);
		} else if (id == R.id.btn_show_hide) {
			// Hides the list when it is visible, and shows it otherwise.
			setDefinitionViewState(lstWords.getVisibility() == View.VISIBLE);
		} else if (id == R.id.btn_tutorial) {
			ConfiguratorFactory.getConfigurator(this).nextTutorial();
		} else if (id == R.id.btn_home) {
			qaHome = showPopup(v, getString(R.string.clear_search));
		} else if (id == R.id.btn_dict) {
			qaDict = showPopup(v, getResources().getStringArray(R.array.dict_names));
		} else if (id == R.id.btn_info) {
			String[] names = getResources().getStringArray(R.array.dict_names);
			String version = "";
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			qaInfo = showPopup(v, getString(R.string.app_name) + " " + version,
					getString(R.string.word_count, names[0], dictdb.getDict(0).getNumWords()),
					getString(R.string.word_count, names[1], dictdb.getDict(1).getNumWords()));
		} else if (id == R.id.btn_remove_ads) {
			// Shows the cannot-connect dialog when billing is not supported.
			if (!iap.checkBillingSupported())
				showDialog(InAppPurchase.DIALOG_CANNOT_CONNECT_ID);
			else
				iap.purchase(SKU_REMOVE_ADS, null);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lstWords) {
			// arg1 is 1 for a list tap; the message from onEditorAction leaves it 0.
			mHandler.obtainMessage(DictionaryHandler.MSG_SEARCH, 1, 0,
					parent.getItemAtPosition(position)).sendToTarget();
		} else if (qaHome != null && parent == qaHome.getContentView()) {
			editWord.setText("");
			lstWords.setSelection(0);
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_DISMISS_HOME_ACTION);
		} else if (qaDict != null && parent == qaDict.getContentView()) {
			switchDictionaryType(position, null);
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_DISMISS_DICT_ACTION);
		} else {
			mHandler.sendEmptyMessage(DictionaryHandler.MSG_DISMISS_INFO_ACTION);
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Takes the IME search action or an Enter key; anything else returns false so the default
		// handling goes on.
		if (actionId != EditorInfo.IME_ACTION_SEARCH
				&& (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
			return false;
		mHandler.obtainMessage(DictionaryHandler.MSG_SEARCH, v.getText().toString()).sendToTarget();
		return true;
	}

	public void afterTextChanged(Editable s) {
		// Typing "c", "ca", "cat" quickly leaves only the "cat" message queued.
		mHandler.removeMessages(DictionaryHandler.MSG_DELAYED_TEXT_INPUT_SEARCH);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(
				DictionaryHandler.MSG_DELAYED_TEXT_INPUT_SEARCH, s.toString()), DELAY_TEXT_INPUT_SEARCH);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
