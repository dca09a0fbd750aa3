/*
 * Wraps the engine's static native functions in instance methods used by the activity, renderer
 * and surface view. Each method forwards its arguments and returns the native result unchanged, so
 * all state lives on the native side and every instance reaches the same state. The activity sets
 * the package name and paths first, and the renderer then passes screen parameters before calling
 * main or requesting a graphics reload.
 */
package com.valletra.hge;

public class HgeJniBridge {

	public void setPackageName(String packageName) {
		nativeSetPackageName(packageName);
	}
	
	public void setWritablePath(String writablePath) {
		nativeSetWritablePath(writablePath);
	}
	
	public void setResourcesApkPath(String resourcesApkPath) {
		nativeSetResourcesApkPath(resourcesApkPath);
	}
	
	/**
	 * width and height are in density-independent points, and pxPerUnit is the density that
	 * converts them back to pixels.
	 */
	public void setScreenParams(int width, int height, float pxPerUnit, boolean forceUpdate) {
		nativeSetScreenParams(width, height, pxPerUnit, forceUpdate);
	}
	
	/**
	 * HgeRenderer calls this only when neither its own flag nor doesMainCalledOnce reports an
	 * earlier call.
	 */
	public int callMain() {
		return main();
	}
	
	public boolean doesMainCalledOnce() {
		return nativeDoesMainCalledOnce();
	}
	
	public void requestGraphicsReload() {
		nativeReloadGraphics();
	}
	
	/**
	 * HgeRenderer treats a true result as a request to exit the app.
	 */
	public boolean callNativeRender() {
		return nativeRender();
	}
	
	public void sendTouchesBegin(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}
	
	/**
	 * ids, xs and ys are parallel arrays, with index i describing one pointer.
	 */
	public void sendTouchesMove(int[] ids, float[] xs, float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}
	
	public void sendTouchesEnd(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}
	
	public void sendTouchesCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}
	
	public boolean sendKeyDown(int keyCode) {
		return nativeKeyDown(keyCode);
	}
	
	public void sendInsertText(String pText) {
		nativeInsertText(pText);
	}
	
	public void sendDeleteBackward() {
		nativeDeleteBackward();
	}
	
	public String getContentText() {
		return nativeGetContentText();
	}
	
	public void callNativeOnPause() {
		nativeOnPause();
	}
	
	public void callNativeOnResume() {
		nativeOnResume();
	}
	
	private static native void	   nativeSetPackageName(final String packageName);
	private static native void	   nativeSetWritablePath(final String path);
	private static native void	   nativeSetResourcesApkPath(final String path);
	private static native void 	   nativeSetScreenParams(final int width, final int height, final float pxPerUnit, final boolean forceUpdate);	
	private static native boolean  nativeDoesMainCalledOnce();
	/**
	 * Unlike its neighbours, this native entry point carries no "native" prefix, so its native
	 * symbol follows the bare name.
	 */
	private static native int 	   main();
	private static native void 	   nativeReloadGraphics();
	private static native boolean  nativeRender();
	private static native void	   nativeTouchesBegin(final int id, final float x, final float y);
	private static native void	   nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);
	private static native void	   nativeTouchesEnd(final int id, final float x, final float y);
	private static native void	   nativeTouchesCancel(final int[] ids, final float[] xs, final float[] ys);
	private static native boolean  nativeKeyDown(final int keyCode);
	private static native void	   nativeInsertText(final String pText);
	private static native void	   nativeDeleteBackward();
	private static native String   nativeGetContentText();
	private static native void     nativeOnPause();
	private static native void     nativeOnResume();
}
