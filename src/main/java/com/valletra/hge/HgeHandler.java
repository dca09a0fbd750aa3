/*
 * Runs on the activity's main looper, so dialogs the engine asks for from other threads are built
 * on the UI thread. A plain dialog shows a title, a text and an OK button with no callback. An
 * edit box dialog preloads the content and applies the input type, IME action and length limit. On
 * OK it hands the whole text to the engine on the GL thread.
 */
package com.valletra.hge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Shows the engine's dialogs on the UI thread. Message 1 carries a DialogMessage, message 2 an
 * EditBoxMessage.
 */
public class HgeHandler extends Handler {

	private final HgeActivity mActivity;

	public HgeHandler(HgeActivity activity) {
		super(activity.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other what value are dropped; the cast assumes obj has the class that
		// the what value names.
		switch (msg.what) {
			case 1:
				showDialog((DialogMessage) msg.obj);
				break;
			case 2:
				showEditBoxDialog((EditBoxMessage) msg.obj);
				break;
		}
	}

	private void showDialog(DialogMessage dialogMessage) {
		new AlertDialog.Builder(mActivity)
				.setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private void showEditBoxDialog(EditBoxMessage editBoxMessage) {
		final EditText input = new EditText(mActivity);
		input.setText(editBoxMessage.content);
		// Input mode and flag are OR-ed into one input type, for example a class bit together with
		// a variation or flag bit.
		input.setInputType(editBoxMessage.inputMode | editBoxMessage.inputFlag);
		input.setImeOptions(editBoxMessage.returnType);
		// The filter is set after setText, so it limits later edits to maxLength characters and
		// does not trim the preloaded content.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
		new AlertDialog.Builder(mActivity)
				.setTitle(editBoxMessage.title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read only when OK is pressed; closing the dialog any other way sends
						// nothing.
						final String text = input.getText().toString();
						mActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								new HgeJniBridge().sendInsertText(text);
							}
						});
					}
				})
				.show();
	}

	public static class DialogMessage {
		public final String title;
		public final String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public final String title;
		public final String content;
		public final int inputMode;
		public final int inputFlag;
		public final int returnType;
		public final int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
