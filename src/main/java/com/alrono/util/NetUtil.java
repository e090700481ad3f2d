/*
 * Static helpers for Wi-Fi and connectivity. They classify a scan result's security from its
 * capabilities text, and create or update a saved Wi-Fi configuration for it, returning its
 * network id. connectToWifi takes such an id and switches to that network. The helpers also report
 * whether the active network, or one of a given type, is connected. Each call looks up the system
 * WifiManager or ConnectivityManager from the passed Context.
 */
package com.alrono.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.List;

public class NetUtil {
	public static final int CON_TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
	public static final int CON_TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
	public static final String PSK = "PSK";
	public static final String WEP = "WEP";
	public static final String EAP = "EAP";
	public static final String OPEN = "Open";
	/**
	 * Modes are tried from the end of the array, so EAP wins over PSK and PSK over WEP, e.g.
	 * "[WPA2-PSK-CCMP][ESS]" gives PSK. The returned constant is the identical object that
	 * setupWifiConfig compares with ==.
	 */
	public static String getScanResultSecurity(ScanResult scanResult) {
		final String cap = scanResult.capabilities;
	    final String[] modes = { WEP, PSK, EAP };
	    for (int i = modes.length - 1; i >= 0; i--) {
	        if (cap.contains(modes[i])) {
	            return modes[i];
	        }
	    }
	    return OPEN;
	}
	public static int setupWifiConfig(Context context, ScanResult scanResult, final String password, boolean saveConfig) {
            ////////// Setup WiFi Configuration
            WifiConfiguration conf = new WifiConfiguration();
            int networkId = -1;
            // The SSID and text keys are wrapped in double quotes, the form WifiConfiguration uses
            // for ASCII strings.
            conf.SSID = "\"" + scanResult.SSID + "\"";

            final String securityMode = getScanResultSecurity(scanResult);
            if (securityMode == PSK) {
                conf.preSharedKey = "\"" + password + "\"";
            } else if (securityMode == WEP) {
                conf.wepKeys[0] = "\"" + password + "\"";
                conf.wepTxKeyIndex = 0;
                // WEP uses no key management with the WEP40 group cipher and key slot 0.
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            } else if (securityMode == EAP) {
                // EAP networks are rejected before any WifiManager call is made.
                throw new UnsupportedOperationException();
            } else {// open
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean hasExisted = false;
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs == null) // Wi-Fi is off: no saved network can be read
                existingConfigs = Collections.emptyList();
            // The first saved network with the same quoted SSID gets the new key, is updated and
            // connected at once, and saveConfig is forced off.
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + scanResult.SSID + "\"")) {
                    networkId = existingConfig.networkId;
                    // found AP we saved before
                    if (securityMode == PSK) {
                        existingConfig.preSharedKey = conf.preSharedKey;
                    } else if (securityMode == WEP) {
                        existingConfig.wepKeys[0] = conf.wepKeys[0];
                        existingConfig.wepTxKeyIndex = 0;
                        existingConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        existingConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    } else if (securityMode == EAP) {
                        throw new UnsupportedOperationException();
                    } else {// open
                        existingConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    }
                    // is already saved - update
                    wifiManager.updateNetwork(existingConfig);
                    wifiManager.disconnect();
                    // Passing true disables all other saved networks, so this one is chosen on
                    // reconnect.
                    wifiManager.enableNetwork(existingConfig.networkId, true);
                    wifiManager.reconnect();
                    hasExisted = true;
                    saveConfig = false;
                    break;
                }
            }
            if (!hasExisted) {
                // A new network is only added, not enabled; the caller connects with connectToWifi
                // using the returned id, which is -1 when adding fails.
                networkId = wifiManager.addNetwork(conf);
            }

            // Persists the configured networks only when a new network was added and the caller
            // asked for saving.
            if (saveConfig) {
                wifiManager.saveConfiguration();
            }

            return networkId;
	}
    /**
     * Does nothing unless networkId is among the saved networks; otherwise it disconnects, enables
     * that network alone and reconnects.
     */
    public static void connectToWifi(Context context, final int networkId) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) // Wi-Fi is off
            return;
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.networkId != networkId) continue;
            wifiManager.disconnect();
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
            break;
        }
    }
    /**
     * False when there is no active network or its state is anything other than CONNECTED.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connManager.getActiveNetworkInfo();
        return (netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED);
    }
    /**
     * conType is a ConnectivityManager type such as CON_TYPE_WIFI; that network must itself be
     * CONNECTED, whether or not it is the active one.
     */
    public static boolean isConnected(Context context, int conType) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connManager.getNetworkInfo(conType);
        return (netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED);
    }
}
