// Stand-in for Broadcom's Cooee Wi-Fi setup library (caller WIFIJOJOEasylinkConnectorImp, which
// calls send over and over on its own thread). Instead of broadcasting packets for the toy, it
// hands what it is given to the toy stand-in named by the Java system property "jojo.toy.host"
// (host[:port]): each send is one HTTP POST of {"ssid","password","data"} (JSON) to
// http://<jojo.toy.host>/easylink-setup. The caller packs the password and its own data
// ("akID=<time>") into one string joined by the byte 0x0E; send splits it there (no 0x0E: all
// of it is the password, data ""). Without the property nothing is sent. Each send then waits
// the packet interval, as a round of packets would take. localIp, the phone's address that the
// packets carry, is passed on as "phone" (dotted; left out when 0).
package com.broadcom.cooee;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Cooee {
    private static volatile int packetIntervalMs;

    private Cooee() {
    }

    public static void SetPacketInterval(int ms) {
        packetIntervalMs = ms;
    }

    public static void send(String ssid, String data, int localIp) {
        String host = System.getProperty("jojo.toy.host");
        if (host != null && !host.isEmpty()) {
            String password = data;
            String userData = "";
            int sep = data == null ? -1 : data.indexOf('\u000e');
            if (sep >= 0) {
                password = data.substring(0, sep);
                userData = data.substring(sep + 1);
            }
            post(host, ssid, password, userData, localIp);
        }
        if (packetIntervalMs > 0) {
            try {
                Thread.sleep(packetIntervalMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Also used by the EasylinkConnector stand-in: both hand the toy stand-in the same setup. */
    public static void post(String host, String ssid, String password, String data, int localIp) {
        HttpURLConnection conn = null;
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", ssid == null ? "" : ssid);
            json.put("password", password == null ? "" : password);
            json.put("data", data == null ? "" : data);
            if (localIp != 0) {
                json.put("phone", (localIp & 0xFF) + "." + (localIp >> 8 & 0xFF) + "." + (localIp >> 16 & 0xFF) + "." + (localIp >> 24 & 0xFF));
            }
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL("http://" + host + "/easylink-setup").openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(2000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            conn.getResponseCode();
        } catch (IOException | JSONException e) {
            Log.w("Cooee", "setup not delivered: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
