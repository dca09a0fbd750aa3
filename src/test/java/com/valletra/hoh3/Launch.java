package com.valletra.hoh3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as Android does, follows each activity one starts and prints what
 * each screen shows. On the game screen it plays the GL host's part: a landscape surface and a
 * few frames, so the engine's main runs and the splash goes.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent next = new Intent(RuntimeEnvironment.getApplication(), EntryPointActivity.class);
		while (next != null) {
			Activity activity = Host.start(next);
			System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
			if (activity instanceof MainCocosActivity) {
				System.out.print(Host.describe(activity.getWindow().getDecorView(), "  "));
				System.out.println("-- after the first frames:");
				Host.drawFrames(activity, 1280, 720, 3);
			}
			if (!activity.isFinishing()) {
				System.out.print(Host.describe(activity.getWindow().getDecorView(), "  "));
			}
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
