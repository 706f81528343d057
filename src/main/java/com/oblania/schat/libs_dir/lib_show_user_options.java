/*
 * Builds the list of actions the viewer may take on another user, from the privilege flags in
 * Functions, and runs the chosen action as a background request that reports the outcome in a
 * toast. Ban is the only action so far, offered only when CanBan is "1".
 */
package com.oblania.schat.libs_dir;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The actions on another user that the viewer's privilege flags allow.
 */
public class lib_show_user_options {

    public static void ShowUserOptions(final Context context, final String android_id, final String user_name, final String chat_id) {
        // Without CanBan "1" the list is empty, and the dialog shows only the title and Cancel.
        List<String> options = new ArrayList<>();
        if (Functions.CanBan.equals("1")) {
            options.add(context.getString(R.string.lang_ban));
        }
        new AlertDialog.Builder(context)
                .setTitle(user_name)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        // Any tapped item starts the ban, since ban is the only option that can be
                        // listed; the target id and chat_id are passed in that order.
                        new ban_user(context, user_name).execute(android_id, chat_id);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static class ban_user extends AsyncTask<String, Void, String> {
        final Context context;
        final String user_name;

        ban_user(Context context, String user_name) {
            this.context = context;
            this.user_name = user_name;
        }

        @Override
        protected String doInBackground(String... params) {
            // The server gets the acting viewer's id as android_id and the target as
            // req_android_id.
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("req", "ban_user");
            nameValuePairs.put("android_id", Functions.android_id);
            nameValuePairs.put("req_android_id", params[0]);
            nameValuePairs.put("chat_id", params[1]);
            return new WebRequest().makeWebServiceCall(Functions.sChate_process_php, WebRequest.POST, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // The failure text is the default; it is replaced only when q_result is exactly "1".
            String message = "تعذر حظر العضو " + user_name;
            try {
                // A "" reply from a failed request, or a reply without q_result, throws here and
                // keeps the failure message.
                if (new JSONObject(jsonStr).getString("q_result").equals("1")) {
                    message = "تم حظر العضو " + user_name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A long toast, shown on the main thread in onPostExecute.
            Functions.showmessage(message, context);
        }
    }
}
