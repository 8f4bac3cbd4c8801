/*
 * Joins the Wi-Fi network described by a WIFI code and tells the user by toast whether the request
 * went through. handleAction reads the SSID, hidden flag, encryption type and password from the
 * parsed result and decides whether the network is secured. It then takes one of two WifiManager
 * paths by API level, and both set the same added flag that picks the toast text.
 */
package app.result;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.tiny.rock.scanner.R;

import java.util.Collections;

/**
 * A Wi-Fi network: joins it through WifiManager, as a network suggestion from Android 10 on and
 * as a configured network before.
 */
public final class WifiResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public WifiResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    @Override
    public void handleAction(Fragment host) {
        WifiParsedResult wifi = (WifiParsedResult) getParsedResult();
        Context context = host.requireContext();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The type is upper-cased so "nopass", "NoPass" and "NOPASS" compare alike; a missing type
        // becomes the empty string rather than null.
        String type = wifi.getNetworkEncryption() == null ? "" : wifi.getNetworkEncryption().toUpperCase();
        String password = wifi.getPassword();
        // A network counts as secured only with a non-empty password and a type other than NOPASS,
        // so a code with type WPA and an empty password is joined as open.
        boolean secured = password != null && !password.isEmpty() && !type.equals("NOPASS");
        boolean added;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                    .setSsid(wifi.getSsid()).setIsHiddenSsid(wifi.isHidden());
            // Unsecured networks get no passphrase, so the suggestion describes an open network.
            if (secured) {
                builder.setWpa2Passphrase(password);
            }
            // Success means the system accepted the suggestion, not that the device has connected
            // yet.
            added = wifiManager.addNetworkSuggestions(Collections.singletonList(builder.build()))
                    == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
        } else {
            wifiManager.setWifiEnabled(true);
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects a plain-text SSID, WEP key or pre-shared key inside double
            // quotes, so MyNet is stored as "MyNet".
            config.SSID = '"' + wifi.getSsid() + '"';
            config.hiddenSSID = wifi.isHidden();
            if (!secured) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (type.equals("WEP")) {
                config.wepKeys[0] = '"' + password + '"';
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            } else {
                config.preSharedKey = '"' + password + '"';
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            int networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 on failure, so a negative id skips enableNetwork; passing true
            // disables the other configured networks so this one is tried.
            added = networkId >= 0 && wifiManager.enableNetwork(networkId, true);
        }
        Toast.makeText(context, added ? R.string.scan_result_wifi_connecting : R.string.scan_result_wifi_failed,
                Toast.LENGTH_SHORT).show();
    }
}
