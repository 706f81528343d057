/*
 * Three AsyncTasks each fetch a list of online users from the same server endpoint and show it in
 * a simple message dialog titled with the people-online string. Each one shows a non-cancelable
 * progress dialog in onPreExecute and runs postData on a background thread to send a POST request.
 * In onPostExecute it shows the reply and dismisses the progress dialog. They differ only in the
 * request name and parameters: the first sends an app id plus admin flags, and the other two send
 * just the device id and also log the reply.
 */
package com.oblania.schat.libs_dir;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;

import java.util.Arrays;
import java.util.HashMap;

public class lib_show_online_just_names {


    /*                     request usr online                  */
    public static class get_online_just_names extends AsyncTask<String, Integer, String> {
        private ProgressDialog pDialog;


        final Context context;

        public get_online_just_names(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getResources().getString(R.string.lang_Loading_data) + "...");
            pDialog.setIndeterminate(false);
            // Because the dialog is not cancelable, the user waits until onPostExecute dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // execute must receive the app id as its first argument, since params[0] is read here.
            return postData(params[0]);

        }


        @Override
        protected void onPostExecute(String result) {

            // An empty reply is replaced by a fixed fallback text so the message never has a blank
            // body. Any other reply is shown as-is, without parsing.
            if (result.equalsIgnoreCase("")) {
                result = "لا يوجد أحد";
            }


            lib_custom_simple_message.ShowCustomMessage(context,
                    context.getResources().getString(R.string.lang_pplOnline),
                    result);


            pDialog.dismiss();

        }

        public String postData(String app_id) {
            WebRequest webreq = new WebRequest();

            String site = Functions.sChate_process_php;


            // Making a request to url and getting response
            HashMap<String, String> hashMap_params = new HashMap<String, String>();
            hashMap_params.put("req", "GetOnline");
            hashMap_params.put("app_id", app_id);
            hashMap_params.put("android_id", Functions.android_id);


            // Admin status is decided on the device: it checks whether this device's id appears in
            // Functions.admin_Android_id. Admins request the list with block and link extras set
            // to "true", and everyone else gets "false" for both.
            if (Arrays.asList(Functions.admin_Android_id).contains(Functions.android_id)) {
                hashMap_params.put("isWithBlock", "true");
                hashMap_params.put("isWithLink", "true");
            } else {
                hashMap_params.put("isWithBlock", "false");
                hashMap_params.put("isWithLink", "false");
            }

            String jsonStr = webreq.makeWebServiceCall(site, WebRequest.POST, hashMap_params);

            return jsonStr;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /*                     request usr online in prog                  */
    public static class get_online_just_names_in_prog extends AsyncTask<String, Integer, String> {
        private ProgressDialog pDialog;


        final Context context;

        public get_online_just_names_in_prog(Context context) {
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

        @Override
        protected String doInBackground(String... params) {
            // execute must receive at least one argument, since params[0] is read here.
            return postData(params[0]);

        }


        @Override
        protected void onPostExecute(String result) {

            // This uses the same empty-reply fallback as the first task.
            if (result.equalsIgnoreCase("")) {
                result = "لا يوجد أحد";
            }


            lib_custom_simple_message.ShowCustomMessage(context,
                    context.getResources().getString(R.string.lang_pplOnline),
                    result);


            pDialog.dismiss();

        }

        public String postData(String app_id) {
            WebRequest webreq = new WebRequest();

            String site = Functions.sChate_process_php;


            // Making a request to url and getting response
            HashMap<String, String> hashMap_params = new HashMap<String, String>();
            // Only the request name and this device's id are sent, with no admin flags.
            hashMap_params.put("req", "GetOnline_in_prog");
            hashMap_params.put("android_id", Functions.android_id);


            String jsonStr = webreq.makeWebServiceCall(site, WebRequest.POST, hashMap_params);
            final String params_str = "req: " + "GetOnline_in_prog";
            // The log tag is the request name, and the message is the endpoint followed by the raw
            // reply.
            Log.d(params_str, site + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /*                     request usr online in sys                  */
    public static class get_online_just_names_in_system extends AsyncTask<String, Integer, String> {
        private ProgressDialog pDialog;


        final Context context;

        public get_online_just_names_in_system(Context context) {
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

        @Override
        protected String doInBackground(String... params) {
            // No arguments from execute are read. The request depends only on its name and this
            // device's id.
            return postData();

        }


        @Override
        protected void onPostExecute(String result) {

            if (result.equalsIgnoreCase("")) {
                result = "لا يوجد أحد";
            }


            lib_custom_simple_message.ShowCustomMessage(context,
                    context.getResources().getString(R.string.lang_pplOnline),
                    result);


            pDialog.dismiss();

        }

        public String postData() {
            WebRequest webreq = new WebRequest();

            String site = Functions.sChate_process_php;


            // Making a request to url and getting response
            HashMap<String, String> hashMap_params = new HashMap<String, String>();
            // The request has the same shape as the in-program variant and differs only in its req
            // value.
            hashMap_params.put("req", "GetOnline_in_sys");
            hashMap_params.put("android_id", Functions.android_id);


            String jsonStr = webreq.makeWebServiceCall(site, WebRequest.POST, hashMap_params);
            final String params_str = "req: " + "GetOnline_in_sys";
            Log.d(params_str, site + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }
}
