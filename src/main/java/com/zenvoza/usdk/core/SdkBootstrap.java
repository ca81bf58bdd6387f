package com.zenvoza.usdk.core;

import com.zenvoza.usdk.util.ResourceReader;
import com.zenvoza.usdk.util.SdkLogger;
import com.zenvoza.usdk.util.SdkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Where the SDK's server is, and how it is asked.
 */
public class SdkBootstrap {

    /**
     * Null until init runs. Before that, post builds the URL "null" plus the path and fails.
     */
    private static String serverUrl;

    /** Reads the server's address (meta-data cgx_server_url) from the app's manifest. */
    public static void init() {
        // Bundle.getString gives null when the key is missing.
        serverUrl = SdkUtils.getMetaData(SDKCore.getAppContext()).getString("cgx_server_url");
        SdkLogger.log("--serverUrl=" + serverUrl);
    }

    /** POSTs the fields as a form to the server's path and reads its JSON answer. */
    public static JSONObject post(String path, Map<String, Object> fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Field order follows the map's iteration order, which Hashtable leaves unspecified.
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // String.valueOf turns a null value into "null". Example: appid 7 is sent as appid=7.
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or above makes getInputStream throw, so error bodies are never
            // parsed.
            return new JSONObject(ResourceReader.readText(conn.getInputStream()));
        } finally {
            conn.disconnect();
        }
    }
}
