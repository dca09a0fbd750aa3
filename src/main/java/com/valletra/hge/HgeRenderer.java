/*
 * Drives the native engine from GLSurfaceView's render thread. The surface callbacks record the
 * size and reset native state whenever a new GL context is created. Native initialization waits
 * for a landscape-shaped surface (plus one skipped frame when it happens in onDrawFrame) and then
 * passes screen parameters before calling main once or asking for a graphics reload. Once
 * initialized, every frame goes to native rendering, and a BaseListener is told about first draw,
 * initialization and exit requests.
 */
package com.valletra.hge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HgeRenderer implements GLSurfaceView.Renderer {
	private static final String    TAG                         = "HgeRenderer";

    // Fields
    private static long 		   sAnimationInterval          = (long) (1.0 / 60 * 1000000000L);
    private static final long      NANOSECONDSPERSECOND 	   =  1000000000L;
    private static final long      NANOSECONDSPERMILLISECOND   =  1000000L;

    private int mScreenWidth       = 0;
    private int mScreenHeight      = 0;
    private long mLastTickInNanoSeconds;

    /**
     * Reset in each onSurfaceCreated; while it is false, onDrawFrame draws nothing.
     */
    private boolean nativeInited   = false;
    /**
     * Landscape frames count it down; with 1 the first such frame only decrements it and the
     * second calls initNative. It is never reset.
     */
    private int     drawFrameCounter = 1;  // Delay initialization
    private boolean mainCalled       = false;
    private boolean isFirstDrawCalled = false;
    
    private BaseListener listener  = null;
    
    private final Context context;
    
	private HgeJniBridge jniBridge;

    // Getter & Setter
    public static void setAnimationInterval(final double pAnimationInterval) {
        // Example: 1.0 / 30 gives (long)(33,333,333.3) = 33,333,333 ns.
        sAnimationInterval = (long)(pAnimationInterval * NANOSECONDSPERSECOND);
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    public HgeRenderer(final Context context, HgeJniBridge jniBridge) {
        // Set members
        this.context = context;
        this.jniBridge = jniBridge;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    public void setScreenWidthAndHeight(final int surfaceWidth, final int surfaceHeight) {
    }

    public void setListener(BaseListener listener) {
    	this.listener = listener;
    }

    @Override
    public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
        Log.d(TAG, "::onSurfaceCreated");

        // Dump supported opengl extensions
        String extensionString = pGL10.glGetString(GL10.GL_EXTENSIONS);
        Log.i(TAG, "Supported opengl extensions: " + extensionString);

        // A new GL context has lost the native side's GL resources, so init runs again and reloads them.
        nativeInited = false;

        // Init native side if the surface is already landscape
        if (isLandscape()) {
            // On the first surface the size is still 0, so this is false and initialization waits
            // for onDrawFrame; a re-created surface keeps the earlier size and initializes at
            // once.
            Log.d(TAG, "::onSurfaceCreated calling 'initNative'");
            initNative();
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 pGL10, final int pWidth, final int pHeight) {
        Log.d(TAG, String.format("::onSurfaceChanged width: %d, height: %d", pWidth, pHeight));
        
        mScreenWidth  = pWidth;
        mScreenHeight = pHeight;

        // Pass new screen params only once native side is initialized
        if (nativeInited && isLandscape()) {
            Log.d(TAG, "Passing updated screen params (forced update)");
            passScreenParams(true);
        }
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        if (!nativeInited)
        {
            if (isLandscape()) 
            {
                // Portrait-shaped frames neither count down nor initialize, so native setup waits
                // for a landscape surface.
                if (drawFrameCounter <= 0)
                {
                    Log.d(TAG, "::onDrawFrame calling 'initNative'");
                    initNative();
                }
                else
                {
                    Log.d(TAG, "::onDrawFrame decrement counter");
                    drawFrameCounter--;
                }
            }
        }
        else 
        {
            drawFrameImpl(gl);
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void passScreenParams(final boolean forceUpdate) {
        Log.i(TAG, String.format("Screen size in pixels: (%d; %d)", mScreenWidth, mScreenHeight));

        final float density = getScreenDensity();
        // Pixels are converted to points by truncating division, e.g. 1920 x 1080 at density 3.0
        // gives 640 x 360.
        final int width = (int)(mScreenWidth / density);
        final int height = (int)(mScreenHeight / density);
        
        Log.i(TAG, String.format("Screen size in points: (%d; %d), density: %1.2f", width, height, density));

        jniBridge.setScreenParams(width, height, density, forceUpdate);
    }

    private void initNative()                          
    {
        Log.d(TAG, "::initNative");

        // onSurfaceCreated and onDrawFrame can both reach this method, and the flag makes the
        // second call a no-op.
        if (nativeInited) {
            Log.w(TAG, "::initNative Native has already been inited, exiting");
            return;
        }

        // Set before the native calls, so screen parameters and main see an initialized renderer.
        nativeInited = true;

        passScreenParams(false);

        // The engine's main runs once per process, so a later renderer only reloads graphics.
        if (mainCalled || jniBridge.doesMainCalledOnce()) {
        	jniBridge.requestGraphicsReload();
        } else {
            Log.d(TAG, "before 'main' called");
            jniBridge.callMain();
            Log.d(TAG, "after 'main' called");
            mainCalled = true;
        }
        
        // Records the frame-timing start after main or the reload returns.
        mLastTickInNanoSeconds = System.nanoTime();
        
        if (listener != null) {
        	listener.onAfterSurfaceCreated();
        }
    }

    private void drawFrameImpl(final GL10 gl) {
        // Call draw function into native;
    	final boolean exitRequested = jniBridge.callNativeRender();
    	// Fires on every frame where native rendering reports an exit, not just the first.
    	if(exitRequested && listener != null) {
    		listener.onExitRequested();
    	}
    	
    	// Only the first native render triggers this callback.
    	if (!isFirstDrawCalled && listener != null) {
    		listener.onAfterFirstDrawCall();
    	}
    	
    	// Set even without a listener, so a listener attached later never gets the first-draw
    	// callback.
    	isFirstDrawCalled = true;
    }
    

    private boolean isLandscape() {
        // A square surface counts as landscape, while a zero width or height means no size is
        // known yet.
        return ((mScreenWidth != 0) && (mScreenHeight != 0) && (mScreenWidth >= mScreenHeight));
    }
    
    private float getScreenDensity() {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			final Display d = wm.getDefaultDisplay();
			if (d != null) {
				d.getMetrics(metrics);
				return metrics.density;
			}
		}

		Log.e(TAG, "Cannot get screen density");
		// With the fallback of 1, point sizes equal pixel sizes.
		return 1f;
	}
    
    /**
     * All callbacks default to empty bodies, so subclasses override only what they need.
     */
    public abstract static class BaseListener {
    	
    	public void onAfterSurfaceCreated() {
    		
    	}
    	
    	public void onAfterFirstDrawCall() {
    		
    	}
    	
    	public void onExitRequested() {
    		
    	}
    }
}
