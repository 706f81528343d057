/*
 * Shows a plain alert with the given title and message and a single OK button.
 */
package com.oblania.schat.libs_dir;

import android.app.AlertDialog;
import android.content.Context;

public class lib_custom_simple_message {

    public static void ShowCustomMessage(Context context, String title, String message) {
        // A null listener on OK means the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
