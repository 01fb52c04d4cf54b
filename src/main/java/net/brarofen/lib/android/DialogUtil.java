/*
 * Static helpers that build dialogs for a given Context and pass button presses on to caller
 * callbacks. Progress dialogs are tracked in one static field, so showProgressDialog and
 * hideProgressDialog work as a pair across screens. The other dialogs are not kept once shown and
 * report back only through their callbacks.
 */
package net.brarofen.lib.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	/**
	 * The progress dialog now on screen, or null. Every caller in the process shares it.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Callers override only the buttons that their dialog shows.
	 */
	public static abstract class DialogCallback {
		public void onOK() {
		}
		public void onYes() {
		}
		public void onNo() {
		}
	}

	public interface SelectionDialogCallback {
		void onSelected(int index);
	}

	/**
	 * One progress dialog at a time: a new one replaces the one showing.
	 */
	public static void showProgressDialog(String msg, Context context) {
		// Dismisses any earlier dialog first, so it is not left on screen with nothing left to
		// close it.
		hideProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		// Not cancelable: the back key cannot close it, only hideProgressDialog can.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void hideProgressDialog() {
		// Does nothing when no dialog is showing, so callers may call it without checking first.
		if(progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a second hide does not dismiss the same dialog again.
			progressDialog = null;
		}
	}

	/**
	 * With a null callback, the dialog only shows the message.
	 */
	public static void showMessageDialog(String msg, final DialogCallback callback, Context context) {
		new AlertDialog.Builder(context)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The button closes the dialog either way; the callback only adds work after
					// that.
					if(callback != null)
						callback.onOK();
				}
			})
			.show();
	}

	/**
	 * Two buttons, yes and no, each calling the matching callback method. Unlike
	 * showMessageDialog, the callback is used without a null check, so one must be passed. The
	 * dialog is not cancelable, so only one of the two buttons ends it.
	 */
	public static void showConfirmDialog(String msg, final DialogCallback callback, Context context) {
		new AlertDialog.Builder(context)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onYes();
				}
			})
			.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onNo();
				}
			})
			.show();
	}

	/**
	 * The message is the title and each choice a list item; the callback gets the chosen index.
	 */
	public static void showSelectionDialog(String msg, String[] items, final SelectionDialogCallback callback, Context context) {
		new AlertDialog.Builder(context)
			.setTitle(msg)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the 0-based position of the tapped entry in items.
					callback.onSelected(which);
				}
			})
			.show();
	}
}
