/*
 * Hosts the native game engine in an Android activity. onCreate hands the package name and file
 * paths to the native side through an HgeJniBridge, then builds a renderer and GL surface view
 * that share that bridge and stacks them with a hidden edit text and an optional splash screen.
 * Rendering resumes only when the activity is both resumed and focused: the paused and
 * waitingFocus flags tie onResume, onPause and onWindowFocusChanged together. Engine requests for
 * dialogs go through HgeHandler messages, and requests for GL work are queued on the surface
 * view's render thread.
 */
package com.valletra.hge;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletra.lib.IAssetsManager;

public abstract class HgeActivity extends Activity implements HgeHelper.HgeHelperListener {
	private static final String	TAG						 	 = HgeActivity.class.getSimpleName();

	private HgeHandler			mHandler;
	private HgeGLSurfaceView 	mGLSurfaceView;
	
	private FrameLayout 	  	splashScreenView;
	
	/**
	 * Starts true so that an onPause arriving before any resume() does not pause a second time.
	 */
	private boolean				paused					 	 = true;
	/**
	 * Set when onResume ran without window focus, so the next focus gain performs the deferred
	 * resume().
	 */
	private boolean				waitingFocus		 	 = false;
	
	/**
	 * Single bridge instance shared with the renderer and surface view built below.
	 */
	private HgeJniBridge 		jniBridge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		paused = true;
		waitingFocus = false;
		
		// The native paths are set before the renderer exists, so they are in place before
		// initNative later calls the engine's main.
		jniBridge = new HgeJniBridge();
		
		final ApplicationInfo applicationInfo = getApplicationInfo();
		final String packageName = applicationInfo.packageName;
		jniBridge.setPackageName(packageName);
		
		jniBridge.setWritablePath(getFilesDir().getAbsolutePath());
		jniBridge.setResourcesApkPath(getResourcesApkPath());

		mHandler = new HgeHandler(this);
		
		HgeRenderer glRenderer = createGlRenderer();
		mGLSurfaceView = createGlSurfaceView(glRenderer);
		mGLSurfaceView.pauseRendering();
		
		// The returned FrameLayout holds, in stacking order, the edit text, the GL view and the
		// splash, so the splash covers the game until it is hidden.
		View contentView = createContentView(mGLSurfaceView);
		setContentView(contentView);
		
		// Runs last, once mGLSurfaceView and mHandler are assigned, because the listener methods
		// showDialog, showEditTextDialog and runOnGLThread use both.
		HgeHelper.init(this, this, getAssetsManager());
	}

	/**
	 * HgeHelper is resumed before the GL view; pause() stops them in the same order.
	 */
	private void resume() {
		Log.d(TAG, "resuming game");

		paused = false;
		HgeHelper.onResume();
		mGLSurfaceView.onResume();
	}

	private void pause() {
		Log.d(TAG, "pausing game");
		
		paused = true;
		HgeHelper.onPause();
		mGLSurfaceView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume, has focus: " + hasWindowFocus());
		
		// Without focus the game stays paused; onWindowFocusChanged finishes the resume once focus
		// arrives.
		if (hasWindowFocus()) {
			resume();
		} else {
			Log.d(TAG, "onResume, waiting for a focus");
			waitingFocus = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(TAG, "onPause, has focus: " + hasWindowFocus());
		
		// Cleared so that focus arriving after the pause cannot resume the game in the background.
		waitingFocus = false;
		
		// Guards against pausing twice, for example when onResume only set waitingFocus and
		// resume() never ran.
		if (paused) {
			Log.d(TAG, "onPause, already paused");
		} else {
			pause();
		}
	}
 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		Log.d(TAG, "onWindowFocusChanged, has focus: " + hasFocus);
		
		// Focus changes at other times are ignored; only a pending resume reacts to them.
		if (waitingFocus && hasFocus) {
			Log.d(TAG, "onWindowFocusChanged it has been waiting for a focus, resume game");
			waitingFocus = false;
			resume();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		String orientationStr = "unknown";
		// Any other orientation value keeps the "unknown" label; nothing except logging happens
		// here.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			orientationStr = "landscape";
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			orientationStr = "portrait";
		Log.d(TAG, "New config orientation: " + orientationStr);
	}
	
	@Override
	public void showDialog(String pTitle, String pMessage) {
		// what = 1 marks a plain dialog and what = 2 an edit-box dialog, codes HgeHandler must
		// read the same way.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new HgeHandler.DialogMessage(pTitle, pMessage);
		mHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = new HgeHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
		mHandler.sendMessage(msg);
	}

	@Override
	public void runOnGLThread(final Runnable pRunnable) {
		mGLSurfaceView.queueEvent(pRunnable);
	}
	
	public abstract IAssetsManager getAssetsManager();
	/**
	 * Returning 0 skips the splash screen entirely, and splashScreenView stays null.
	 */
	public abstract int 		   getSplashImageResourceId();
	public abstract String         getResourcesApkPath();

	private View createContentView(HgeGLSurfaceView gLSurfaceView) {
		final ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		final FrameLayout framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);

		final ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final HgeEditText edittext = new HgeEditText(this);
		edittext.setLayoutParams(edittext_layout_params);
		
		// Added first, so the GL view and the splash are drawn above it.
		framelayout.addView(edittext);
		
		final int splashImageResourceId = getSplashImageResourceId();
		if (splashImageResourceId != 0) {
			final ViewGroup.LayoutParams splashLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			splashScreenView = new FrameLayout(this);
			splashScreenView.setLayoutParams(splashLayoutParams);
			final ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(splashLayoutParams);
			imageView.setImageResource(splashImageResourceId);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			splashScreenView.addView(imageView);
			
			final FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Right and bottom margins are in pixels, with the text anchored to the bottom-right
			// corner of the splash.
			textLayoutParams.setMargins(0, 0, 18, 14);
			textLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
	
			final TextView loadingText = new TextView(this);
			loadingText.setLayoutParams(textLayoutParams);
			loadingText.setTextColor(Color.WHITE);
			loadingText.setText("Loading...");
			loadingText.setTextSize(20);
			loadingText.setTypeface(loadingText.getTypeface(), Typeface.BOLD);
			
			splashScreenView.addView(loadingText);
		}
		
		gLSurfaceView.setHgeEditText(edittext);
		framelayout.addView(gLSurfaceView);

		// Added last so it is drawn above the GL view until onAfterFirstDrawCall hides it.
		if (splashScreenView != null)
			framelayout.addView(splashScreenView);
		
		return framelayout;
	}

	private HgeGLSurfaceView createGlSurfaceView(HgeRenderer glRenderer) {
		final HgeGLSurfaceView gLSurfaceView = new HgeGLSurfaceView(this, jniBridge);
		gLSurfaceView.setHgeRenderer(glRenderer);
		
		return gLSurfaceView;
	}
	
	private HgeRenderer createGlRenderer() {
		final HgeRenderer renderer = new HgeRenderer(this, jniBridge);
		// Renderer callbacks arrive on the GL thread, so each one posts its work to mHandler
		// instead of touching views directly.
		renderer.setListener(new HgeRenderer.BaseListener() {
			@Override
			public void onAfterFirstDrawCall() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Null when getSplashImageResourceId returned 0.
						if (splashScreenView != null) {
							splashScreenView.setVisibility(View.INVISIBLE);
						}
					}
				});
			}

			@Override
			public void onExitRequested() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Ends the whole process, which also ends the native engine state.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}
		});
		
		return renderer;
	}
}
