// Stand-in for the WiiMu smart-link SDK's connector (caller SmartJOJOEasylinkConnectorImp, which
// runs startConnection on its own thread and later calls the remove* methods and stopConnection).
// Instead of broadcasting the Wi-Fi credentials, it hands them to the toy stand-in named by the
// Java system property "jojo.toy.host" (host[:port]): an HTTP POST of {"ssid","password","data"}
// (JSON) to http://<jojo.toy.host>/easylink-setup, repeated each second while the connection runs.
// The caller gives only the password: the SSID is the network the phone is on now (WifiManager;
// "" when unknown) and data is "" (no extra data). Without the property nothing is sent.
// startConnection blocks until stopConnection is called or its thread is interrupted; once
// stopped, the connector stays stopped.
package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.broadcom.cooee.Cooee;

public class EasylinkConnector {
    private static final long RESEND_MS = 1000;

    private final Context context;
    private ProductType productType;
    private boolean stopped;
    private volatile boolean sending = true;

    public EasylinkConnector(Context context) {
        this.context = context;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void startConnection(String password) {
        String ssid = currentSsid();
        Log.d("EasylinkConnector", "start " + productType + " on \"" + ssid + "\"");
        while (true) {
            synchronized (this) {
                if (stopped || Thread.currentThread().isInterrupted()) {
                    return;
                }
            }
            String host = System.getProperty("jojo.toy.host");
            if (sending && host != null && !host.isEmpty()) {
                Cooee.post(host, ssid, password, "", 0);
            }
            synchronized (this) {
                if (stopped) {
                    return;
                }
                try {
                    wait(RESEND_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** No matcher runs in the stand-in: nothing to remove. */
    public void removeMatcher() {
    }

    /** No stop handler runs in the stand-in: nothing to remove. */
    public void removeStopHandler() {
    }

    /** No more credentials are sent (startConnection keeps blocking until stopped). */
    public void removeSender() {
        sending = false;
    }

    public synchronized void stopConnection() {
        stopped = true;
        notifyAll();
    }

    private String currentSsid() {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
