/*
 * Small UI helpers for short messages: a reused toast, and two AlertDialog builders, one with a
 * single OK button and one with OK and Cancel.
 */
package com.dorvarix.android.flip.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dorvarix.android.flip.R;

public class AlertUtils {
    /**
     * One toast is created on the application context and reused, so a new message replaces the
     * text of the current toast rather than queueing another.
     */
    private static Toast toast;
    /**
     * showAlertBox
     */
    public static void showAlertBox(final Context context, final String text){
        // Null or empty text shows nothing.
        if (text == null || text.equals("")) {
			return;
		}
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
    /**
     * show dialog
     */
    public static void showDialog(final Context context,String title,String message){
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		if (title != null && !title.equals("")) {
			mBuilder.setTitle(title);
		}
		// Without a message no dialog is built, even when a title is given.
		if (message != null && !message.equals("")) {
			mBuilder.setMessage(message);
		} else {
			return;
		}
		mBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		mBuilder.create().show();
		}



    /***
     * Showing Confirmation Dialog
     * */
    public static void showConfirmDialog(final Context context,String title,String message,DialogInterface.OnClickListener positiveListener) {

        // The same listener is wired to both buttons; it can tell them apart by its which
        // argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.ok,positiveListener)
                .setNegativeButton(R.string.cancel,positiveListener)
                .show();

	}

}
