package com.alrono.dictionary.thfree;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.alrono.dictionary.db.Database;
import com.alrono.util.StringUtil;

import java.io.IOException;

/**
 * 
 * Provide NaciDict Dictionary query services
 * 
 */
public class DictionaryQuery extends DictionaryService {

	/**
	 * Only query commands are handled here; all others go to DictionaryService. The first query
	 * starts the database on a worker thread, which then calls doOnStartThreaded itself. Later
	 * queries call it directly, under KEY as the worker does.
	 */
	void handleCommand(Intent intent) {
		if (intent == null) {
			Log.e(LOGTAG, "handleCommand(Intent) Intent==null!");
			return;
		}
		Bundle b = intent.getExtras();
		if (b.getString("alrono.dict.service").equals(
				"alrono.dict.service.query")) {
			if (!serviceInited)
				doStartThreaded(b);
			else
				synchronized (KEY) {
					doOnStartThreaded(b);
				}
		} else
			super.handleCommand(intent);
	}

	protected void doOnStartThreaded(Bundle b) {
		// Uses the current dictionary by default. An explicit db extra overrides it and turns off
		// the cross-dictionary fallback.
		int db = Dictionary.dictdb.getCurDictID();
		if (!Dictionary.dictdb.inited())
			Dictionary.dictdb.init(getApplicationContext(), null);
		boolean freeDbSearch = true;

		// default to current active dictionary
		if (b.containsKey("alrono.dict.ctrl.db")) {
			db = b.getInt("alrono.dict.ctrl.db");
			freeDbSearch = false;
		}
		Dictionary.dictdb.setCurrentDict(db);

		if (b != null && b.containsKey("alrono.dict.ctrl")) {
			String str = b.getString("alrono.dict.ctrl");
			if (str != null) {
				if (str.equals("alrono.dict.ctrl.grammar_enable"))
					Dictionary.dictdb.getCurDict().setEnableAugmentedSearch(true);
				else if (str.equals("alrono.dict.ctrl.grammar_disable"))
					Dictionary.dictdb.getCurDict().setEnableAugmentedSearch(false);
			}
		}

		// A start command only selects the dictionary and grammar mode, and sends back no result.
		if (b.getString("alrono.dict.service").equals(
				"alrono.dict.service.start"))
			return;

		String word = b.getString("alrono.dict.service.query");
		int idx = Dictionary.dictdb.find(word);
		String result = Dictionary.dictdb.getEntry(idx);
		String encoding = null;
		int compression = -1;
		byte[] data = null;
		// Case and surrounding whitespace are ignored, e.g. " Apple" matches "apple".
		boolean exactMatch = word.toLowerCase().trim().equals(
				result.toLowerCase().trim());
		if (!exactMatch && freeDbSearch) {
			// Search other dictionaries for best match
			int match = -1;
			boolean isAscii = StringUtil.isAscii(word);
			boolean isEnglishWordSearch = isEnglishWordSearch(db);
			// An ASCII word in a non-English dictionary tries dictionary 0, and a non-ASCII word
			// in an English one tries dictionary 1. A match there counts as exact.
			if (!isEnglishWordSearch && isAscii) {
				int newDb = 0; // always ask for English result if possible
				try {
					match = Dictionary.dictdb.getDict(newDb).search(word);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (match >= 0) {
					encoding = Dictionary.dictdb.getDict(newDb).getEncoding();
					data = Dictionary.dictdb.getDict(newDb).getExplanationDataAtIdx(match);
					compression = Dictionary.dictdb.getDict(newDb).getCompressionMethod();
					exactMatch = true;
				}
			} else if (isEnglishWordSearch && !isAscii) {
				int newDb = 1; // always ask for non-English result if possible
				try {
					match = Dictionary.dictdb.getDict(newDb).search(word);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (match >= 0) {
					encoding = Dictionary.dictdb.getDict(newDb).getEncoding();
					data = Dictionary.dictdb.getDict(newDb).getExplanationDataAtIdx(match);
					compression = Dictionary.dictdb.getDict(newDb).getCompressionMethod();
					exactMatch = true;
				}
			}
		}

		// If no other dictionary matched, fall back to the nearest entry of the current
		// dictionary.
		if (data == null) {
			encoding = Dictionary.dictdb.getCurDict().getEncoding();
			data = Dictionary.dictdb.getCurDict().getExplanationDataAtIdx(idx);
			compression = Dictionary.dictdb.getCurDict().getCompressionMethod();
		}

		// The result goes back as a service start. Receivers decode the data bytes using the
		// encoding and compression values sent with it.
		Intent in = new Intent();
		in.setAction("com.alrono.dictionary.QUERY_RECEIVER");
		in.putExtra("alrono.dict.query.result_encoding", encoding);
		in.putExtra("alrono.dict.query.result_compression", compression);
		in.putExtra("alrono.dict.query.result_exactmatch", exactMatch);
		in.putExtra("alrono.dict.query.result", data);
		ResolveInfo receiver = getPackageManager().resolveService(in, 0);
		if (receiver == null) // no installed app receives the result
			return;
		in.setClassName(receiver.serviceInfo.packageName, receiver.serviceInfo.name);
		ComponentName cmpName = startService(in);
		Log.d("DictionaryQuery", cmpName.toShortString());
	}

	/**
	 * The categories whose words are English (English to English, English to the other language)
	 * count as English.
	 */
	private boolean isEnglishWordSearch(int db) {
		return db == Database.DB_CATEGORY_EN_EN || db == Database.DB_CATEGORY_EN_CH;
	}

}
