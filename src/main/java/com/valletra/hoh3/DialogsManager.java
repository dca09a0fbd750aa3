/*
 * Its constructor accepts an activity, a handler and a context and keeps none of them.
 */
package com.valletra.hoh3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class DialogsManager {

	public DialogsManager(Activity activity, Handler handler, Context context) {
	}
}
