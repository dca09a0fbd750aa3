/*
 * Robolectric tests that start the launcher activities and check which activity they start next.
 * Others load the shipped Google Play configuration with different section names. The launch tests
 * pass JSON texts to Host.configure and start Host.ConfiguredEntry, then check the activity it
 * starts or the message it throws.
 */
package com.valletra.hoh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valletra.hoh3.config.ConfigLoader;
import com.valletra.hoh3.config.ConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private String launch(Class<? extends Activity> entry) throws Exception {
		Activity activity = Host.start(new Intent(app, entry));
		// The launcher has to finish itself after handing over; the class name of the activity it
		// started is returned.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherStartsTheGameWithTheShippedConfiguration() throws Exception {
		assertEquals(MainCocosActivity.class.getName(), launch(EntryPointActivity.class));
	}

	@Test
	public void launcherStartsTheDownloadScreenForEachDownloadSource() throws Exception {
		// Both known sources send a downloadable configuration to the same download screen.
		for (String source : new String[] { "alawar", "google_play" }) {
			Host.configure("{\"gameResourcesDownloadable\": true, \"gameResourcesDownloadSource\": \"" + source + "\"}");
			assertEquals(ExpansionDownloadActivity.class.getName(), launch(Host.ConfiguredEntry.class));
		}
	}

	private void assertLaunchStops(String message, String... files) throws Exception {
		Host.configure(files);
		try {
			Host.start(new Intent(app, Host.ConfiguredEntry.class));
			// fail throws an AssertionError, which the catch below does not take, so a launch that
			// goes through still fails the test.
			fail("started with " + files[0]);
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith(message));
		}
	}

	@Test
	public void launcherStopsOnAMissingOrUnknownSourceOrNotExactlyOneFile() throws Exception {
		String downloadable = "{\"gameResourcesDownloadable\": true";
		assertLaunchStops("No game resources download source defined", downloadable + "}");
		assertLaunchStops("Unknown game resources download source defined", downloadable + ", \"gameResourcesDownloadSource\": \"ftp\"}");
		// Two files and text that is not JSON both stop with the same message prefix.
		assertLaunchStops("Cannot get config", "{}", "{}");
		assertLaunchStops("Cannot get config", "not json");
	}

	private ConfigProvider load(final String configName) throws Exception {
		// The chooser is static, so it stays set for any later load in the same process.
		ConfigLoader.setConfigChooser(new ConfigLoader.ConfigChooser() {
			@Override
			public String getConfigName() {
				return configName;
			}
		});
		return ConfigLoader.loadConfigFromAssets(app, "shipping_configurations/google_play.json");
	}

	@Test
	public void eachEditionsSectionOverridesTheTopLevelKeys() throws Exception {
		ConfigProvider free = load("google_play_free");
		ConfigProvider full = load("google_play_full");
		// A null name skips the sections and leaves only the top-level keys.
		ConfigProvider common = load(null);
		assertTrue(free.isGetJarAllowed());
		assertTrue(free.isChartboostAllowed());
		assertTrue(free.isTellAFriendEnabled());
		assertFalse(full.isGetJarAllowed());
		assertFalse(full.isTellAFriendEnabled());
		assertFalse(common.isChartboostAllowed());
		assertTrue(common.isTellAFriendEnabled());
		assertEquals("google_play", common.getAndroidStore());
		// Null here means the top-level key is absent or is JSON null.
		assertNull(common.getMoreGamesUrl());
		assertFalse(common.isGameResourcesDownloadable());
	}
}
