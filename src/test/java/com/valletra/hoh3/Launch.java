package com.valletra.hoh3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The start: launches the app as Android does, follows each activity one starts and prints what
 * each screen shows. On the game screen it plays the GL host's part: a landscape surface and a
 * few frames, so the engine's main runs and the splash goes. Another screen is shown as it
 * changes, with the services it starts run, until it moves on or half a minute passes. With
 * -Dconfig=FILE the app reads that configuration file instead of the shipped one.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	private static final Map<String, Class<?>> CONFIGURED = Map.of(
			EntryPointActivity.class.getName(), Host.ConfiguredEntry.class,
			ExpansionDownloadActivity.class.getName(), Host.ConfiguredDownload.class,
			MainCocosActivity.class.getName(), Host.ConfiguredGame.class);

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String config = System.getProperty("config");
		if (config != null) {
			Host.configure(new String(Files.readAllBytes(Paths.get(config)), "UTF-8"));
		}
		Intent next = new Intent(app, EntryPointActivity.class);
		while (next != null) {
			if (config != null) {
				next.setClass(app, CONFIGURED.get(next.getComponent().getClassName()));
			}
			Activity activity = Host.start(next);
			System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
			if (activity instanceof MainCocosActivity) {
				System.out.print(Host.describe(activity.getWindow().getDecorView(), "  "));
				System.out.println("-- after the first frames:");
				Host.drawFrames(activity, 1280, 720, 3);
				System.out.print(Host.describe(activity.getWindow().getDecorView(), "  "));
			} else {
				String shown = "";
				for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
					for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null;) {
						Class<? extends Service> serviceClass = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
						Robolectric.buildService(serviceClass, service).create().startCommand(0, 0);
					}
					Host.idle();
					String now = Host.describe(activity.getWindow().getDecorView(), "  ");
					if (!now.equals(shown)) {
						System.out.print(shown = now);
					}
					Thread.sleep(100);
				}
			}
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
