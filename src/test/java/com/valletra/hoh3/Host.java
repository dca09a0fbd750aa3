package com.valletra.hoh3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletra.hge.HgeGLSurfaceView;
import com.valletra.hge.HgeRenderer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the host's part under Robolectric for the start and the tests: starts activities as
 * Android does, gives the game view's renderer a surface and frames on its GL thread, and reads
 * what reached the engine stand-in.
 */
public class Host {

	/**
	 * The assets that the Configured activities read their configuration from.
	 */
	static AssetManager configured;

	public static class ConfiguredEntry extends EntryPointActivity {
		@Override
		public AssetManager getAssets() {
			return configured;
		}
	}

	public static class ConfiguredDownload extends ExpansionDownloadActivity {
		@Override
		public AssetManager getAssets() {
			return configured;
		}
	}

	public static class ConfiguredGame extends MainCocosActivity {
		@Override
		public AssetManager getAssets() {
			return configured;
		}
	}

	/**
	 * Makes the Configured activities read these files, and only these, as the shipping configurations.
	 */
	public static void configure(String... files) throws Exception {
		File zip = File.createTempFile("config", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < files.length; i++) {
			out.putNextEntry(new ZipEntry("assets/shipping_configurations/config" + i + ".json"));
			out.write(files[i].getBytes("UTF-8"));
		}
		out.close();
		configured = AssetManager.class.newInstance();
		ReflectionHelpers.callInstanceMethod(configured, "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, zip.getPath()));
	}

	/**
	 * Creates, starts and resumes the intent's activity, then gives its window the focus.
	 */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activityClass, intent).setup().windowFocusChanged(true).get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the task on the view's GL thread, after every event queued before it, and waits for it.
	 */
	public static void onGLThread(GLSurfaceView view, final Runnable task) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(() -> {
			task.run();
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("GL thread did not run the task");
		}
	}

	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static HgeGLSurfaceView glView(Activity game) {
		return find(game.getWindow().getDecorView(), HgeGLSurfaceView.class);
	}

	/**
	 * Gives the game view's renderer a surface of the given size and draws the given frames.
	 */
	public static void drawFrames(Activity game, final int width, final int height, final int frames) throws InterruptedException {
		HgeGLSurfaceView view = glView(game);
		final HgeRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		onGLThread(view, () -> {
			renderer.onSurfaceChanged(null, width, height);
			for (int i = 0; i < frames; i++) {
				renderer.onDrawFrame(null);
			}
		});
		idle();
	}

	/**
	 * Runs the action and returns the lines the engine stand-in printed meanwhile.
	 */
	public static String engineLines(ThrowingRunnable action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		String lines = captured.toString("UTF-8");
		out.print(lines);
		return lines;
	}

	/**
	 * Runs the step, waits for what it queued on the game's GL thread and returns what reached the
	 * engine.
	 */
	public static String engine(Activity game, ThrowingRunnable step) throws Exception {
		return engineLines(() -> {
			step.run();
			idle();
			onGLThread(glView(game), () -> {
			});
		});
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * What a screen shows: its visible texts, images and views, one a line.
	 */
	public static String describe(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String name = view.getClass().getSimpleName();
		if (view instanceof TextView) {
			name += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageView) {
			name += ((ImageView) view).getDrawable() != null ? " (image shown)" : "";
		}
		StringBuilder text = new StringBuilder(indent + name + "\n");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
			}
		}
		return text.toString();
	}
}
