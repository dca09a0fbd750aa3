/*
 * Calls MainCocosActivity's static jni_ entry points the way the engine would, with a fresh game
 * activity started before each test. The tests check return values and also what each call causes:
 * engine lines captured by Host.engine, intents the activity starts, and log lines under the tags
 * the bundled libraries write to. Purchase state is seeded by writing static fields of
 * GetJarContext and InAppBillingClient through reflection. Host.configure with a Configured
 * activity covers the store-less and custom more-games cases.
 */
package com.valletra.hoh3;

import static com.valletra.hoh3.MainCocosActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alawar.subscriber.SubscriberActivity;
import com.android.vending.billing.InAppBillingClient;
import com.getjar.sdk.GetJarContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

/**
 * What the engine calls: MainCocosActivity's jni_ methods on the shipped (free edition)
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced when a test starts a differently configured game.
	 */
	private MainCocosActivity game;

	@Before
	public void startGame() throws Exception {
		game = (MainCocosActivity) Host.start(new Intent(app, MainCocosActivity.class));
	}

	/**
	 * Ends each message with a newline, so one contains check can match a run of several
	 * consecutive messages.
	 */
	private static String logged(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@Test
	public void purchasesGoToTheStoreOrToGetJarAndTheAnswersReachTheEngine() throws Exception {
		// With nothing earned or bought, the engine is told the purchase failed, under the same
		// request id 7 it passed in.
		assertTrue(Host.engine(game, () -> jni_purchaseProduct(7, "chapter2")).contains("purchaseFinished 7 chapter2 false\n"));
		assertFalse(jni_isProductPurchased("chapter2"));
		// Marks the product as earned before asking for it.
		ReflectionHelpers.<Set<String>>getStaticField(GetJarContext.class, "sEarned").add("getjar.3chapters.unlock");
		assertTrue(Host.engine(game, () -> jni_purchaseProduct(8, "getjar.3chapters.unlock")).contains("purchaseFinished 8 getjar.3chapters.unlock true\n"));
		assertTrue(jni_isProductPurchased("getjar.3chapters.unlock"));
	}

	@Test
	public void aProductBoughtInTheStoreIsPurchasedRestoredFromItAndItsPurchaseIsTracked() throws Exception {
		// The price recorded here, "$4.99", reappears in the tracking line checked at the end.
		ReflectionHelpers.<Map<String, String>>getStaticField(InAppBillingClient.class, "sBought").put("full_game", "$4.99");
		assertTrue(Host.engine(game, () -> jni_restorePurchases(9)).contains("restoreFinished 9 true\n"));
		assertTrue(logged("GooglePlayPurchaseManager").contains("restored [full_game]"));
		assertTrue(jni_isProductPurchased("full_game"));
		assertTrue(Host.engine(game, () -> jni_purchaseProduct(10, "full_game")).contains("purchaseFinished 10 full_game true\n"));
		// Buying a product that is already owned still reports success and is tracked with its
		// package, product and price.
		assertTrue(logged("AppsFlyerLib").contains("sendTrackingWithEvent com.alawar.hoh3free full_game $4.99"));
	}

	@Test
	public void withoutAStoreThePurchaseCallsThrow() throws Exception {
		// Setting androidStore to none leaves the game without a store.
		Host.configure("{\"androidStore\": \"none\"}");
		Host.start(new Intent(app, Host.ConfiguredGame.class));
		assertThrows(Exception.class, () -> jni_purchaseProduct(1, "full_game"));
		assertThrows(Exception.class, () -> jni_restorePurchases(2));
		assertThrows(Exception.class, () -> jni_isProductPurchased("full_game"));
	}

	@Test
	public void linksMailAndScreensOpenForTheEngine() throws Exception {
		// Both URLs carry the app's package name.
		assertEquals("market://details?id=com.alawar.hoh3free", jni_getRateMyAppUrl());
		assertEquals("http://play.google.com/store/apps/details?id=com.alawar.hoh3free", jni_getGameUrl());
		jni_openUrl("http://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());
		// The HTML body arrives as styled text, so toString drops the tags: "<b>Fun</b> game"
		// reads "Fun game".
		jni_sendEmail("Try it", "<b>Fun</b> game");
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Try it", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Fun game", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		jni_showSubscribeNewsletter();
		assertEquals(SubscriberActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		jni_showMoreGames();
		// The tag is spelled exactly as the logging code writes it.
		assertTrue(logged("NewContnentHelper").contains("startMoreGamesModule DEFAULT"));

		// The <packagename> placeholder in moreGamesUrl is replaced with the package name, and
		// with no store the rate URL is empty.
		Host.configure("{\"androidStore\": \"none\", \"moreGamesUrl\": \"http://example.com/games?from=<packagename>\"}");
		game = (MainCocosActivity) Host.start(new Intent(app, Host.ConfiguredGame.class));
		jni_showMoreGames();
		assertEquals("http://example.com/games?from=com.alawar.hoh3free", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals("", jni_getRateMyAppUrl());
	}

	@Test
	public void flagsVersionAndLanguageComeFromTheConfigurationAndTheDevice() {
		assertTrue(jni_isRateMyAppEnabled() && jni_isMoreGamesEnabled() && jni_isSubscribeNewsletterEnabled()
				&& jni_isTellAFriendEnabled() && jni_isFacebookLikeEnabled() && jni_isGetJarEnabled() && jni_isFreemiumVersion());
		// The version name followed by the version code in parentheses.
		assertEquals("1.6 (16)", jni_getAppVersion());
		assertEquals("en", jni_getCurrentLanguage());
		// é counts as a letter, while '+' is not counted as punctuation and '_' is not whitespace.
		assertTrue(jni_isDigitChar('7') && jni_isLetterChar('é') && jni_isPunctChar('!') && jni_isWhitespaceChar(' '));
		assertFalse(jni_isDigitChar('x') || jni_isLetterChar('1') || jni_isPunctChar('+') || jni_isWhitespaceChar('_'));
	}

	@Test
	public void eventsAndChartboostAdsWhenAllowedAndBackClosesAnAdFirst() {
		jni_logEvent("level_done");
		assertTrue(logged("FlurryAgent").contains("logEvent level_done null"));
		// A null location is cached as Default.
		jni_cacheChartboostAds(null);
		jni_showChartboostAds("menu");
		assertTrue(logged("Chartboost").contains("cacheInterstitial Default\nshowInterstitial menu\n"));
		// The first back press closes the ad that is showing; only the second one finishes the
		// activity.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aStringEncryptedWithTheDeviceIdComesBackOnlyWithThatIdAndUndamaged() throws Exception {
		// The stored device id is part of the encryption key, as the final check shows.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		String encoded = jni_encryptAndEncodeBase64("saved progress ✓");
		assertEquals("saved progress ✓", jni_decodeBase64AndDecrypt(encoded));
		char[] damaged = encoded.toCharArray();
		// Replaces the character at index 20 with A, or with B when it already is A, so it always
		// changes.
		damaged[20] = damaged[20] == 'A' ? 'B' : 'A';
		// Damaged but still valid base64 decrypts to an empty string instead of throwing.
		assertEquals("", jni_decodeBase64AndDecrypt(new String(damaged)));
		// Input that is not base64 at all throws instead.
		assertThrows(IllegalArgumentException.class, () -> jni_decodeBase64AndDecrypt("not*base64"));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		// Once the device id changes, the same text no longer decrypts.
		assertEquals("", jni_decodeBase64AndDecrypt(encoded));
	}
}
