/*
 * Tests the screen's side jobs. These are speech after the voice-data check, the notify-search
 * service reading the clipboard on resume, and bookmarks that last across starts. They also cover
 * the list show/hide button with its swipe tutorial and the dictionary, home and info popups.
 * Speech tests first take the voice-data check the screen starts and answer it with a chosen
 * result. The static showAlert flag is reset after every test because a restart reads it.
 */
package com.alrono.dictionary.thfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Speak, notify search, bookmarks, the candidate list with its swipes, and the popups.
 */
public class ScreenJobsTest extends AppTestBase {
	@After
	public void clearAlert() {
		// showAlert is static and would otherwise carry into the next test.
		Dictionary.showAlert = false;
	}

	private Intent voiceCheck(Dictionary d) {
		// The check is started for a result, and the same intent is also the next started
		// activity; both are asserted before it is returned.
		Intent check = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.getAction());
		assertEquals(check, shadowOf(d).getNextStartedActivity());
		return check;
	}

	private static String spoken() {
		// Text last handed to the most recent TextToSpeech instance.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void speaksTheShownWordAndWaitsForTheLastUtterance() {
		Dictionary d = start();
		// Passing the voice check lets speech start. While "book" is speaking, a queued "cat" is
		// held back until onUtteranceCompleted for "book", and only then spoken.
		shadowOf(d).receiveResult(voiceCheck(d), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		search(d, "book");
		d.findViewById(R.id.btn_speak).performClick();
		run(50);
		assertEquals("book", spoken());
		assertTrue(d.speaking);
		d.mHandler.obtainMessage(DictionaryHandler.MSG_SPEAK, "cat").sendToTarget();
		run(300);
		assertEquals("book", spoken());
		d.onUtteranceCompleted("book");
		run(300);
		assertEquals("cat", spoken());
	}

	@Test
	public void aVoiceCheckWithoutRoomRaisesTheAlertElseAsksForTheData() {
		Dictionary d = start();
		Intent check = voiceCheck(d);
		// Missing volume raises the static alert and starts nothing, and the restarted screen
		// shows the tts_no_space dialog. Missing data instead clears the alert and starts the TTS
		// data install.
		shadowOf(d).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME, null);
		assertTrue(Dictionary.showAlert);
		assertNull(shadowOf(d).getNextStartedActivity());
		restart();
		boolean shown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			shown |= dialog.isShowing() && message != null
					&& message.getText().toString().equals(app.getString(R.string.tts_no_space));
		}
		assertTrue(shown);
		d = controller.get();
		shadowOf(d).receiveResult(voiceCheck(d), TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		assertFalse(Dictionary.showAlert);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(d).getNextStartedActivity().getAction());
	}

	@Test
	public void notifySearchLooksUpTheClipboardWhenTheDictionaryOpens() {
		Dictionary d = start();
		// The notify button starts NotifySearchService with NOTIFY_START, and running that command
		// turns the button on. With "แมว" on the clipboard, pause and resume look it up and switch
		// to the Thai dictionary, with the loading dialog up until the lookup runs.
		d.findViewById(R.id.btn_notify).performClick();
		Intent on = shadowOf(app).getNextStartedService();
		assertEquals(NotifySearchService.NOTIFY_START, on.getStringExtra(NotifySearchService.SERVICE_NOTIFY));
		Robolectric.buildService(NotifySearchService.class, on).create().startCommand(0, 1);
		assertEquals("Notify: on", text(d, R.id.btn_notify));
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("แมว");
		controller.pause().resume();
		assertNotNull(d.loadingDialog);
		run(300);
		assertEquals("TH→EN", text(d, R.id.btn_lang));
		assertTrue(text(d, R.id.txt_def).startsWith("แมว\nn.  cat"));
		assertNull(d.loadingDialog);
		// A second click sends a command that, run with start id 2, clears the service instance
		// and turns the button off.
		d.findViewById(R.id.btn_notify).performClick();
		Robolectric.buildService(NotifySearchService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 2);
		assertNull(NotifySearchService.instance);
		assertEquals("Notify: off", text(d, R.id.btn_notify));
	}

	@Test
	public void theTabletEntryStartsNotifySearchAndAnEmptyClipboardCrashesNothing() throws Exception {
		// The exported tablet entry starts NotifySearchService and then the screen. With nothing
		// on the clipboard, the screen opens with doNotifySearch false and no loading dialog.
		assertTrue(entry(GalaxyTabNotificationSearch.class).exported);
		Robolectric.buildActivity(GalaxyTabNotificationSearch.class).setup();
		Robolectric.buildService(NotifySearchService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		Dictionary d = start(shadowOf(app).getNextStartedActivity());
		assertNotNull(NotifySearchService.instance);
		assertFalse(d.doNotifySearch);
		assertNull(d.loadingDialog);
	}

	@Test
	public void bookmarksToggleAndLastAcrossStarts() {
		Dictionary d = start();
		search(d, "book");
		assertEquals("Bookmark", text(d, R.id.btn_bookmark));
		// Bookmarking shows "Bookmarked" in colour 0xFFC62828. After a restart the last word
		// "book" comes back bookmarked, another word shows the plain label, and a click on a
		// bookmarked word removes the bookmark.
		d.findViewById(R.id.btn_bookmark).performClick();
		assertEquals("Bookmarked", text(d, R.id.btn_bookmark));
		assertEquals(0xFFC62828, ((TextView) d.findViewById(R.id.btn_bookmark)).getCurrentTextColor());
		d = restart();
		assertTrue(text(d, R.id.txt_def).startsWith("book\n"));
		assertEquals("Bookmarked", text(d, R.id.btn_bookmark));
		search(d, "cat");
		assertEquals("Bookmark", text(d, R.id.btn_bookmark));
		search(d, "book");
		d.findViewById(R.id.btn_bookmark).performClick();
		assertEquals("Bookmark", text(d, R.id.btn_bookmark));
	}

	@Test
	public void theListButtonAndTheTutorialSwipesSwitchTheViewAndTheTutorialIsDoneOnce() {
		Dictionary d = start();
		View list = d.findViewById(R.id.list_words);
		View next = d.findViewById(R.id.btn_tutorial);
		// The list button hides and shows the list and relabels itself. The tutorial starts on the
		// swipe-left step. Its first step hides the list, the next two show it again and turn the
		// button to Done, and Done hides the tutorial even after a restart.
		d.findViewById(R.id.btn_show_hide).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("Show list", text(d, R.id.btn_show_hide));
		d.findViewById(R.id.btn_show_hide).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(next.isShown());
		assertEquals(app.getString(R.string.tutorial_swipe_left), text(d, R.id.tutorial_str));
		next.performClick();
		run(2000);
		assertEquals(View.GONE, list.getVisibility());
		next.performClick();
		next.performClick();
		run(2000);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Done", text(d, R.id.btn_tutorial));
		next.performClick();
		assertFalse(next.isShown());
		assertFalse(restart().findViewById(R.id.btn_tutorial).isShown());
	}

	@Test
	public void thePopupsSwitchClearAndInform() {
		Dictionary d = start();
		// Choosing row 1 of the dictionary popup closes it and switches to Thai–English. Row 0 of
		// the home popup clears the edit box and scrolls the list to the top. The info popup lists
		// the version and then each dictionary's word count, and choosing a row closes it.
		d.findViewById(R.id.btn_dict).performClick();
		assertTrue(d.qaDict.isShowing());
		((ListView) d.qaDict.getContentView()).performItemClick(null, 1, 0);
		run(50);
		assertNull(d.qaDict);
		assertEquals("Thai–English", text(d, R.id.btn_dict));
		search(d, "ดี");
		d.findViewById(R.id.btn_home).performClick();
		((ListView) d.qaHome.getContentView()).performItemClick(null, 0, 0);
		run(500);
		assertNull(d.qaHome);
		assertEquals("", d.editWord.getText().toString());
		assertEquals(0, ((ListView) d.findViewById(R.id.list_words)).getFirstVisiblePosition());
		d.findViewById(R.id.btn_info).performClick();
		ListView info = (ListView) d.qaInfo.getContentView();
		assertEquals("Thai Dictionary 1.0", info.getItemAtPosition(0));
		assertEquals("English–Thai: 38 words", info.getItemAtPosition(1));
		assertEquals("Thai–English: 32 words", info.getItemAtPosition(2));
		info.performItemClick(null, 2, 0);
		run(50);
		assertNull(d.qaInfo);
	}
}
