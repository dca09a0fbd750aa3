/*
 * Reads one merged configuration: string getters go through getString and flags through
 * optBoolean, both on the one JSONObject the loader built.
 */
package com.valletra.hoh3.config;

import org.json.JSONObject;

/**
 * The settings of one configuration. A missing string is null and a missing flag is false.
 */
public class ConfigProvider {

	/**
	 * Kept as passed; the getters read it on each call and never write to it.
	 */
	private final JSONObject values;

	ConfigProvider(JSONObject values) {
		this.values = values;
	}

	/**
	 * isNull is true both for an absent key and for a JSON null, so either case gives null. Any
	 * other value comes back as text, so a number 5 is returned as "5".
	 */
	private String getString(String key) {
		return values.isNull(key) ? null : values.optString(key);
	}

	/**
	 * optBoolean gives true for true or for the string "true" in any case, and false for an absent
	 * key or any other value.
	 */
	public boolean isGameResourcesDownloadable() {
		return values.optBoolean("gameResourcesDownloadable");
	}

	public String getGameResourcesDownloadSource() {
		return getString("gameResourcesDownloadSource");
	}

	public String getAlawarResourcesDownloadUrl() {
		return getString("alawarResourcesDownloadUrl");
	}

	public String getAndroidStore() {
		return getString("androidStore");
	}

	public String getGoogleLicenseKey() {
		return getString("googleLicenseKey");
	}

	public String getFlurryApiKey() {
		return getString("flurryApiKey");
	}

	public boolean isAppsFlyerAllowed() {
		return values.optBoolean("appsFlyerAllowed");
	}

	public boolean isChartboostAllowed() {
		return values.optBoolean("chartboostAllowed");
	}

	public String getChartboostAppId() {
		return getString("chartboostAppId");
	}

	public String getChartboostAppSignature() {
		return getString("chartboostAppSignature");
	}

	public boolean isGetJarAllowed() {
		return values.optBoolean("getJarAllowed");
	}

	public String getGetJarAppToken() {
		return getString("getJarAppToken");
	}

	public String getGetJarEncryptionKey() {
		return getString("getJarEncryptionKey");
	}

	public String getRateMyAppUrl() {
		return getString("rateMyAppUrl");
	}

	public String getMoreGamesUrl() {
		return getString("moreGamesUrl");
	}

	public boolean isRateMyAppEnabled() {
		return values.optBoolean("rateMyAppEnabled");
	}

	public boolean isMoreGamesEnabled() {
		return values.optBoolean("moreGamesEnabled");
	}

	public boolean isSubscribeNewsletterEnabled() {
		return values.optBoolean("subscribeNewsletterEnabled");
	}

	public boolean isTellAFriendEnabled() {
		return values.optBoolean("tellAFriendEnabled");
	}

	public boolean isFacebookLikeEnabled() {
		return values.optBoolean("facebookLikeEnabled");
	}
}
