package com.valletra.hoh3.download;

/**
 * What both downloaders share: the observer, and nothing to do on initialize, start, stop or
 * permission to use a cellular network unless a downloader says otherwise.
 */
public abstract class BaseExpansionApkDownloader implements ExpansionApkDownloader {

	protected final DownloadObserver observer;

	protected BaseExpansionApkDownloader(DownloadObserver observer) {
		this.observer = observer;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void allowDownloadOverCellular() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}
