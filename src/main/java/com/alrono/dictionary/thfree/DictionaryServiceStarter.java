/*
 * Sends the start command to DictionaryService and finishes at once, so opening it triggers the
 * service's start handling without keeping a screen.
 */
package com.alrono.dictionary.thfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * The activity used to start the dictionary service.
 * 
 */
public class DictionaryServiceStarter extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, DictionaryService.class);
		i.setAction("com.alrono.dictionary.DICTIONARY_SERVICE");
		i.putExtra("alrono.dict.service",
				"alrono.dict.service.start");
		startService(i);
		finish();
	}

}
