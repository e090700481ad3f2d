package com.alrono.dictionary.thfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alrono.util.StringUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: runs the app in Robolectric, its host here, with the stand-in of stubs/,
 * looks up each word of -Dwords as a user does and prints the screen; then starts it again, when
 * the prompt fed by the stand-in's data shows.
 * mvn -q test -Dtest=DictionaryStart -Dwords=book,running,แมว
 */
public class DictionaryStart extends AppTestBase {
	@Test
	public void run() throws Exception {
		Dictionary dict = start();
		run(2000);
		for (String word : System.getProperty("words", "book").split(",")) {
			if (StringUtil.isAscii(word) != (Dictionary.dictdb.getCurDictID() == 0))
				dict.findViewById(R.id.btn_lang).performClick();
			dict.editWord.setText(word);
			run(500);
			dict.editWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			run(500);
			waitFor(() -> !dict.findViewById(R.id.def_loading).isShown());
			ListView list = (ListView) dict.findViewById(R.id.list_words);
			StringBuilder candidates = new StringBuilder();
			int first = list.getFirstVisiblePosition();
			for (int i = Math.max(0, first - 2); i < list.getCount() && i <= first + 2; i++)
				candidates.append(list.getItemAtPosition(i)).append("  ");
			System.out.println("== " + word + " [" + text(dict, R.id.btn_lang) + "]\ncandidates: " + candidates
					+ "\n" + text(dict, R.id.txt_def) + "\n");
		}
		System.out.println("ad placeholder shown: " + dict.findViewById(R.id.adlayout).isShown());
		restart();
		run(2000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("second start, prompt: " + (prompt == null ? "none"
				: shadowOf(prompt).getTitle() + " / " + shadowOf(prompt).getMessage()));
	}

}
