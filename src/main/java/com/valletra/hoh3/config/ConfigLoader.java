package com.valletra.hoh3.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Loads a JSON configuration file from the assets. Top-level keys hold for every configuration;
 * the object under the chosen configuration's name overrides them.
 */
public class ConfigLoader {

	private static final String TAG = "ConfigLoader";

	private static ConfigChooser sConfigChooser;

	public interface ConfigChooser {
		String getConfigName();
	}

	public static void setConfigChooser(ConfigChooser chooser) {
		sConfigChooser = chooser;
	}

	/**
	 * A file that can't be read or parsed throws.
	 */
	public static ConfigProvider loadConfigFromAssets(Context ctx, String path) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = ctx.getAssets().open(path);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		JSONObject values = new JSONObject(bytes.toString("UTF-8"));

		String configName = sConfigChooser.getConfigName();
		Log.d(TAG, "Configuration name: " + configName);
		JSONObject section = configName == null ? null : values.optJSONObject(configName);
		if (section != null) {
			for (Iterator<String> keys = section.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, section.get(key));
			}
		}
		return new ConfigProvider(values);
	}
}
