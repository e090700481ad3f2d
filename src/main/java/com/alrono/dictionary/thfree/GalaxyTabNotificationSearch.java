/*
 * Starts NotifySearchService with NOTIFY_START, which records its instance and running flag, then
 * opens the Dictionary activity and finishes itself.
 */
package com.alrono.dictionary.thfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GalaxyTabNotificationSearch extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, NotifySearchService.class);
		i.putExtra(NotifySearchService.SERVICE_NOTIFY,
				NotifySearchService.NOTIFY_START);
		startService(i);
		Intent dictIntent = new Intent(this, Dictionary.class);
		startActivity(dictIntent);
		finish();
	}
	
}
