package com.valletra.lib;

import android.content.res.AssetFileDescriptor;

/**
 * Serves the game's assets by path.
 */
public interface IAssetsManager {
	AssetFileDescriptor getAssetFileDescriptor(String assetPath);
}
