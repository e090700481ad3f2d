/*
 * Sends the start command to DictionaryQuery, which passes it on to DictionaryService to load the
 * database on a worker thread, then finishes without a layout.
 */
package com.alrono.dictionary.thfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * The activity used to start the dictionary query service.
 * 
 */
public class DictionaryQueryStarter extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, DictionaryQuery.class);
		i.setAction("com.alrono.dictionary.DICTIONARY_QUERY");
		i.putExtra("alrono.dict.service",
				"alrono.dict.service.start");
		startService(i);
		finish();
	}

}
