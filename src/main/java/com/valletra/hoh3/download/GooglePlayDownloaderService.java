package com.valletra.hoh3.download;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.valletra.hoh3.MainCocosActivity;

/**
 * The app's downloader service, licensed with the configuration's Google licence key.
 */
public class GooglePlayDownloaderService extends DownloaderService {

	@Override
	public String getPublicKey() {
		try {
			return MainCocosActivity.getConfig(this).getGoogleLicenseKey();
		} catch (Exception ex) {
			throw new RuntimeException("Cannot get config", ex);
		}
	}
}
