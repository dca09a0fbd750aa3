/*
 * Gets the game's expansion archive onto the device, checks it, and then hands off to
 * MainCocosActivity. onCreate reads the config, builds a Google Play or Alawar downloader from its
 * download source, and either starts the download or, when the expected files already exist, opens
 * the game at once. The downloader reports back through the DownloadObserver callbacks, which post
 * onto mHandler so setState and setDownloadProgress update the views on the handler's thread. When
 * the state reaches STATE_COMPLETED, an AsyncTask recomputes the CRC32 of every zip entry in the
 * background and, on success, launches the game and finishes this activity.
 */
package com.valletra.hoh3;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.valletra.hoh3.config.ConfigProvider;
import com.valletra.hoh3.download.AlawarExpansionApkDownloader;
import com.valletra.hoh3.download.BaseExpansionApkDownloader;
import com.valletra.hoh3.download.DownloadProgress;
import com.valletra.hoh3.download.ExpansionApkDownloader;
import com.valletra.hoh3.download.GooglePlayExpansionApkDownloader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

/**
 * Passed to the downloaders as their DownloadObserver, so their state and progress reports arrive
 * in onDownloadStateChanged and onDownloadProgress.
 */
public class ExpansionDownloadActivity extends Activity implements ExpansionApkDownloader.DownloadObserver {

	private static final String LOG_TAG = "ExpansionDownloadActivity";

	/**
	 * Created in onCreate; the observer callbacks post Runnables here so view changes run on the
	 * thread that created it.
	 */
	private Handler mHandler;
	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private View mDashboard;
	private View mCellMessage;
	private Button mPauseButton;
	private Button mWiFiSettingsButton;
	private ProgressBar mProgressBar;

	/**
	 * Last downloader state code applied; setState compares against it before changing the status
	 * text, and updateUiState switches on it.
	 */
	private int mState;
	/**
	 * True while the pause button reads resume or retry; the click handler uses it to choose
	 * between resumeDownload and pauseDownload.
	 */
	private boolean mStatePaused;

	/**
	 * Guards startApkFilesValidation so only one validation task runs even if STATE_COMPLETED is
	 * delivered more than once.
	 */
	private AtomicBoolean mValidationStarted = new AtomicBoolean(false);
	/**
	 * Written on the UI thread by the cancel button and onDestroy, and polled by validateApkFiles
	 * on the background thread after each chunk, hence volatile.
	 */
	private volatile boolean mCancelValidation;

	/**
	 * Weight of each new sample in the moving average of verify speed: an average of 1000 and a
	 * sample of 2000 give 0.005*2000 + 0.995*1000 = 1005 bytes per ms.
	 */
	private static final float SMOOTHING_FACTOR = 0.005f;

	private ConfigProvider config = null;
	private ExpansionApkDownloader downloader;

	/**
	 * Needs downloader to be set: it calls downloader.initialize(), inflates the layout, looks up
	 * the views every other method uses, and wires the three buttons.
	 */
	private void initializeDownloadUI() {
		downloader.initialize();

		setContentView(R.layout.expansion_download);

		mProgressBar = findViewById(R.id.progressBar);
		mStatusText = findViewById(R.id.statusText);
		mProgressFraction = findViewById(R.id.progressAsFraction);
		mProgressPercent = findViewById(R.id.progressAsPercentage);
		mAverageSpeed = findViewById(R.id.progressAverageSpeed);
		mTimeRemaining = findViewById(R.id.progressTimeRemaining);
		mDashboard = findViewById(R.id.downloaderDashboard);
		mCellMessage = findViewById(R.id.approveCellular);
		mPauseButton = findViewById(R.id.pauseButton);
		mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);

		// Hides the speed and time views for downloaders that cannot report them;
		// setDownloadProgress and onPreExecute check the same flag before writing to them.
		if (!downloader.isDownloadSpeedReportingSupported()) {
			mAverageSpeed.setVisibility(View.GONE);
			mTimeRemaining.setVisibility(View.GONE);
		}

		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses the action from the shown state, then flips the label at once without
				// waiting for the downloader to report the new state.
				if (mStatePaused) {
					downloader.resumeDownload();
				} else {
					downloader.pauseDownload();
				}
				setButtonPausedState(!mStatePaused, false);
			}
		});

		mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		Button resumeOnCell = findViewById(R.id.resumeOverCellular);
		resumeOnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Permission is granted before resuming so the resumed download may use the
				// cellular network.
				downloader.allowDownloadOverCellular();
				downloader.resumeDownload();
				mCellMessage.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Programmatic set the current download state
	 *
	 * @param newState
	 */
	private void setState(int newState) {
		Log.d(LOG_TAG, String.format("::setState new state: %d", newState));
		// The status text changes only when the code changes, but updateUiState runs on every
		// call, so visibilities and the button label are refreshed each time.
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
		updateUiState();
	}

	/**
	 * Update UI state depending on state of service
	 */
	private void updateUiState() {
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean failed = false;
		boolean paused;
		boolean indeterminate;

		// Each case sets dashboard and cellular-prompt visibility, progress bar mode and button
		// label; failed states keep paused true, so the button, labelled retry, calls
		// resumeDownload.
		switch (mState) {
			case IDownloaderClient.STATE_IDLE:
				paused = false;
				indeterminate = true;
				break;
			case IDownloaderClient.STATE_FETCHING_URL:
			case IDownloaderClient.STATE_CONNECTING:
				showDashboard = true;
				paused = false;
				indeterminate = true;
				break;
			case IDownloaderClient.STATE_DOWNLOADING:
				paused = false;
				showDashboard = true;
				indeterminate = false;
				break;
			case IDownloaderClient.STATE_COMPLETED:
				// Completion hands off to validation, which sets up its own views, so the common
				// view updates below are skipped.
				startApkFilesValidation();
				return;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				paused = true;
				indeterminate = false;
				break;
			// Only these two cellular-permission states hide the dashboard and show the prompt
			// holding the resume-over-cellular button.
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				showDashboard = false;
				paused = true;
				indeterminate = false;
				showCellMessage = true;
				break;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				paused = true;
				indeterminate = false;
				break;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			case IDownloaderClient.STATE_FAILED_CANCELED:
			case IDownloaderClient.STATE_FAILED:
				paused = true;
				showDashboard = true;
				indeterminate = true;
				failed = true;
				break;
			// Any other state code is shown as paused with an indeterminate bar.
			default:
				paused = true;
				indeterminate = true;
				showDashboard = true;
				break;
		}
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		// Visibility is set only when it differs from the current value.
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (mCellMessage.getVisibility() != cellMessageVisibility) {
			mCellMessage.setVisibility(cellMessageVisibility);
		}
		mProgressBar.setIndeterminate(indeterminate);
		setButtonPausedState(paused, failed);
	}

	void startApkFilesValidation() {
		Log.d(LOG_TAG, "::startApkFilesValidation");
		// compareAndSet flips the flag atomically, so any later call only logs a warning.
		if (mValidationStarted.compareAndSet(false, true)) {
			AsyncTask<Object, DownloadProgress, Boolean> validationTask = createValidationTask();
			// The argument is ignored by doInBackground.
			validationTask.execute(new Object());
		}
		else {
			Log.w(LOG_TAG, "::startApkFilesValidation APK files validation has already been started");
		}
	}

	private AsyncTask<Object, DownloadProgress, Boolean> createValidationTask() {
		return new AsyncTask<Object, DownloadProgress, Boolean>() {

			@Override
			protected void onPreExecute() {
				Log.d(LOG_TAG, "::createValidationTask::onPreExecute");
				// Runs on the UI thread before the background work; the pause button becomes a
				// cancel button that only sets mCancelValidation.
				mDashboard.setVisibility(View.VISIBLE);
				mCellMessage.setVisibility(View.GONE);
				mStatusText.setText(R.string.text_verifying_download);
				mPauseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCancelValidation = true;
					}
				});
				mPauseButton.setText(R.string.text_button_cancel_verify);
				mProgressBar.setIndeterminate(true);
				// Speed and time views are reset only for downloaders that keep them visible.
				if (downloader.isDownloadSpeedReportingSupported()) {
					mAverageSpeed.setText("");
					mTimeRemaining.setText(getString(R.string.time_remaining, "--:--"));
				}
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// Runs on a worker thread, so validateApkFiles must not touch views.
				return validateApkFiles();
			}

			@Override
			protected void onProgressUpdate(DownloadProgress... progress) {
				// This task publishes no progress, so this override only passes through.
				super.onProgressUpdate(progress);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.d(LOG_TAG, "::createValidationTask::onPostExecute result: " + result);
				mDashboard.setVisibility(View.VISIBLE);
				mCellMessage.setVisibility(View.GONE);
				// A cancelled validation also returns true, so cancelling leads into the game as
				// well.
				if (result) {
					mStatusText.setText(R.string.text_validation_complete);
					mPauseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					// startGameActivity finishes this activity; the button was made a no-op so a
					// tap before it closes does nothing.
					startGameActivity();
					mPauseButton.setText(android.R.string.ok);
				}
				else {
					mStatusText.setText(R.string.text_validation_failed);
					// On failure the button only closes the activity.
					mPauseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					mPauseButton.setText(android.R.string.cancel);
				}
				super.onPostExecute(result);
			}

		};
	}

	/**
	 * Returns false if any expected file is absent, cannot be read as a zip, or has an entry whose
	 * computed CRC32 differs from the one in the zip directory; returns true when all match or the
	 * user cancels.
	 */
	private boolean validateApkFiles() {
		Log.d(LOG_TAG, "::validateApkFiles");
		for (XAPKFile xf : AppExpansionInfoProvider.getExpansionFilesInfo()) {
			// The name is built from the main flag and version, the same way
			// isExpansionFilesDelivered and createDownloader build it.
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName)) {
				Log.e(LOG_TAG, "::validateApkFiles Exp. APK file doesn't exist, return 'failure' (file name: " + fileName + ")");
				return false;
			}
			else {
				// Turns the bare file name into the full path that ZipResourceFile opens.
				fileName = Helpers.getFileResourcePath(this, fileName);
				// One 256 KiB buffer per file is reused for every chunk of every entry.
				byte[] buf = new byte[256 * 1024];
				ZipResourceFile zrf;
				try {
					zrf = new ZipResourceFile(fileName);

					ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
					/**
					 * First calculate the total compressed length
					 */
					long totalCompressedLength = 0;
					// The sum of compressed sizes is the starting count of remaining bytes for the
					// time estimate.
					for (ZipResourceFile.ZipEntryRO entry : entries) {
						totalCompressedLength += entry.mCompressedLength;
					}
					float averageVerifySpeed = 0;
					long totalBytesRemaining = totalCompressedLength;
					long timeRemaining;
					/**
					 * Then calculate a CRC for every file in the
					 * Zip file, comparing it to what is stored in
					 * the Zip directory. Note that for compressed
					 * Zip files we must extract the contents to do this
					 * comparison.
					 */
					for (ZipResourceFile.ZipEntryRO entry : entries) {
						// Entries whose stored CRC is -1 are skipped.
						if (-1 != entry.mCRC32) {
							long length = entry.mUncompressedLength;
							CRC32 crc = new CRC32();
							DataInputStream dis = null;
							try {
								dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

								long startTime = SystemClock.uptimeMillis();
								while (length > 0) {
									// Reads at most one buffer per pass; the cast fits because the
									// value never exceeds 262144. A 600000-byte entry is read as
									// 262144, 262144, then 75712.
									int seek = (int) (length > buf.length ? buf.length
											: length);
									// readFully throws EOFException, an IOException, if the entry
									// ends early; the outer catch turns that into false.
									dis.readFully(buf, 0, seek);
									crc.update(buf, 0, seek);
									length -= seek;
									long currentTime = SystemClock.uptimeMillis();
									long timePassed = currentTime - startTime;
									// Skips the speed sample when no millisecond has passed, which
									// avoids dividing by zero.
									if (timePassed > 0) {
										float currentSpeedSample = (float) seek
												/ (float) timePassed;
										// The first sample seeds the average; later ones are
										// blended in with SMOOTHING_FACTOR.
										if (0 != averageVerifySpeed) {
											averageVerifySpeed =
													SMOOTHING_FACTOR * currentSpeedSample
															+ (1 - SMOOTHING_FACTOR)
															* averageVerifySpeed;
										} else {
											averageVerifySpeed = currentSpeedSample;
										}
										totalBytesRemaining -= seek;
										// Remaining bytes divided by bytes per millisecond gives
										// milliseconds.
										timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
									}
									// Resets the clock so the next sample times only the next
									// chunk.
									startTime = currentTime;
									// Checked after every chunk, so a cancel takes effect within
									// one buffer read.
									if (mCancelValidation) {
										Log.d(LOG_TAG, "::validateApkFiles Validation cancelled by user, return 'success'");
										return true;
									}
								}
								// The computed value is compared only after the whole entry has
								// been read.
								if (crc.getValue() != entry.mCRC32) {
									Log.e(LOG_TAG, "::validateApkFiles CRC does not match for entry: " + entry.mFileName);
									Log.e(LOG_TAG, "\tIn file: " + entry.getZipFileName() + ", return 'failure'");
									return false;
								}
							} finally {
								// Closing in finally releases the stream on mismatch, cancel and
								// exceptions alike; a close that throws is caught by the outer
								// catch.
								if (null != dis) {
									dis.close();
								}
							}
						}
					}
				}
				catch (IOException e) {
					Log.e(LOG_TAG, "::validateApkFiles failed with exception: " + e);
					return false;
				}
			}
		}
		Log.d(LOG_TAG, "::validateApkFiles finished successfully");
		return true;
	}

	/**
	 * Finishing removes this activity, so pressing back in the game does not return to the
	 * download screen.
	 */
	private void startGameActivity() {
		Intent mainActivityIntent = new Intent(this, MainCocosActivity.class);
		startActivity(mainActivityIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(LOG_TAG, "::onCreate");

		// Config must be read before createDownloader, which takes the download source and URL
		// from it; either failure aborts with a RuntimeException.
		try {
			config = MainCocosActivity.getConfig(this);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Cannot get config: " + ex);
			throw new RuntimeException("Cannot get config", ex);
		}

		try {
			downloader = createDownloader();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Cannot create expansion apk downloader: " + ex);
			throw new RuntimeException("Cannot create expansion apk downloader", ex);
		}

		// Created on the UI thread, so posted Runnables run there.
		mHandler = new Handler();

		initializeDownloadUI();

		// Clears the guard so a STATE_COMPLETED reported after this point can start validation.
		mValidationStarted.set(false);
		// Downloads only when an expected file is missing; otherwise goes straight to the game
		// without validating.
		if (!AppExpansionInfoProvider.isExpansionFilesDelivered(this)){
			try {
				// Start download & initiate UI.
				if (downloader.startIfRequired()) {
					initializeDownloadUI();
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Cannot start download: " + ex);
				// A start failure is shown as STATE_FAILED, which labels the button retry.
				setState(IDownloaderClient.STATE_FAILED);
			}
		}
		else {
			startGameActivity();
		}
	}

	/**
	 * Picks the downloader from the config's download source; the string comparisons are
	 * null-safe, so a missing source falls through to the unknown-source exception.
	 */
	private ExpansionApkDownloader createDownloader() throws Exception {
		BaseExpansionApkDownloader downloader;
		String downloadSourceName = config.getGameResourcesDownloadSource();
		Log.d(LOG_TAG, "Game resources download source: " + downloadSourceName);
		if ("google_play".equals(downloadSourceName)) {
			downloader = new GooglePlayExpansionApkDownloader(this, this, this);
		} else if ("alawar".equals(downloadSourceName)) {
			// The Alawar branch needs an explicit URL; the Google Play branch reads none.
			String downloadUrl = config.getAlawarResourcesDownloadUrl();
			if (downloadUrl == null) {
				throw new Exception("No alawar resources download url defined (config key 'alawarResourcesDownloadUrl')");
			}
			// Only the directory of the generated save path is kept; getParent() drops the file
			// name.
			String targetDir = new File(Helpers.generateFileSavePath(this, "123.tmp")).getParent();
			// Only the first entry of getExpansionFilesInfo names the target file.
			XAPKFile expApkFile = AppExpansionInfoProvider.getExpansionFilesInfo()[0];
			String targetFileName = Helpers.getExpansionAPKFileName(this, expApkFile.mIsMain, expApkFile.mFileVersion);
			downloader = new AlawarExpansionApkDownloader(this, downloadUrl, targetDir, targetFileName);
		} else {
			throw new Exception("Unknown game resources download source defined (config key 'gameResourcesDownloadSource'): " + downloadSourceName);
		}
		return downloader;
	}

	@Override
	protected void onStart() {
		Log.d(LOG_TAG, "::onStart");
		// The downloader is told of start and stop before the activity's own handling.
		downloader.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(LOG_TAG, "::onStop");
		downloader.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.d(LOG_TAG, "::onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "::onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(LOG_TAG, "::onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG, "::onDestroy");
		// Makes a running validation stop at its next chunk check.
		mCancelValidation = true;
		super.onDestroy();
	}

	/**
	 * Stores the state the click handler reads; fail overrides the label to retry whatever paused
	 * is.
	 */
	private void setButtonPausedState(boolean paused, boolean fail) {
		mStatePaused = paused;
		int stringResourceID = paused ? R.string.text_button_resume :
				R.string.text_button_pause;
		if (fail) {
			stringResourceID = R.string.text_button_retry;
		}
		mPauseButton.setText(stringResourceID);
	}

	@Override
	public void onDownloadStateChanged(final int state) {
		Log.d(LOG_TAG, String.format("::onDownloadStateChanged new state: %d", state));
		// Posts to the handler so setState touches views on its thread, whatever thread reported
		// the state.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setState(state);
			}
		});
	}

	@Override
	public void onDownloadProgress(final DownloadProgress downloadProgress) {
		// Same hand-off as for state changes, so progress views are also updated on the handler's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setDownloadProgress(downloadProgress);
			}
		});
	}

	private void setDownloadProgress(DownloadProgress progress) {
		if (downloader.isDownloadSpeedReportingSupported()) {
			mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
					Helpers.getSpeedString(progress.getCurrentSpeed())));
			mTimeRemaining.setText(getString(R.string.time_remaining,
					Helpers.getTimeRemaining(progress.getTimeRemaining())));
		}

		// Shifting right by 8 divides byte counts by 256 so they fit the bar's int range;
		// 3,000,000,000 bytes become 11,718,750.
		mProgressBar.setMax((int) (progress.getOverallTotal() >> 8));
		mProgressBar.setProgress((int) (progress.getOverallProgress() >> 8));
		// Whole-number percent: 150,000,000 * 100 / 300,000,000 gives 50.
		mProgressPercent.setText(Long.toString(progress.getOverallProgress()
				* 100 /
				progress.getOverallTotal()) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString
				(progress.getOverallProgress(),
						progress.getOverallTotal()));
	}

}
