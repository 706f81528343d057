/*
 * Fetches the online users of one room or of a whole system and lists them in a dialog. A blocking
 * progress dialog opens in onPreExecute. doInBackground posts the request to
 * Functions.sChate_process_php. onPostExecute parses the reply into three index-aligned lists,
 * shows either the list or a "nobody" message, and only then closes the progress dialog. Tapping a
 * name starts lib_Show_User_Profile.get_user_profile for that entry's android_id, user name and
 * app_id.
 */
package com.oblania.schat.libs_dir;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen's list of who is online in a chat system; tapping a name opens that user's
 * profile.
 */
public class lib_show_online_mainactivity {

    /*                     request usr online as json                  */
    public static class JSONParse_UserOnline extends AsyncTask<String, Integer, String> {
        /**
         * Created in onPreExecute and dismissed at the end of onPostExecute; setCancelable(false)
         * keeps the screen blocked until the reply has been handled.
         */
        private ProgressDialog pDialog;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the write
         * visible there.
         */
        String chat_name;

        /**
         * Must be a context that can show dialogs, since both the progress and result dialogs use
         * it.
         */
        final Context context;

        public JSONParse_UserOnline(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getResources().getString(R.string.lang_Loading_data) + "...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /** params: the room's app_id ("0" for the whole system), then the chat name. */
        @Override
        protected String doInBackground(String... params) {
            chat_name = params[1];
            return postData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Entry i in all three lists is the same user; they must stay the same length for the
            // tap handler.
            final List<String> android_ids = new ArrayList<>();
            final List<String> user_names = new ArrayList<>();
            final List<String> app_ids = new ArrayList<>();
            try {
                // A failed request returns "", which throws here at once and leaves the lists
                // empty; an error partway through the array keeps the users already added.
                JSONArray users = new JSONObject(result).getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject c = users.getJSONObject(i);
                    android_ids.add(c.getString("android_id"));
                    user_names.add(c.getString("user_name"));
                    app_ids.add(c.getString("app_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String title = context.getResources().getString(R.string.lang_pplOnline) + " - " + chat_name;
            // An empty list covers both a real empty room and any failed or unparsable reply.
            if (user_names.isEmpty()) {
                lib_custom_simple_message.ShowCustomMessage(context, title, "لا يوجد أحد");
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setItems(user_names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // The tapped row index picks the same position in all three lists,
                                // in the order get_user_profile takes them: id, name, app_id.
                                new lib_Show_User_Profile.get_user_profile(context).execute(android_ids.get(i), user_names.get(i), app_ids.get(i));
                            }
                        })
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            // The progress dialog closes only after the result dialog is shown.
            pDialog.dismiss();
        }

        /**
         * Runs on the background thread; it sends the viewer's own android_id along with the
         * requested app_id.
         */
        public String postData(String app_id) {
            WebRequest webreq = new WebRequest();

            HashMap<String, String> hashMap_params = new HashMap<String, String>();
            hashMap_params.put("req", "GetOnline_as_json");
            hashMap_params.put("app_id", app_id);
            hashMap_params.put("android_id", Functions.android_id);

            // Goes to whichever server URL is current, which system_activity may have switched.
            return webreq.makeWebServiceCall(Functions.sChate_process_php, WebRequest.POST, hashMap_params);
        }
    }
}
