/*
 * Checks what the app does with the data server's answer. A second start shows a recommendation,
 * or an update prompt when the recommended app is installed, and the first_time and time
 * preferences in "serial" decide whether it comes back. It also covers the rating prompt's
 * negative button and ad-removal purchases, which are refused online and offline or already
 * recorded in PurchaseDatabase. Finally it checks NetUtil's Wi-Fi setup through ShadowWifiManager,
 * with an extra shadow that reports no saved networks while Wi-Fi is off.
 */
package com.alrono.dictionary.thfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.alrono.auxiliary.Auxiliary;
import com.alrono.auxiliary.DataUpdator;
import com.alrono.util.NetUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The prompts fed by the data server's stand-in, the purchase of ad removal, and NetUtil's Wi-Fi.
 */
public class PromptsAndPurchaseTest extends AppTestBase {
	/**
	 * Preference file holding the update and recommendation keys read by these tests.
	 */
	private SharedPreferences serial() {
		return app.getSharedPreferences("serial", Context.MODE_PRIVATE);
	}

	private void offline() {
		// A null active network makes the connectivity check report offline, which
		// NetUtil.isConnected and the purchase button both react to.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The prompt of a second start, once the first start has fetched the data. */
	private AlertDialog secondStartPrompt() throws Exception {
		start();
		// The restart waits for both the saved update key and the cached image, so the second
		// start has the fetched data to prompt with.
		assertTrue(waitFor(() -> serial().contains("com.alrono.auxiliary.update_data")
				&& new File(app.getCacheDir(), "aux_wordgame.png").exists()));
		restart();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aSecondStartRecommendsTheAppOfTheServersData() throws Exception {
		AlertDialog prompt = secondStartPrompt();
		assertEquals("Thai Word Game", shadowOf(prompt).getTitle());
		assertEquals("Learn Thai words while you play.", shadowOf(prompt).getMessage());
		// The positive button opens the market page of the recommended package and sets
		// recommendation_first_time to false.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		assertEquals("market://details?id=com.alrono.dictionary.wordgame",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(serial().getBoolean("com.alrono.auxiliary.recommendation_first_time", true));
	}

	@Test
	public void theSameRecommendationFetchedAgainStaysDismissed() throws Exception {
		start();
		assertTrue(waitFor(() -> new File(app.getCacheDir(), "aux_wordgame.png").exists()));
		// Marks the recommendation as seen, with time 0. After the restart fetches it again, the
		// time is set above 0 but first_time stays false.
		serial().edit().putBoolean("com.alrono.auxiliary.recommendation_first_time", false)
				.putLong("com.alrono.auxiliary.recommendation_time", 0).commit();
		restart();
		assertTrue(waitFor(() -> serial().getLong("com.alrono.auxiliary.recommendation_time", 0) > 0));
		assertFalse(serial().getBoolean("com.alrono.auxiliary.recommendation_first_time", true));
	}

	@Test
	public void aMalformedDataAddressFailsOnce() throws Exception {
		AtomicInteger failures = new AtomicInteger();
		// An address that can't be parsed reports RESULT_FAIL. The extra run(200) after the first
		// failure checks that it is reported exactly once.
		new DataUpdator(0, "no address").updateData((op, result, data) -> {
			if (result == DataUpdator.ResultListener.RESULT_FAIL)
				failures.incrementAndGet();
		});
		assertTrue(waitFor(() -> failures.get() > 0));
		run(200);
		assertEquals(1, failures.get());
	}

	@Test
	public void theUpdatePromptShowsWhenTheRecommendedAppIsInstalled() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.alrono.dictionary.wordgame";
		// With the recommended package installed, the second start shows the update title and
		// message instead of the recommendation.
		shadowOf(app.getPackageManager()).installPackage(installed);
		AlertDialog prompt = secondStartPrompt();
		assertEquals("A new version is out", shadowOf(prompt).getTitle());
		assertEquals("A new version adds more words.", shadowOf(prompt).getMessage());
	}

	@Test
	public void theRatingPromptsNeverButtonKeepsItAway() {
		offline();
		Dictionary d = start();
		d.showDialog(Auxiliary.DIALOG_RATING);
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app", shadowOf(rating).getTitle());
		// After the negative button, a hundred new Auxiliary objects all report hasNotRated false,
		// so the choice is read back each time.
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(50);
		for (int i = 0; i < 100; i++)
			assertFalse(new Auxiliary(d, false).hasNotRated());
	}

	@Test
	public void aPurchaseAttemptIsRefusedAndTheAdsStay() {
		Dictionary d = start();
		// Online, the purchase attempt reports billing not supported; offline, it reports no
		// connection. In both cases the ad layout stays shown.
		d.findViewById(R.id.btn_remove_ads).performClick();
		assertEquals(app.getString(R.string.billing_not_supported),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		offline();
		d.findViewById(R.id.btn_remove_ads).performClick();
		assertEquals(app.getString(R.string.cannot_connect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(d.findViewById(R.id.adlayout).isShown());
	}

	@Test
	public void aPurchaseRecordedByTheTestRemovesTheAds() {
		// Recording SKU_REMOVE_ADS in PurchaseDatabase before the start is enough to hide the ad
		// layout.
		PurchaseDatabase bought = new PurchaseDatabase(app);
		bought.insert(Dictionary.SKU_REMOVE_ADS);
		bought.close();
		assertEquals(View.GONE, start().findViewById(R.id.adlayout).getVisibility());
	}

	private static ScanResult scan(String ssid, String capabilities) {
		// Builds a scan result with a fixed BSSID, level -50 and frequency 2412. Only the SSID and
		// capabilities vary, and the capabilities string picks the security type.
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, -50, 2412);
	}

	private static WifiConfiguration saved(WifiManager wifi, String ssid) {
		// Saved SSIDs are stored in double quotes, so the match adds them around the plain name;
		// returns null when the network is not saved.
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\""))
				return c;
		return null;
	}

	@Test
	public void wifiSetUpOfOpenWepAndPskNetworksAndRefusalOfEap() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Open, WEP and PSK networks get NONE key management, a quoted WEP key in slot 0 and a
		// quoted pre-shared key respectively. setupWifiConfig returns the network id.
		NetUtil.setupWifiConfig(app, scan("cafe", "[ESS]"), null, true);
		int wep = NetUtil.setupWifiConfig(app, scan("old", "[WEP][ESS]"), "key", true);
		int psk = NetUtil.setupWifiConfig(app, scan("home", "[WPA2-PSK-CCMP][ESS]"), "secret", true);
		assertTrue(saved(wifi, "cafe").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"key\"", saved(wifi, "old").wepKeys[0]);
		assertEquals("\"secret\"", saved(wifi, "home").preSharedKey);
		// a saved network is updated and connected, not added again
		assertEquals(psk, NetUtil.setupWifiConfig(app, scan("home", "[WPA2-PSK-CCMP][ESS]"), "new", true));
		assertEquals("\"new\"", saved(wifi, "home").preSharedKey);
		assertEquals(3, wifi.getConfiguredNetworks().size());
		// connectToWifi enables the given id, as the shadow's last enabled network shows.
		NetUtil.connectToWifi(app, wep);
		assertEquals(wep, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
		try {
			// EAP capabilities are refused with UnsupportedOperationException.
			NetUtil.setupWifiConfig(app, scan("office", "[WPA2-EAP-CCMP][ESS]"), "x", true);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		assertTrue(NetUtil.isConnected(app));
		// isConnected follows the active network, so it turns false once it is cleared.
		offline();
		assertFalse(NetUtil.isConnected(app));
	}

	/** WifiManager as Android answers while Wi-Fi is off: no saved networks to read. */
	@Implements(WifiManager.class)
	public static class ShadowWifiOff extends ShadowWifiManager {
		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			// While Wi-Fi is disabled this returns null, so callers see no saved networks; while
			// enabled it returns the parent's list.
			return isWifiEnabled() ? super.getConfiguredNetworks() : null;
		}
	}

	@Test
	@Config(shadows = ShadowWifiOff.class)
	public void wifiCallsWhileWifiIsOffConnectNothing() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off, setup and connect run without an exception and enable no network.
		int id = NetUtil.setupWifiConfig(app, scan("cafe", "[ESS]"), null, true);
		NetUtil.connectToWifi(app, id);
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
	}
}
