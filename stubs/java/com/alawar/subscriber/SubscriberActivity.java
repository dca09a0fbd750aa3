package com.alawar.subscriber;

import android.app.Activity;

/**
 * Stand-in for Alawar's newsletter screen, not rebuilt here: a plain, empty screen.
 */
public class SubscriberActivity extends Activity {
}
