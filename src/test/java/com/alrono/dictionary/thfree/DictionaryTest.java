/*
 * Uses the Dictionary screen as a user would: typed searches in English and, after the language
 * button, in Thai. It also checks candidate-list movement and taps, empty and unknown input
 * falling back to a nearest headword, and the dictionary and word coming back on the next start.
 */
package com.alrono.dictionary.thfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class DictionaryTest extends AppTestBase {
	@Test
	public void looksUpTypedWordsInBothDirections() {
		Dictionary d = start();
		assertNull(d.loadingDialog);
		search(d, "book");
		assertTrue(text(d, R.id.txt_def).startsWith("book\nn.  หนังสือ\nv.  จอง"));
		search(d, "running");
		// Typing "running" shows the entry "run", so the grammar mapping also applies to typed
		// words.
		assertTrue(text(d, R.id.txt_def).startsWith("run\nv.  วิ่ง"));
		d.findViewById(R.id.btn_lang).performClick();
		assertEquals("TH→EN", text(d, R.id.btn_lang));
		search(d, "แมว");
		assertTrue(text(d, R.id.txt_def).startsWith("แมว\nn.  cat"));
	}

	@Test
	public void typingMovesTheListAndTappingACandidateShowsIt() {
		Dictionary d = start();
		d.editWord.setText("ele");
		run(500);
		ListView list = (ListView) d.findViewById(R.id.list_words);
		int first = list.getFirstVisiblePosition();
		assertEquals("elephant", list.getItemAtPosition(first));
		// Tapping the row after "elephant" shows "family" and also copies it into the edit box.
		list.performItemClick(null, first + 1, 0);
		run(100);
		assertTrue(text(d, R.id.txt_def).startsWith("family\n"));
		assertEquals("family", d.editWord.getText().toString());
	}

	@Test
	public void emptyAndUnknownSearchesShowTheNearestHeadword() {
		Dictionary d = start();
		// An empty search shows "apple" and "zzz" shows "write", the nearest entries in this data.
		search(d, "");
		assertTrue(text(d, R.id.txt_def).startsWith("apple\n"));
		search(d, "zzz");
		assertTrue(text(d, R.id.txt_def).startsWith("write\n"));
	}

	@Test
	public void lastDictionaryAndWordComeBackOnTheNextStart() {
		Dictionary d = start();
		d.findViewById(R.id.btn_lang).performClick();
		search(d, "น้ำ");
		d = restart();
		assertEquals("TH→EN", text(d, R.id.btn_lang));
		assertTrue(text(d, R.id.txt_def).startsWith("น้ำ\nn.  water"));
	}
}
