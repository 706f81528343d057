/*
 * Builds and shows a dialog that lets one user transfer points or golden days to another, then
 * posts the chosen transfer to the server. The transaction type picks the mode: "1" offers point
 * amounts and "4" offers golden-day amounts, each limited to amounts the sender's balance covers.
 * The spinner listener stores the chosen amount in a one-element array, which the OK handler and
 * the local AsyncTask read later. The AsyncTask shows a progress dialog and sends a POST request
 * off the UI thread. It then parses the JSON reply on the UI thread and reports success or
 * failure, and only a success closes the donation dialog.
 */
package com.oblania.schat.libs_dir;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class lib_show_donation_dialog {

    /**
     * Both flags are static and are overwritten at the start of every call, so they always reflect
     * the most recently opened dialog.
     */
    static boolean mode_point = true;
    static boolean mode_golden_days;

    public static void Show_donation_dialog(final Context context, final String transaction_type, final String from_android_id, final String to_android_id, String from_balance, String to_balance, String extra_value, final String from_username, final String to_username) {

        // The comparison ignores case. Any type other than "1" or "4" leaves both flags false, so
        // the title keeps the layout's text and the spinner list stays empty.
        mode_point = transaction_type.equalsIgnoreCase("1");
        mode_golden_days = transaction_type.equalsIgnoreCase("4");

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_donation);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(context.getResources().getString(R.string.lang_donation));


        TextView tv_cancel = dialog.findViewById(R.id.dlg_donation_tv_cancel);
        TextView tv_ok = dialog.findViewById(R.id.dlg_donation_tv_ok);
        TextView tv_title = dialog.findViewById(R.id.dlg_donation_tv_tilte);

        TextView tv_from_username = dialog.findViewById(R.id.dlg_donation_tv_from_username);
        TextView tv_to_username = dialog.findViewById(R.id.dlg_donation_tv_to_username);

        // A one-element array lets the anonymous listener change the chosen amount while the
        // reference stays final. It holds "0" until the spinner reports a selection.
        final String[] points = new String[]{"0"};
        Spinner sp_points = dialog.findViewById(R.id.dlg_donation_sp_points);
        final List<String> sp_points_list = new ArrayList<>();


        // from_balance must be a decimal integer string, or parseInt throws NumberFormatException
        // before the dialog is shown. The same holds for to_balance further down.
        int int_from_balance = Integer.parseInt(from_balance);

        int[] point_donations = new int[]{50, 100, 200, 500, 1000, 3000, 10000};
        int[] golden_days_donations = new int[]{1, 2, 10, 30, 100, 200, 500, 1000, 3000, 10000};

        if (mode_point) {

            tv_title.setText(R.string.lang_transaction_points);

            // Only amounts the sender can cover are kept, in ascending order. For example, a
            // balance of 250 yields 50, 100 and 200, and a balance under 50 leaves the list empty.
            for (int i = 0; i < point_donations.length; i++) {
                if (int_from_balance >= point_donations[i]) {
                    sp_points_list.add("" + point_donations[i]);
                }
            }

        } else if (mode_golden_days) {
            tv_title.setText(R.string.lang_transaction_golden_days);

            // The same filter runs over the golden-day steps: a balance of 5 yields 1 and 2, and a
            // balance of 0 yields nothing.
            for (int i = 0; i < golden_days_donations.length; i++) {
                if (int_from_balance >= golden_days_donations[i]) {
                    sp_points_list.add("" + golden_days_donations[i]);
                }
            }
        }


        // Spinner positions match indexes in sp_points_list, which onItemSelected relies on to
        // turn a position back into an amount.
        sp_points.setAdapter(new ArrayAdapter(context, R.layout.item_phrase_sp_item, sp_points_list));

        sp_points.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                points[0] = sp_points_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        String html_from_balance = "";
        String html_to_balance = "";

        // Balances below 50 are shown in red and all others in blue, so 49 is red and 50 is blue.
        if (Integer.parseInt(from_balance) < 50) {
            html_from_balance = "<font color=red>" + from_balance + "</font>";
        } else
            html_from_balance = "<font color=blue>" + from_balance + "</font>";


        if (Integer.parseInt(to_balance) < 50) {
            html_to_balance = "<font color=red>" + to_balance + "</font>";
        } else
            html_to_balance = "<font color=blue>" + to_balance + "</font>";

        Spanned from_usr_html = null;
        Spanned to_usr_html = null;

        // The two-argument Html.fromHtml with a mode flag is used from API 24 (N) on, and the
        // one-argument form is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            from_usr_html = Html.fromHtml(from_username + " (" + context.getString(R.string.lang_balance) + ": " + html_from_balance + ")", Html.FROM_HTML_MODE_LEGACY); // for 24 api and more
            to_usr_html = Html.fromHtml(to_username + " (" + context.getString(R.string.lang_balance) + ": " + html_to_balance + ")", Html.FROM_HTML_MODE_LEGACY); // for 24 api and more
        } else {
            from_usr_html = Html.fromHtml(from_username + " (" + context.getString(R.string.lang_balance) + ": " + html_from_balance + ")"); // or for older api
            to_usr_html = Html.fromHtml(to_username + " (" + context.getString(R.string.lang_balance) + ": " + html_to_balance + ")"); // or for older api
        }


        tv_from_username.setText(from_usr_html);
        tv_to_username.setText(to_usr_html);


        // A local class, so it can use this call's final context, dialog, usernames and points
        // array.
        class point_donation extends AsyncTask<String, Void, Void> {
            String jsonStr;
            /**
             * The progress dialog is created when the task is constructed, which happens in the OK
             * click handler.
             */
            ProgressDialog progressDialog = new ProgressDialog(context);


            @Override
            protected void onPreExecute() {

                progressDialog.setMessage(context.getResources().getString(R.string.lang_Loading_data));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {

                // Four cases all end in the same failure message with the donation dialog left
                // open: a null reply, text that is not valid JSON, a reply without q_result, and
                // any q_result other than "1".
                if (jsonStr != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(jsonStr);


                        String q_result = jsonObj.getString("q_result");

                        if (q_result.equalsIgnoreCase("1")) {
                            // The server's "points" field is shown as the sender's new balance in
                            // both modes. The amount line reads points[0] at this moment.
                            String current_balance = jsonObj.getString("points");

                            Functions.showmessage(context.getString(R.string.lang_points_transfered_successfully) + System.getProperty("line.separator") +
                                    context.getString(R.string.lang_from) + ": " + from_username + System.getProperty("line.separator") +
                                    context.getString(R.string.lang_to) + ": " + to_username + System.getProperty("line.separator") +
                                    context.getString(R.string.lang_points) + ": " + points[0] + System.getProperty("line.separator") +
                                    context.getString(R.string.lang_your_current_balance_is) + current_balance, context);

                            dialog.dismiss();
                        } else {
                            Functions.showmessage(context.getString(R.string.lang_transaction_failed), context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Functions.showmessage(context.getString(R.string.lang_transaction_failed), context);
                    }
                } else {

                    Functions.showmessage(context.getString(R.string.lang_transaction_failed), context);
                }

                // This line is reached on every branch above, so the progress dialog is closed
                // whether the transfer succeeded or failed.
                progressDialog.dismiss();
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(String... arg0) {
                String site = Functions.sChate_process_php;

                // Arguments arrive in the order the OK handler passes them: type, sender id,
                // receiver id, amount, comments.
                String transaction_type = arg0[0];
                String from_android_id = arg0[1];
                String to_android_id = arg0[2];

                String points = arg0[3];
                String donation_comments = arg0[4];

                String i_points = "0";
                String i_golden_days = "0";

                // the chosen amount goes to points or golden days depending on the transaction type
                if (transaction_type.equals("1")) {
                    i_points = points;
                } else if (transaction_type.equals("4")) {
                    i_golden_days = points;
                }


                WebRequest webreq = new WebRequest();


                // Making a request to url and getting response
                HashMap<String, String> hashMap_params = new HashMap<String, String>();
                hashMap_params.put("req", "transactions");
                hashMap_params.put("transaction_type", transaction_type);
                hashMap_params.put("from_android_id", from_android_id);
                hashMap_params.put("to_android_id", to_android_id);
                // Exactly one of points and golden_days carries the amount, and the other stays
                // "0". For example, type "4" with amount "10" sends points=0 and golden_days=10,
                // and any other type sends both as "0".
                hashMap_params.put("points", i_points);
                hashMap_params.put("golden_days", i_golden_days);

                hashMap_params.put("donation_comments", donation_comments);
                hashMap_params.put("from_username", from_username);
                hashMap_params.put("to_username", to_username);

                hashMap_params.put("app_id", "0");
                hashMap_params.put("appver", Functions.app_ver + "");

                // This runs on the background thread. The reply is kept in the jsonStr field for
                // onPostExecute to read.
                jsonStr = webreq.makeWebServiceCall(site, WebRequest.POST, hashMap_params);


                return null;
            }

        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The comments argument is always empty here. The amount is whatever the spinner
                // last reported, or "0" if it never reported a selection.
                new point_donation().execute(transaction_type, from_android_id, to_android_id, points[0], "");

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and sends no request.
                dialog.dismiss();
            }
        });


        dialog.show();
    }


}
