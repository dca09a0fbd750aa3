/*
 * Drives the game activity's views and renderer from the test thread and checks the engine lines
 * each step causes, captured by Host.engine. Host.drawFrames gives the renderer a surface size and
 * frames on its GL thread. With it the tests check when the engine initialises, when the splash
 * hides, and how a new surface or a second activity reloads graphics instead of running main
 * again. The other tests push dialogs, touches, keys and typed text through real views and read
 * back what the engine receives.
 */
package com.valletra.hoh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.valletra.hge.HgeEditText;
import com.valletra.hge.HgeGLSurfaceView;
import com.valletra.hge.HgeJniBridge;
import com.valletra.hge.HgeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/**
	 * Returns the game already resumed and focused.
	 */
	private static Activity startGame() throws Exception {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), MainCocosActivity.class));
	}

	@Test
	public void gameRunsOnlyWhileResumedAndFocused() throws Exception {
		// Built one lifecycle step at a time, so that resume, pause and focus can be changed
		// separately.
		final ActivityController<MainCocosActivity> controller = Robolectric.buildActivity(MainCocosActivity.class).create().start();
		MainCocosActivity game = controller.get();
		// "] on" matches the start of an onResume or onPause line. Resuming and pausing without
		// window focus sends neither.
		assertFalse(Host.engine(game, () -> controller.resume().pause()).contains("] on"));
		assertTrue(Host.engine(game, () -> controller.resume().visible().windowFocusChanged(true)).contains("] onResume"));
		// Losing focus alone sends nothing to the engine.
		assertFalse(Host.engine(game, () -> controller.windowFocusChanged(false)).contains("] on"));
		assertTrue(Host.engine(game, () -> controller.pause()).contains("] onPause"));
	}

	private static String draw(final Activity game, final int width, final int height, final int frames) throws Exception {
		return Host.engine(game, () -> Host.drawFrames(game, width, height, frames));
	}

	@Test
	public void rendererInitsTheEngineOnALandscapeSurfaceAndHidesTheSplashAfterTheFirstFrame() throws Exception {
		Activity game = startGame();
		// The splash is the parent of the first ImageView in the window.
		View splash = (View) Host.find(game.getWindow().getDecorView(), ImageView.class).getParent();
		// main runs once per process, so earlier tests decide whether the first initialisation
		// calls main or reloadGraphics.
		boolean mainCalledBefore = new HgeJniBridge().doesMainCalledOnce();

		// A portrait or zero-sized surface never initialises the engine, and neither does the
		// first landscape call; only the second landscape call does.
		assertFalse(draw(game, 720, 1280, 3).contains("setScreenParams"));
		assertFalse(draw(game, 0, 0, 3).contains("setScreenParams"));
		assertFalse(draw(game, 1280, 720, 1).contains("setScreenParams"));
		String init = draw(game, 1280, 720, 1);
		// Density is 1.00 under the default qualifiers, and the first initialisation does not
		// force an update.
		assertTrue(init.contains("setScreenParams 1280x720 density 1.00 forceUpdate false"));
		assertEquals(!mainCalledBefore, init.contains("] main"));
		assertEquals(mainCalledBefore, init.contains("reloadGraphics"));
		assertEquals(View.VISIBLE, splash.getVisibility());

		// The frame after initialisation renders and hides the splash.
		assertTrue(draw(game, 1280, 720, 1).contains("render"));
		assertEquals(View.INVISIBLE, splash.getVisibility());
		// The splash is hidden only once: shown again, it stays visible through later frames.
		splash.setVisibility(View.VISIBLE);
		draw(game, 1280, 720, 1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// A new size with no frames sends the screen parameters again, this time with forceUpdate
		// true.
		assertTrue(draw(game, 1920, 1080, 0).contains("setScreenParams 1920x1080 density 1.00 forceUpdate true"));
		final HgeRenderer renderer = ReflectionHelpers.getField(Host.glView(game), "mRenderer");
		// A GL10 proxy whose every method returns null, so onSurfaceCreated can be called
		// directly.
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
		assertTrue(Host.engine(game, () -> Host.onGLThread(Host.glView(game), () -> renderer.onSurfaceCreated(gl, null))).contains("reloadGraphics"));

		// A second game activity in the same process reloads graphics and does not call main
		// again.
		String second = draw(startGame(), 1280, 720, 2);
		assertTrue(second.contains("reloadGraphics"));
		assertFalse(second.contains("] main"));
	}

	@Test
	public void engineDialogsShowAndTheEnteredTextReachesTheEngine() throws Exception {
		final MainCocosActivity game = (MainCocosActivity) startGame();
		game.showDialog("Title", "Message");
		Host.idle();
		assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The last argument caps the text at 5 characters, as the "Rober" check below shows.
		game.showEditTextDialog("Name", "Bob", InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_FLAG_CAP_WORDS, EditorInfo.IME_ACTION_DONE, 5);
		Host.idle();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(dialog).getTitle());
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Bob", input.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, input.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE, input.getImeOptions());
		input.setText("Robertson");
		assertTrue(Host.engine(game, () -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()).contains("insertText Rober\n"));
	}

	@Test
	public void touchesKeysAndTypedTextReachTheEngine() throws Exception {
		// xhdpi has a density of 2, so the touch at 200,100 pixels reaches the engine as 100,50.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		final Activity game = startGame();
		final HgeGLSurfaceView view = Host.glView(game);
		final HgeEditText editText = Host.find(game.getWindow().getDecorView(), HgeEditText.class);
		String lines = Host.engine(game, () -> {
			int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL };
			for (int action : actions) {
				// All four actions use the same point, and each reaches the engine as pointer 0.
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200, 100, 0));
			}
			// The engine receives the raw key codes: 4 for BACK and 82 for MENU.
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			// Typing sends the whole inserted text, and removing its last character, the 'o' at
			// index 4, sends one deleteBackward.
			editText.setText("héllo");
			editText.getText().delete(4, 5);
		});
		assertTrue(lines, lines.contains("touchesBegin 0:(100.0,50.0)\n"
				+ "[engine] touchesMove 0:(100.0,50.0)\n"
				+ "[engine] touchesEnd 0:(100.0,50.0)\n"
				+ "[engine] touchesCancel 0:(100.0,50.0)\n"
				+ "[engine] keyDown 4\n"
				+ "[engine] keyDown 82\n"
				+ "[engine] insertText héllo\n"
				+ "[engine] deleteBackward\n"));
		final String[] content = new String[1];
		// Reads the engine's text on the GL thread, after every event queued before it has run.
		Host.onGLThread(view, () -> content[0] = new HgeJniBridge().getContentText());
		assertTrue(content[0], content[0].endsWith("héll"));
	}
}
