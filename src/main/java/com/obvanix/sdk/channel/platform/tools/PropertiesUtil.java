package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the PD SDK settings from the asset pdsdk.properties (loaded once).
 */
public class PropertiesUtil {
    private static final String COMM_PROPERTIES = "pdsdk.properties";
    private static Properties commPro;

    /**
     * The value of key, or "" when the asset or the key is missing.
     */
    public static String getCommPro(Context context, String key) {
        if (commPro == null) {
            Properties p = new Properties();
            try (InputStream in = context.getAssets().open(COMM_PROPERTIES)) {
                p.load(in);
            } catch (IOException e) {
                PDLog.e(e);
            }
            commPro = p;
        }
        return commPro.getProperty(key, "").trim();
    }
}
