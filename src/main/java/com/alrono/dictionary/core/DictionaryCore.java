package com.alrono.dictionary.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrono.dictionary.db.Database;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One dictionary. Its index holds one headword a line, lower case and sorted in String order;
 * line N of its data is the explanation of headword N: entries separated by ';', each a text
 * and its translation separated by '='. Both are UTF-8.
 */
public class DictionaryCore {
	public static final String ENCODING = "UTF-8";
	public static final int COMPRESSION_NONE = 0;

	// The record managers (bookmarks), one per database name, shared by every instance.
	private static final HashMap<String, SharedPreferences> recordManagers = new HashMap<String, SharedPreferences>();

	private Database db;
	private String[] words;
	private String[] data;
	private EnglishGrammaMatch augmentedSearch;
	private boolean augmentedSearchEnabled;

	/**
	 * Reads the index and data, through a buffered stream when buffered is set. False when they
	 * cannot be read or their line counts differ.
	 */
	public boolean init(Context c, Database db, boolean buffered) {
		this.db = db;
		try {
			words = readLines(Database.TYPE_IDX, buffered);
			data = readLines(Database.TYPE_DATA, buffered);
		} catch (IOException e) {
			Log.e("DictionaryCore", "init " + db.getDbName() + ": " + e);
			return false;
		}
		return words.length == data.length;
	}

	private String[] readLines(int type, boolean buffered) throws IOException {
		DataInputStream in = buffered ? db.openBufferedDataInput(type) : db.openDataInput(type);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toString(ENCODING).split("\n");
		} finally {
			in.close();
			db.closeInput(type);
		}
	}

	public Database getDatabase() {
		return db;
	}

	public int getNumWords() {
		return words.length;
	}

	public String getWordAtIdx(int idx) throws IOException {
		return words[idx];
	}

	public int search(String key) throws IOException {
		return search(key, true);
	}

	/**
	 * The index of the key, else (with augmented search on) of its first base form found; then
	 * -1 when exact, else the index of the nearest headword after the key (the last one at most).
	 */
	public int search(String key, boolean exact) throws IOException {
		String k = key.trim().toLowerCase();
		int idx = Arrays.binarySearch(words, k);
		if (idx >= 0)
			return idx;
		if (augmentedSearchEnabled && augmentedSearch != null) {
			for (String base : augmentedSearch.getBaseForms(k)) {
				int i = Arrays.binarySearch(words, base);
				if (i >= 0)
					return i;
			}
		}
		return exact ? -1 : Math.min(-idx - 1, words.length - 1);
	}

	public Explanation getExplanationAtModifiedIdx(int idx) throws IOException {
		Explanation exp = new Explanation(words[idx]);
		String[] parts = data[idx].split(";");
		ExplanationEntry[] entries = new ExplanationEntry[parts.length];
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			entries[i] = eq < 0 ? new ExplanationEntry(parts[i], "")
					: new ExplanationEntry(parts[i].substring(0, eq), parts[i].substring(eq + 1));
		}
		exp.setExplanationEntry(entries);
		return exp;
	}

	/**
	 * The entry's data line as stored, to be decoded with getEncoding and getCompressionMethod.
	 */
	public byte[] getExplanationDataAtIdx(int idx) {
		try {
			return data[idx].getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getEncoding() {
		return ENCODING;
	}

	public int getCompressionMethod() {
		return COMPRESSION_NONE;
	}

	public void setAugmentedSearch(EnglishGrammaMatch match) {
		augmentedSearch = match;
	}

	public void setEnableAugmentedSearch(boolean enabled) {
		augmentedSearchEnabled = enabled;
	}

	public void close() {
		words = new String[0];
		data = new String[0];
	}

	public static void clear() {
		synchronized (recordManagers) {
			recordManagers.clear();
		}
	}

	public boolean recordManagersInited() {
		synchronized (recordManagers) {
			return recordManagers.containsKey(db.getDbName());
		}
	}

	public void initRecordManagersIfNeeded(Context c) {
		synchronized (recordManagers) {
			if (!recordManagersInited())
				recordManagers.put(db.getDbName(),
						c.getSharedPreferences("bookmarks_" + db.getDbName(), Context.MODE_PRIVATE));
		}
	}

	public boolean isBookmarked(String word) {
		return recordManagers.get(db.getDbName()).contains(word);
	}

	public void setBookmark(String word, boolean on) {
		SharedPreferences.Editor edit = recordManagers.get(db.getDbName()).edit();
		(on ? edit.putBoolean(word, true) : edit.remove(word)).commit();
	}
}
