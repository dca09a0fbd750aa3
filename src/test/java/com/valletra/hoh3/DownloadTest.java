/*
 * Drives the expansion-file download path end to end under Robolectric. Before each test a
 * loopback HttpServer starts, serving whatever bytes the test put in served. Each test points a
 * downloader or the download screen at that server, then polls the main looper until an expected
 * state or screen text appears. Recorder keeps the states and the latest progress the downloader
 * reports. ranges logs the Range header of every request, so the resume test can check that its
 * second request continues from a nonzero offset.
 */
package com.valletra.hoh3;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_COMPLETED;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_CONNECTING;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_DOWNLOADING;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_BY_REQUEST;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.sun.net.httpserver.HttpServer;
import com.valletra.hoh3.download.AlawarExpansionApkDownloader;
import com.valletra.hoh3.download.DownloadProgress;
import com.valletra.hoh3.download.ExpansionApkDownloader;
import com.valletra.hoh3.download.GooglePlayDownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Application context, used to build intents and to resolve where the expansion file is kept.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The server's handler thread adds to this list while the test thread reads it, hence a
	 * copy-on-write list; String.valueOf turns a missing header into the text "null".
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	/**
	 * Each test sets this before any request that reaches /main.obb; the handler reads it on its
	 * own thread, so a test that only requests /missing can leave it null.
	 */
	private byte[] served;

	/**
	 * Serves the bytes in served at /main.obb, from the start of a range when one is asked for.
	 */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which url reads back; a backlog of 0 asks for
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			if (exchange.getRequestURI().getPath().equals("/main.obb")) {
				// Keeps only the digits of the header, so "bytes=4096-" gives an offset of 4096.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// 206 marks a partial response, and the length is the exact number of bytes that
				// follow; for 1048576 served bytes and offset 4096 that is 1044480.
				exchange.sendResponseHeaders(range == null ? 200 : 206, served.length - from);
				exchange.getResponseBody().write(served, from, served.length - from);
			} else {
				// A length of -1 means no body, so the client sees a bare 404.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Observer the downloader reports to from its own threads, so states is a copy-on-write list
	 * and progress is volatile.
	 */
	private static class Recorder implements ExpansionApkDownloader.DownloadObserver {
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		volatile DownloadProgress progress;
		/**
		 * Runs at most once: the check in onDownloadProgress only passes while progress is still
		 * null, that is, before the first report is stored.
		 */
		Runnable onFirstProgress;

		@Override
		public void onDownloadStateChanged(int state) {
			states.add(state);
		}

		@Override
		public void onDownloadProgress(DownloadProgress downloadProgress) {
			if (progress == null && onFirstProgress != null) {
				onFirstProgress.run();
			}
			progress = downloadProgress;
		}

		void await(int state) throws InterruptedException {
			// awaitUntil gives up after about ten seconds without failing, so this assertion does
			// the failing and prints the states seen so far.
			awaitUntil(() -> states.contains(state));
			assertTrue(states.toString(), states.contains(state));
		}
	}

	private static File emptyDir() throws Exception {
		return Files.createTempDirectory("download").toFile();
	}

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		// Seeding with the length gives each size the same bytes on every run, so a failure
		// repeats.
		new Random(length).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void alawarDownloaderDeliversTheWholeFileUnderItsName() throws Exception {
		served = randomBytes(300000);
		File dir = emptyDir();
		Recorder recorder = new Recorder();
		// Into an empty directory, startIfRequired reports that a download was started.
		assertTrue(new AlawarExpansionApkDownloader(recorder, url("/main.obb"), dir.getPath(), "main.obb").startIfRequired());
		recorder.await(STATE_COMPLETED);
		// The list must match exactly, so any extra, repeated or reordered state fails the test.
		assertEquals(Arrays.asList(STATE_CONNECTING, STATE_DOWNLOADING, STATE_COMPLETED), recorder.states);
		assertEquals(served.length, recorder.progress.getOverallTotal());
		assertEquals(served.length, recorder.progress.getOverallProgress());
		// A listing with main.obb alone shows that no partial or temporary file is left beside it.
		assertArrayEquals(new String[] { "main.obb" }, dir.list());
		assertArrayEquals(served, Files.readAllBytes(new File(dir, "main.obb").toPath()));
		// Once the complete file is in place, a new downloader for it reports that nothing needs
		// to start.
		assertFalse(new AlawarExpansionApkDownloader(recorder, url("/main.obb"), dir.getPath(), "main.obb").startIfRequired());
	}

	@Test
	public void alawarDownloaderFailsOnAnHttpError() throws Exception {
		File dir = emptyDir();
		Recorder recorder = new Recorder();
		// The server answers this path with 404.
		new AlawarExpansionApkDownloader(recorder, url("/missing"), dir.getPath(), "main.obb").startIfRequired();
		recorder.await(STATE_FAILED);
		assertEquals(Arrays.asList(STATE_CONNECTING, STATE_FAILED), recorder.states);
		// A failed download leaves nothing under the final name.
		assertFalse(new File(dir, "main.obb").exists());
	}

	@Test
	public void alawarDownloaderPausesAndResumesFromTheBytesItHas() throws Exception {
		// 1 << 20 is 1048576 bytes.
		served = randomBytes(1 << 20);
		File dir = emptyDir();
		Recorder recorder = new Recorder();
		AlawarExpansionApkDownloader downloader = new AlawarExpansionApkDownloader(recorder, url("/main.obb"), dir.getPath(), "main.obb");
		// Pauses from inside the first progress callback, as soon as bytes start arriving.
		recorder.onFirstProgress = downloader::pauseDownload;
		downloader.startIfRequired();
		recorder.await(STATE_PAUSED_BY_REQUEST);
		// While paused, the partial data does not appear under the final name.
		assertFalse(new File(dir, "main.obb").exists());
		downloader.resumeDownload();
		recorder.await(STATE_COMPLETED);
		assertArrayEquals(served, Files.readAllBytes(new File(dir, "main.obb").toPath()));
		// The first request carried no Range header, which the handler recorded as "null".
		assertEquals("null", ranges.get(0));
		// The resumed request must ask for an open-ended range starting past byte 0; "bytes=0-" or
		// a range with an end would not match.
		assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9][0-9]*-"));
	}

	/**
	 * A zip whose one entry is stored, not compressed.
	 */
	private static byte[] zip(String name, String content) throws Exception {
		// For a STORED entry, ZipOutputStream needs the size and CRC before putNextEntry, and the
		// content is then written uncompressed.
		byte[] data = content.getBytes("UTF-8");
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(entry);
		out.write(data);
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void expansionApkManagerServesAStoredAssetOfTheZip() throws Exception {
		File zip = new File(emptyDir(), "main.obb");
		Files.write(zip.toPath(), zip("game_res/level1.txt", "level one"));
		AssetFileDescriptor fd = new ExpansionApkManager(zip.getPath()).getAssetFileDescriptor("game_res/level1.txt");
		// 9 is the UTF-8 length of "level one".
		assertEquals(9, fd.getLength());
		assertEquals("level one", new String(fd.createInputStream().readAllBytes(), "UTF-8"));
	}

	private Activity downloadScreen(String source, String url) throws Exception {
		// Concatenation writes a null url as the quoted JSON text "null". The ConfiguredDownload
		// subclass then makes the download screen read this configuration.
		Host.configure("{\"gameResourcesDownloadable\": true, \"gameResourcesDownloadSource\": \"" + source
				+ "\", \"alawarResourcesDownloadUrl\": \"" + url + "\"}");
		return Host.start(new Intent(app, Host.ConfiguredDownload.class));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper for up to ten seconds, until done.
	 */
	private static void awaitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 1000 × 10 ms, about ten seconds. Each sleep lets background threads run,
		// and each idle delivers whatever they posted to the main looper.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.idle();
		}
	}

	private static void awaitButton(Activity screen, String label) throws InterruptedException {
		// The label on pauseButton shows how the download ended, so the tests wait on it.
		awaitUntil(() -> text(screen, R.id.pauseButton).equals(label));
		assertEquals(label, text(screen, R.id.pauseButton));
	}

	@Test
	public void downloadScreenDownloadsChecksEveryEntryAndStartsTheGame() throws Exception {
		served = zip("game_res/level1.txt", "level one");
		Activity screen = downloadScreen("alawar", url("/main.obb"));
		// Waits until the screen launches the next activity.
		awaitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainCocosActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals("Download verified", text(screen, R.id.statusText));
		assertEquals("100%", text(screen, R.id.progressAsPercentage));
		// The served zip is only a few hundred bytes, so both sides of the fraction round to
		// 0.00MB.
		assertEquals("0.00MB / 0.00MB", text(screen, R.id.progressAsFraction));
	}

	@Test
	public void downloadScreenRejectsADamagedEntryAndOffersRetryOnAFailedDownload() throws Exception {
		// ISO-8859-1 maps each byte to one char and back, so the swap changes only the stored
		// content, not the length or any other byte. The entry's CRC no longer matches its data.
		served = new String(zip("game_res/level1.txt", "level one"), ISO_8859_1).replace("level one", "level 1ne").getBytes(ISO_8859_1);
		Activity screen = downloadScreen("alawar", url("/main.obb"));
		awaitButton(screen, "Cancel");
		assertEquals("Download validation failed", text(screen, R.id.statusText));
		// On a failed validation the button reads Cancel, and clicking it finishes the screen.
		screen.findViewById(R.id.pauseButton).performClick();
		assertTrue(screen.isFinishing());

		// Deletes the damaged file from the expansion file path, so the next screen has to
		// download again.
		assertTrue(new File(Helpers.getFileResourcePath(app, "main.16.com.alawar.hoh3free.obb")).delete());
		screen = downloadScreen("alawar", url("/missing"));
		awaitButton(screen, "Retry");
		assertEquals("Download failed", text(screen, R.id.statusText));
	}

	@Test
	public void googlePlayDownloadEndsUnlicensedAndRetryAsksTheServiceAgain() throws Exception {
		// The google_play source needs no URL, so null is passed.
		Activity screen = downloadScreen("google_play", null);
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(GooglePlayDownloaderService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the startService call, so the test builds and runs the service
		// by hand.
		Robolectric.buildService(GooglePlayDownloaderService.class, service).create().startCommand(0, 0);
		Host.idle();
		assertEquals("Download failed because you may not have purchased this app", text(screen, R.id.statusText));
		assertEquals("Retry", text(screen, R.id.pauseButton));
		screen.findViewById(R.id.pauseButton).performClick();
		// The click at once switches the label to Pause; once the looper runs, the second request
		// has failed too and Retry is back.
		assertEquals("Pause", text(screen, R.id.pauseButton));
		Host.idle();
		assertEquals("Retry", text(screen, R.id.pauseButton));
	}
}
