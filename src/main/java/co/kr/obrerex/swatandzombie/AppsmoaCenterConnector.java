/*
 * Sends login, logout and play-log reports to one server as HTTP GET requests, with each report's
 * values in the query string. The caller sets the public user and device fields first. Every
 * report method goes through send, which builds the address, waits for the response code and logs
 * either the code or the failure, so nothing is returned or thrown to the caller.
 */
package co.kr.obrerex.swatandzombie;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the player's logins, logouts and play logs to the Appsmoa Center server, whose address
 * is the string resource amc_server_url. Each call is one request that completes before it returns.
 */
public class AppsmoaCenterConnector {
    private static final String TAG = "AppsmoaCenterConnector";
    private static final int TIMEOUT_MS = 3000;

    public String m_UserID;
    public String m_Device_OS;
    public String m_Device_Model;
    public String m_Device_Country;
    public String m_Device_Lang;
    private final String m_ServerUrl;

    public AppsmoaCenterConnector(Context context) {
        // Read once, so the address is fixed for this object's life; send appends the call's name
        // to it with no separator, so it must end where a call name belongs (the test expects
        // paths such as /serverLogin).
        m_ServerUrl = context.getString(R.string.amc_server_url);
    }

    public void serverLogin() {
        send("serverLogin", "UserID", m_UserID, "Device_OS", m_Device_OS, "Device_Model", m_Device_Model,
                "Device_Country", m_Device_Country, "Device_Lang", m_Device_Lang);
    }

    public void serverLogout() {
        send("serverLogout", "UserID", m_UserID);
    }

    public void serverPlayLog(int MODE, int LEVEL, int PLAYTIME, int SCORE, String STATE, String INFO) {
        // Ints become decimal text, so a SCORE of 400 is sent as SCORE=400.
        send("serverPlayLog", "UserID", m_UserID, "MODE", "" + MODE, "LEVEL", "" + LEVEL,
                "PLAYTIME", "" + PLAYTIME, "SCORE", "" + SCORE, "STATE", STATE, "INFO", INFO);
    }

    public void serverPlayLog_Setting(int MODE, int LEVEL, int PLAYTIME, int SCORE, String STATE, String INFO) {
        serverPlayLog(MODE, LEVEL, PLAYTIME, SCORE, STATE, INFO);
    }

    // Sends the name/value pairs to the server address plus the call's name; a failure is logged.
    private void send(String call, String... params) {
        StringBuilder url = new StringBuilder(m_ServerUrl).append(call);
        try {
            // Params must come as name/value pairs, because an odd count reads past the end. A
            // null value is sent as the text "null", which is what String.valueOf gives.
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // getResponseCode is what actually sends the request and waits for it, up to the
                // 3000 ms connect and read timeouts; disconnect runs even if it throws.
                Log.i(TAG, call + " answered " + connection.getResponseCode());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A bad address or encoding also lands here, since both are IOExceptions; the report
            // is dropped and not retried.
            Log.w(TAG, call + " failed: " + e);
        }
    }
}
