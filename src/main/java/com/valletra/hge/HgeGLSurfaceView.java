/*
 * Turns touches, back and menu key presses and edits in the linked edit text into calls on the JNI
 * bridge. Each call is queued with queueEvent, so the engine gets them on the GL thread in the
 * order they happened. Touch coordinates are divided by the display density before they are sent.
 * GLSurfaceView throws if setRenderer is called a second time, so setHgeRenderer is meant to run
 * once.
 */
package com.valletra.hge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's GL view. Touches, the back and menu keys and text typed into the edit text go to the
 * engine, always on the GL thread.
 */
public class HgeGLSurfaceView extends GLSurfaceView {

	private final HgeJniBridge jniBridge;
	private HgeEditText mHgeEditText;

	public HgeGLSurfaceView(Context context, HgeJniBridge jniBridge) {
		super(context);
		this.jniBridge = jniBridge;
		// Lets the view take focus from a touch, so key events such as back and menu reach
		// onKeyDown.
		setFocusableInTouchMode(true);
	}

	public void setHgeRenderer(HgeRenderer renderer) {
		setRenderer(renderer);
	}

	/**
	 * Holds rendering back until the first onResume.
	 */
	public void pauseRendering() {
		super.onPause();
	}

	public void setHgeEditText(HgeEditText editText) {
		mHgeEditText = editText;
		mHgeEditText.setGLSurfaceView(this);
		mHgeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, final int before, int count) {
				// The span the editor replaced: before chars were removed at start and count chars
				// were put in. Example: an IME turning "ab" into "abc" reports start 0, before 2
				// and count 3, which gives two backward deletes and then an insert of "abc".
				final String inserted = s.subSequence(start, start + count).toString();
				queueEvent(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < before; i++) {
							jniBridge.sendDeleteBackward();
						}
						// A pure deletion has count 0 and sends no insert.
						if (inserted.length() > 0) {
							jniBridge.sendInsertText(inserted);
						}
					}
				});
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates go to the engine in density-independent pixels: with density 2.0, a raw x of
		// 300 is sent as 150.
		final float density = getResources().getDisplayMetrics().density;
		final int pointerCount = event.getPointerCount();
		// The arrays are new for each event, so the runnables queued below read values the UI
		// thread never writes again.
		final int[] ids = new int[pointerCount];
		final float[] xs = new float[pointerCount];
		final float[] ys = new float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i) / density;
			ys[i] = event.getY(i) / density;
		}
		// For down and up actions the action index picks the one pointer that changed; for move
		// and cancel the arrays of every pointer are sent.
		final int index = event.getActionIndex();
		final int id = ids[index];
		final float x = xs[index];
		final float y = ys[index];

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						jniBridge.sendTouchesBegin(id, x, y);
					}
				});
				break;
			case MotionEvent.ACTION_MOVE:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						jniBridge.sendTouchesMove(ids, xs, ys);
					}
				});
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						jniBridge.sendTouchesEnd(id, x, y);
					}
				});
				break;
			case MotionEvent.ACTION_CANCEL:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						jniBridge.sendTouchesCancel(ids, xs, ys);
					}
				});
				break;
		}
		// Every event is claimed, including actions the switch passes over.
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Only back and menu are taken; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					jniBridge.sendKeyDown(keyCode);
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
