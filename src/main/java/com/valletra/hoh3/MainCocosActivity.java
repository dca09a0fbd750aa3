/*
 * Hosts the native game engine in an Android activity and gives that native code a set of Java
 * services: configuration, store purchases, analytics, ads, URLs, email and device-keyed
 * encryption. onCreate loads a config from assets first, then starts each service the config
 * allows. It stores the instance in a static field so that the static jni_ methods can reach it.
 * Purchase requests go to either the GetJar wrapper or the store-specific manager. Results go back
 * to native code on the GL thread, tagged with the caller's request id.
 */
package com.valletra.hoh3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;

import com.alawar.moregames.api.LaunchEnum;
import com.alawar.moregames.api.MoreGamesAction;
import com.alawar.moregames.api.NewContnentHelper;
import com.alawar.subscriber.SubscriberActivity;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.Helpers;
import com.valletra.hge.HgeActivity;
import com.valletra.hge.HgeHelper;
import com.valletra.hoh3.config.ConfigLoader;
import com.valletra.hoh3.config.ConfigProvider;
import com.valletra.hoh3.purchases.AmazonPurchaseManager;
import com.valletra.hoh3.purchases.GetJarWrapper;
import com.valletra.hoh3.purchases.GooglePlayPurchaseManager;
import com.valletra.hoh3.purchases.PurchaseManager;
import com.valletra.hoh3.util.Base64;
import com.valletra.hoh3.util.Encrypter;
import com.valletra.lib.IAssetsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements MoreGamesAction, so the more-games helper can call back into this activity; that
 * callback has an empty body here.
 */
public class MainCocosActivity extends HgeActivity implements MoreGamesAction {
	
	private static final String TAG = "MainCocosActivity";
	private static final String CONFIG_DIR_NAME = "shipping_configurations";
	
	/**
	 * Set in onCreate and never cleared. Every jni_ method reads it, so none of them may run
	 * before onCreate has assigned it.
	 */
	private static MainCocosActivity sActivity;
	/**
	 * Holds the package name, not a separate secret. It is reused for both install tracking and
	 * purchase events.
	 */
	private static String AppsFlyerApiKey;
	
	static {
		// Static initializer: the native libraries must be loaded before any native method is
		// called. The "bass" library is loaded before "hoh3".
		System.loadLibrary("bass");
		System.loadLibrary("hoh3");
	}
	
	/**
	 * Loaded before super.onCreate and read by almost every method. Nothing in this class sets it
	 * back to null.
	 */
	private ConfigProvider config;
	/**
	 * Cached once in onCreate. Every later Chartboost call checks this flag, so the SDK is never
	 * touched unless it was started.
	 */
	private boolean chartboostEnabled = false; 
	private NewContnentHelper moreGamesHelper = null;
	private DialogsManager dialogsManager = null;
	private PurchaseManager mainPurchaseManager = null;
	private GetJarWrapper getJarWrapper = null;
	/**
	 * Stays null when GetJar is off. isGetJarProduct treats null as "no GetJar products".
	 */
	private List<GetJarWrapper.ProductInfo> getJarProductInfoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate begin");
		
		// Only logs these environment variables for diagnostics; their values are not used.
		String preloadParam = System.getenv("LD_PRELOAD");
		Log.d(TAG, "LD_PRELOAD env: " + preloadParam);
		String traceFileParam = System.getenv("TRACE_FILE");
		Log.d(TAG, "TRACE_FILE env: " + traceFileParam);
		
        // The config must exist before super.onCreate, in case the base class calls overrides that
        // read it, such as getResourcesApkPath. A load failure is fatal: it is rethrown as a
        // RuntimeException and ends startup.
        try {
        	config = getConfig(this);
        } catch (Exception ex) {
            Log.e(TAG, "Couldn't load config: " + ex);
            throw new RuntimeException("Couldn't load config", ex);
        }

		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate begin - custom");
		
		//set resources base path
		if (!config.isGameResourcesDownloadable()) {
			// Only bundled resources get a native base path. Downloadable resources are instead
			// located through getResourcesApkPath, in the expansion file.
			nativeSetResourcesBasePath("game_res");
		}
		
		AppsFlyerApiKey = getPackageName();
		if (config.isAppsFlyerAllowed()) {
			Log.d(TAG, "AppsFlyer allowed, initialization");
			AppsFlyerLib.sendTracking(this, AppsFlyerApiKey);
		}
		
		// Published after the config is loaded and before the services start, so jni_ calls made
		// from here on can see the config.
		sActivity = this;
		
		dialogsManager = new DialogsManager(this, new Handler(), this);
		
		moreGamesHelper = new NewContnentHelper(this);
		// Asks the helper for module updates, passing this activity as the MoreGamesAction to call
		// back.
		moreGamesHelper.getModuleUpdates(this);
		
		chartboostEnabled = config.isChartboostAllowed();
        if (chartboostEnabled) {
        	Log.d(TAG, "Chartboost allowed, initialization");
	        Chartboost chartboost = Chartboost.sharedChartboost();
	        chartboost.onCreate(this,
	        		config.getChartboostAppId(),
	        		config.getChartboostAppSignature(),
	        	    null);
	        chartboost.setImpressionsUseActivities(true);
	        chartboost.startSession();
        }
        
        if (config.isGetJarAllowed()) {
    		Log.d(TAG, "GetJar allowed, initialization");
        	try {
	        	// Three fixed offers, with costs of 25, 40 and 140. Their ids must match the ids
	        	// the native code passes to purchaseProduct and isProductPurchased; otherwise
	        	// choosePurchaseManager sends those products to the main store instead.
	        	getJarProductInfoList = new ArrayList<GetJarWrapper.ProductInfo>();
        		
	        	getJarProductInfoList.add( // one free chapter
	        			new GetJarWrapper.ProductInfo(
	        					"getjar.1chapter.unlock", // id
	        					"Earn 1 chapter", // name
	        					"Earn 1 chapter",
	        					25, // cost
	        					false)); // isVirtual
	        	
	        	getJarProductInfoList.add( // three free chapters
	        			new GetJarWrapper.ProductInfo(
	        					"getjar.3chapters.unlock", // id
	        					"Earn 3 chapters", // name
	        					"Earn 3 chapters",
	        					40, // cost
	        					false)); // isVirtual
        		
	        	getJarProductInfoList.add(
	        			new GetJarWrapper.ProductInfo(
	        					"getjar.full_game.unlock", // id
	        					"Earn full game", // name
	        					"Earn full game",
	        					140, // cost
	        					true)); // isVirtual
	        	
		        // The wrapper gets the same list, so routing here and offers in the wrapper share
		        // a single product catalogue.
		        getJarWrapper = new GetJarWrapper(config.getGetJarAppToken(),
		        								  config.getGetJarEncryptionKey(),
		        								  this, // activity
		        								  new Handler(),
		        								  getJarProductInfoList);
		        getJarWrapper.init();
	        } catch (InterruptedException ex) {
	        	Log.e(TAG, "Couldn't init GetJar: " + ex);
	        	throw new RuntimeException("Couldn't init GetJar", ex);
	        }
        }
        
        try {
        	mainPurchaseManager = createPurchaseManager();
        } catch (Exception ex) {
            Log.e(TAG, "Couldn't create purchase manager: " + ex);
            throw new RuntimeException("Couldn't create purchase manager", ex);
        }
        
        // A null manager is valid and means the store key is "none". Later purchase calls for
        // non-GetJar products will then throw in choosePurchaseManager.
        if (mainPurchaseManager != null) {
        	mainPurchaseManager.init();
        }
        
		Log.d(TAG, "onCreate end");
	}
	
	/**
	 * Maps the config's store key to a manager. "google_play" gets the license key and the
	 * debuggable flag, "amazon" gets a manager with no key, and "none" gives null. Any other
	 * value, including a null key, throws, which aborts onCreate.
	 */
	private PurchaseManager createPurchaseManager() throws Exception {
    	PurchaseManager pm = null;

    	String androidStoreKey = config.getAndroidStore();
        Log.d(TAG, String.format("Creating purchase manager, android store key: %s", androidStoreKey));
        if ("google_play".equals(androidStoreKey)) {
        	pm = new GooglePlayPurchaseManager(this, config.getGoogleLicenseKey(), isDebuggable(this));
        } else if ("amazon".equals(androidStoreKey)) {
        	pm = new AmazonPurchaseManager(this);
        } else if ("none".equals(androidStoreKey)) {
        	pm = null;
        } else {
            throw new Exception(String.format("Invalid android store key: %s", androidStoreKey));
        }
        
        return pm;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		
		if (mainPurchaseManager != null) {
			mainPurchaseManager.dispose();
		}
		mainPurchaseManager = null;
		
		if (getJarWrapper != null) {
			getJarWrapper.dispose();
		}
		getJarWrapper = null;
		
		if (moreGamesHelper != null) {
			moreGamesHelper.stopServiceConnection();
		}
		moreGamesHelper = null;

        if (chartboostEnabled) {
        	Chartboost.sharedChartboost().onDestroy(this);
        }
		
		Log.d(TAG, "onDestroy killing process, pid: " + android.os.Process.myPid());
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    // The purchase manager sees the result first. Only when it reports the result as unhandled
	    // does the base class receive it.
	    if (mainPurchaseManager != null && mainPurchaseManager.handleActivityResult(requestCode, resultCode, data)) {
	        Log.d(TAG, "onActivityResult handled by PurchaseManager.");
	    } else {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart begin");
		super.onStart();
		
		Log.d(TAG, "onStart begin - custom");
		// Each session started here is ended in onStop, so analytics sessions follow the
		// activity's visible lifetime.
		FlurryAgent.onStartSession(this, config.getFlurryApiKey());
		if (chartboostEnabled) {
			Chartboost.sharedChartboost().onStart(this);
		}
		
		Log.d(TAG, "onStart end");
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop begin");
		super.onStop();
		
		Log.d(TAG, "onStop begin - custom");
		FlurryAgent.onEndSession(this);
		if (chartboostEnabled) {
			Chartboost.sharedChartboost().onStop(this);
		}
		
		Log.d(TAG, "onStop end");
	}
	
	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart begin");
		super.onRestart();
		Log.d(TAG, "onRestart end");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume begin, has focus: " + hasWindowFocus());
		super.onResume();
		Log.d(TAG, "onResume end");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause begin");
		super.onPause();
		Log.d(TAG, "onPause end");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged, has focus: " + hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
        // Chartboost gets the first chance at the back key, for example to close an interstitial.
        // Normal back handling runs only if Chartboost is off or did not consume the event.
        if (!chartboostEnabled || !Chartboost.sharedChartboost().onBackPressed())
            super.onBackPressed();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.w(TAG, "LOW MEMORY");
        super.onLowMemory();
    }

	/**
	 * Implemented in the native library loaded by the static initializer.
	 */
	private native void nativeSetResourcesBasePath(String basePath);
	
	@Override
	public String getResourcesApkPath() {
		String path = null;
		
		if (config.isGameResourcesDownloadable()) {
		    XAPKFile xf = AppExpansionInfoProvider.getExpansionFilesInfo()[0];
		    String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
		    path = Helpers.getFileResourcePath(this, fileName);
		} else {
			path = this.getPackageResourcePath();
		}
		
	    Log.i(TAG, "Resource APK path: " + path);
		return path;
	}

    @Override
    public IAssetsManager getAssetsManager() {
        return null;
    }
    
    @Override
	public int getSplashImageResourceId() {
		return R.drawable.logo_1;
	}
	
    /**
     * Static so that it can run with any Context, before or without an instance. It installs a
     * chooser that maps the package name to a config name, then loads the single file found in the
     * config directory.
     */
    public static ConfigProvider getConfig(final Context ctx) throws Exception {
    	ConfigLoader.setConfigChooser( // to choose config name based on package name
    			new ConfigLoader.ConfigChooser() {
					@Override
					public String getConfigName() {
						return chooseConfigName(ctx);
					}
    			});
    	String configFilePath = getConfigFileName(ctx);
    	Log.d(TAG, String.format("Loading configuration, config file path (rel to 'assets' dir): %s", configFilePath));
		return ConfigLoader.loadConfigFromAssets(ctx, configFilePath);
    }

    //
    // Returns config file path relative to "assets" directory.
    //
	private static String getConfigFileName(Context context) throws Exception {
    	String dir = CONFIG_DIR_NAME;
        AssetManager assetManager = context.getAssets();
        String[] files = assetManager.list(dir);
        if (files.length != 1) {
			throw new Exception(String.format(
					"Expected 1 config file in '%s' directory but found: %d",
					dir, files.length));
		}
        String filename = files[0];
        File file = new File(dir, filename);
        return file.getPath();
    }

	/**
	 * Returns a config name for each of the two known package names. Any other package gets null,
	 * and how null is handled is up to ConfigLoader.
	 */
	private static String chooseConfigName(final Context ctx) {
		String pckgName = ctx.getPackageName();
		Log.d(TAG, "Choosing config name. Package name: " + pckgName);
		if (pckgName.equals("com.alawar.hoh3free")) {
			return "google_play_free";
		} else if (pckgName.equals("com.alawar.hoh3full")) {
			return "google_play_full";
		} else {
			return null;
		}
	}
	
    /**
     * Reports whether the installed app carries the debuggable flag. If the package lookup fails,
     * it falls back to false.
     */
    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            // The AND with FLAG_DEBUGGABLE leaves a nonzero value only when that bit is set in the
            // application's flags.
            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return debuggable;
    }
    
    /**
     * Replaces each "<packagename>" in the configured template with this package name. A missing
     * template gives "", not null, so native callers always receive a string.
     */
    public String getRateMyAppUrl() {
        String pckgName = this.getPackageName();
        String urlTemplate = config.getRateMyAppUrl();
		Log.d(TAG, "Rate my app url template: " + urlTemplate);
		if (urlTemplate == null) {
			return "";
		} else {
	        return urlTemplate.replace("<packagename>", pckgName);
		}
    }

    /**
     * Unlike getRateMyAppUrl, a missing template gives null here. showMoreGames uses that null to
     * choose the built-in module.
     */
    public String getMoreGamesUrl() {
    	String url;
        String urlTemplate = config.getMoreGamesUrl();
        if (urlTemplate == null) {
        	url = null;
        } else {
	        String pckgName = this.getPackageName();
			Log.d(TAG, "More games url template: " + urlTemplate);
	        url = urlTemplate.replace("<packagename>", pckgName);
        }
    	return url;
    }
    
    /**
     * Always builds the store details page address from the package name, whatever store the
     * config names.
     */
    public String getGameUrl() {
    	String pckgName = this.getPackageName();
    	return "http://play.google.com/store/apps/details?id=" + pckgName;
    }

    /**
     * A configured URL wins and opens in a viewer. Without one, the helper's more-games module
     * starts with the default launch mode.
     */
    public void showMoreGames() {
    	String url = getMoreGamesUrl();
    	if (url == null) {
			Log.d(TAG, "No 'more games' url defined, opening alawar more games UI");
    		moreGamesHelper.startMoreGamesModule(LaunchEnum.DEFAULT);
    	} else {
			Log.d(TAG, "'More games' url defined, opening it: " + url);
			openUrl(url);
    	}
    }
    
    /**
     * When no app can handle the URI, the failure is logged and ignored, so native callers do not
     * see it.
     */
    public void openUrl(final String url) {
    	try {
    		Log.d(TAG, "openUrl requested: " + url);
    		Uri uri = Uri.parse(url);
    		Intent launch = new Intent(Intent.ACTION_VIEW, uri);
    		this.startActivity(launch);
    	} catch (ActivityNotFoundException ex) {
    		Log.e(TAG, "openUrl failed: " + ex.toString());
    	}
    }
    
    public void sendEmail(final String subject, final String messageBody) {
        try {
        	// A mailto URI with an empty address leaves the recipient for the user to fill in. The
        	// body is converted from HTML to styled text for the mail app.
        	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        	intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageBody));
        	startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        	Log.e(TAG, "sendEmail failed: " + ex.toString());
        }
    }
    
    /**
     * Formats the version as "name (code)", for example "1.2 (12)". It returns "n/a" if the
     * package lookup fails.
     */
    public String getAppVersion() {
    	PackageManager pm = getPackageManager();
    	String result = "n/a";
    	try {
			PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			int versionCode = pInfo.versionCode;
	        result = versionName + " (" + versionCode + ")";
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return result;
    }

    /**
     * Does a linear id match over the GetJar offers. It returns false when GetJar was never set
     * up.
     */
    private boolean isGetJarProduct(String productId) {
    	boolean result = false;
    	if (getJarProductInfoList != null) {
    		for (GetJarWrapper.ProductInfo p: getJarProductInfoList) {
    			if (p.getId().equals(productId)) {
    				result = true;
    				break;
    			}
    		}
    	}
    	return result;
    }
    
	/**
	 * The listener tracks successful purchases that report a price, then hands the outcome to
	 * native code with the caller's request id. The native side matches the result to its request
	 * through that id.
	 */
	public void purchaseProduct(final int uniqueRequestId, String productId) throws Exception {
		//invokes native method with unique id and result of purchase
		PurchaseManager.ProductPurchaseListener listener = new PurchaseManager.ProductPurchaseListener() {
			@Override
			public void onPurchaseFinished(final String productId, String price, final boolean success) {
				if (success) {
					if (price != null && config.isAppsFlyerAllowed() ) {
						AppsFlyerLib.sendTrackingWithEvent(MainCocosActivity.this, AppsFlyerApiKey, productId, price);
					}
				}
				//run on ogl thread
				MainCocosActivity.this.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						nativePurchaseFinished(uniqueRequestId, productId, success);
					}
				});
			}
		};
		
		PurchaseManager pm = choosePurchaseManager(true /* checkGetJar */, productId);
		pm.purchaseProduct(productId, listener);
	}
	
	/**
	 * Restoring always uses the main store manager, never GetJar. It throws if no main manager
	 * exists.
	 */
	public void restorePurchases(final int uniqueRequestId) throws Exception {
		PurchaseManager.PurchasesRestoreListener listener = new PurchaseManager.PurchasesRestoreListener() {
			@Override
			public void onRestoreFinished(final boolean success) {
				//run on ogl thread
				MainCocosActivity.this.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						nativeRestoreFinished(uniqueRequestId, success);
					}
				});
			}
		};
		
		PurchaseManager pm = choosePurchaseManager(false /* checkGetJar */, null /* productId */);
		pm.restorePurchases(listener);
	}
	
	/**
	 * Uses the same routing as purchaseProduct, so a GetJar offer is checked against GetJar and
	 * every other product against the main store.
	 */
	public boolean isProductPurchased(String productId) throws Exception {
		PurchaseManager pm = choosePurchaseManager(true /* checkGetJar */, productId);
		return pm.isProductPurchased(productId);
	}

	/**
	 * GetJar is chosen only when asked for, when the config allows it and when the id is one of
	 * its offers. For example, "getjar.3chapters.unlock" goes to GetJar, while any other id goes
	 * to the main manager, or throws when that manager is null.
	 */
	private PurchaseManager choosePurchaseManager(boolean checkGetJar, String productId) throws Exception {
		PurchaseManager result = null;
		if (checkGetJar && config.isGetJarAllowed() && isGetJarProduct(productId)) {
			result = getJarWrapper;
		} else {
			if (mainPurchaseManager != null) {
				result = mainPurchaseManager;
			} else {
				Log.e(TAG, "::choosePurchaseManager mainPurchaseManager requested but it doesn't inited, throwing exception");
				throw new Exception("mainPurchaseManager requested but it doesn't inited");
			}
		}
		return result;
	}
	
	/**
	 * Implemented natively, and called only from the GL-thread runnables above.
	 */
	private native void nativePurchaseFinished(int uniqueRequestId, String productId, boolean success);
	private native void nativeRestoreFinished(int uniqueRequestId, boolean success);
	
	/**
	 * The free edition is recognised by package name alone, not by config.
	 */
	public boolean isFreemiumVersion() {
		return getPackageName().equals("com.alawar.hoh3free");
	}
	
	public void showSubscribeNewsletter() {
		Intent intent = new Intent(this, SubscriberActivity.class);
		startActivity(intent);		
	}
	
	public void logEvent(final String eventId) {
		FlurryAgent.logEvent(eventId, null);
	}

	/**
	 * A null location caches the default interstitial. Nothing happens when Chartboost is
	 * disabled.
	 */
	public void cacheChartboostAds(String locationName) {
		if (chartboostEnabled) {
			if (locationName == null) {
				Chartboost.sharedChartboost().cacheInterstitial();
			} else {
				Chartboost.sharedChartboost().cacheInterstitial(locationName);
			}
		}
	}

	/**
	 * Follows the same null-location rule as cacheChartboostAds, but shows the ad instead of
	 * caching it.
	 */
	public void showChartboostAds(String locationName) {
		if (chartboostEnabled) {
			if (locationName == null) {
				Chartboost.sharedChartboost().showInterstitial();
			} else {
				Chartboost.sharedChartboost().showInterstitial(locationName);
			}
		}
	}

	// ========================== Implement MoreGamesAction ===========================================================

	@Override
	public void processNewData(int gamesAmount, int newsAmount) {
	}
	
	// =================================================================================================================
	// Methods called from JNI (custom native code)
	// =================================================================================================================
	
	public static String jni_getRateMyAppUrl() {
		// Every static bridge below forwards to sActivity. Calling any of them before onCreate has
		// assigned it fails with a NullPointerException.
		return sActivity.getRateMyAppUrl();
	}

	public static boolean jni_isRateMyAppEnabled() {
		return sActivity.config.isRateMyAppEnabled();
	}

	public static String jni_getGameUrl() {
		return sActivity.getGameUrl();
	}
	
	public static void jni_openUrl(String url) {
		sActivity.openUrl(url);
	}
	
	public static void jni_sendEmail(String subject, String messageBody) {
		sActivity.sendEmail(subject, messageBody);
	}
	
	public static String jni_getAppVersion() {
    	return sActivity.getAppVersion();
	}
	
	public static String jni_getCurrentLanguage() {
		// Reads the language from the engine helper rather than from this activity.
		return HgeHelper.getCurrentLanguage();
	}
	
	public static void jni_purchaseProduct(int uniqueRequestId, String productId) throws Exception {
		sActivity.purchaseProduct(uniqueRequestId, productId);
	}
	
	public static void jni_restorePurchases(final int uniqueRequestId) throws Exception {
		sActivity.restorePurchases(uniqueRequestId);
	}
	
	public static boolean jni_isProductPurchased(String productId) throws Exception {
		return sActivity.isProductPurchased(productId);
	}

	public static boolean jni_isFreemiumVersion() {
		return sActivity.isFreemiumVersion();
	}
	
	public static boolean jni_isGetJarEnabled() {
		return sActivity.config.isGetJarAllowed();
	}
	
	public static void jni_showMoreGames() {
		sActivity.showMoreGames();
	}
	
	public static boolean jni_isMoreGamesEnabled() {
		return sActivity.config.isMoreGamesEnabled();
	}

	public static void jni_showSubscribeNewsletter() {
		sActivity.showSubscribeNewsletter();
	}
	
	public static boolean jni_isSubscribeNewsletterEnabled() {
		return sActivity.config.isSubscribeNewsletterEnabled();
	}
	
	public static boolean jni_isTellAFriendEnabled() {
		return sActivity.config.isTellAFriendEnabled();
	}

	public static boolean jni_isFacebookLikeEnabled() {
		return sActivity.config.isFacebookLikeEnabled();
	}

	public static void jni_logEvent(String eventId) {
		sActivity.logEvent(eventId);
	}
	
	public static void jni_cacheChartboostAds(String locationName) {
		sActivity.cacheChartboostAds(locationName);
	}
	
	public static void jni_showChartboostAds(String locationName) {
		sActivity.showChartboostAds(locationName);
	}
	
	/**
	 * The character classifiers let native code rely on Java's Unicode categories instead of its
	 * own tables.
	 */
	public static boolean jni_isDigitChar(char c) {
		return Character.isDigit(c);
	}
	
	public static boolean jni_isLetterChar(char c) {
		return Character.isLetter(c);
	}
	
	public static boolean jni_isPunctChar(char c) {
        int type = Character.getType(c);
		// Counts a character as punctuation when its general category is one of the seven Unicode
		// punctuation categories. Symbols such as currency or math signs are not included.
		return type == Character.CONNECTOR_PUNCTUATION ||
		       type == Character.DASH_PUNCTUATION ||	
		       type == Character.START_PUNCTUATION ||
		       type == Character.END_PUNCTUATION || 
		       type == Character.INITIAL_QUOTE_PUNCTUATION || 
		       type == Character.FINAL_QUOTE_PUNCTUATION || 
		       type == Character.OTHER_PUNCTUATION; 
	}

	public static boolean jni_isWhitespaceChar(char c) {
		return Character.isWhitespace(c);
	}

	/**
	 * Encrypts with a key derived from the device's ANDROID_ID, so the output can only be
	 * decrypted on the same device. The text is encoded as UTF-8, then the ciphertext is
	 * Base64-encoded.
	 */
	public static String jni_encryptAndEncodeBase64(String plainStr) throws Exception {
		String id = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		byte[] plainData = plainStr.getBytes("UTF-8");
		byte[] encData = Encrypter.encrypt(plainData, id);
		return Base64.encode(encData);
	}
	
	/**
	 * A Base64 decode failure still throws. Any failure in decryption or UTF-8 conversion, such as
	 * data from another device, returns an empty string instead.
	 */
	public static String jni_decodeBase64AndDecrypt(String encStr) throws Exception {
		String id = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		byte[] encData = Base64.decode(encStr);
		String plainStr;
		try {
			byte[] plainData = Encrypter.decrypt(encData, id);
			plainStr = new String(plainData, "UTF-8");
		} catch (Exception ex) {
			plainStr = "";
		}
		return plainStr;
	}
	
}
