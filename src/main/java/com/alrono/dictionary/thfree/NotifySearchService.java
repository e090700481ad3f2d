/*
 * Records whether notify search is on through the static instance and serviceRunning fields,
 * driven by the SERVICE_NOTIFY extra of start commands. A NOTIFY_START command, or a restart with
 * a null intent, records this instance while none is set. Once an instance is set, only
 * NOTIFY_STOP has an effect, stopping the service and clearing instance. With no instance set,
 * missing extras or an unknown value stop it.
 */
package com.alrono.dictionary.thfree;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 
 * Monitors for search text in the clipboard.
 * 
 */

public class NotifySearchService extends Service {

	public static NotifySearchService instance = null;
	/**
	 * Set true whenever the instance is recorded.
	 */
	static boolean serviceRunning = false;
	private static final boolean DEBUG = false;

	public static final String LOGTAG = "Alrono";
	public static final String SERVICE_NOTIFY = "alrono.dict.searchNotify";
	public static final String NOTIFY_START = "alrono.dict.searchNotify.start";
	public static final String NOTIFY_STOP = "alrono.dict.searchNotify.stop";

	public class LocalBinder extends Binder {
		NotifySearchService getService() {
			return NotifySearchService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent i, int startId) {
		super.onStart(i, startId);
		String service;
		// An instance is already recorded, so only a stop request is acted on.
		if (instance != null) {
			Bundle b = i.getExtras();
			if (b == null) {
				// error, stop service
				this.stopSelf();
			} else {
				service = b.getString(SERVICE_NOTIFY);
				if (service != null) {
					if (service.equals(NOTIFY_STOP)) {
						stopSelf();
						// Clearing instance lets a later NOTIFY_START record a fresh instance.
						instance = null;
					}
				}
			}
		} else {
			if (i == null) {
				// Recreated, last killed by the system
				serviceRunning = true;
				instance = this;
			} else {
				Bundle b = i.getExtras();
				if (b == null) {
					// error, stop service
					this.stopSelf();
				} else {
					service = b.getString(SERVICE_NOTIFY);
					if (service == null)
						this.stopSelf();
					else if (service.equals(NOTIFY_START)) {
						serviceRunning = true;
						instance = this;
					} else {
						// Any value other than NOTIFY_START stops the service, leaving instance
						// null.
						stopSelf();
						instance = null;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
