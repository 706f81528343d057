/*
 * Fetches sponsorship offers from the server, shows a dialog for buying a sponsorship with golden
 * days, and submits the purchase. get_sponsorship runs first: it clears the static lists, posts a
 * request, and fills sp_durations and sp_prices from the reply along with the balance and the
 * current sponsor state, then calls Show_Sponsorship. The dialog uses those static lists as the
 * spinner's data. Each selection runs calculate_things, which recomputes the remaining balance
 * and, through shownote, decides whether the name field and the OK button are shown. OK posts a
 * second request with the chosen duration, price and name. All state sits in static fields, so
 * only the latest dialog's views and values are live.
 */
package com.oblania.schat.libs_dir;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lib_Show_Sponsorship {
    final Context context;
    public lib_Show_Sponsorship(Context context){
        this.context=context;
    }

    /**
     * Sponsor names longer than this many characters are rejected before any request; a
     * 25-character name shows the limit 20 and the count 25.
     */
    static int int_max_name_length = 20;


    /**
     * Duration and price of the row picked last; the purchase request sends these values.
     */
    static String duration;
    static String price;
    /**
     * Set only by shownote: true when no note blocks the purchase, and OK submits only while it is
     * true.
     */
    static boolean ready_to_submit;
    static String sel_system_sponsored;
    /**
     * Balance text from the server, parsed as an integer wherever it is used.
     */
    static String golden_days;
    static String remain_golden_days;
    /**
     * Parallel lists filled together in reply order, so index i of each describes the same offer;
     * the spinner's adapter wraps sp_durations itself.
     */
    static final List<String> sp_durations = new ArrayList<>();
    static final List<String> sp_prices = new ArrayList<>();
    private static void clearLists(){
        sp_durations.clear();
        sp_prices.clear();
    }
    /**
     * Views of the most recently built dialog, written by Show_Sponsorship and read by
     * calculate_things and shownote; they must be assigned before either of those runs.
     */
    static TextView dlg_sponsorship_tv_sponsorship_price;
    static TextView dlg_sponsorship_tv_remain_golden_days;
    static LinearLayout dlg_sponsorship_ll_note;
    static LinearLayout dlg_sponsorship_ll_sponsor_name;
    static TextView dlg_sponsorship_tv_note;
    static Button dlg_sponsorship_btn_cancel;
    static Button dlg_sponsorship_btn_ok;
    /**
     * Current sponsor name and remaining sponsorship minutes as text, set from the fetch reply and
     * refreshed by the purchase reply.
     */
    static String system_sponsored;
    static String system_sponsored_exp;

    public static void Show_Sponsorship(final Context context,final String user_golden_days){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_sponsorship);
        // Stretches the dialog window to full width while keeping its height fitted to the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String title=context.getResources().getString(R.string.lang_request_sponsorship);
        dialog.setTitle(title);

        TextView dlg_sponsorship_tv_title= dialog.findViewById(R.id.dlg_sponsorship_tv_title);
        dlg_sponsorship_tv_title.setText(title);

        TextView dlg_sponsorship_tv_golden_days= dialog.findViewById(R.id.dlg_sponsorship_tv_golden_days);
        final TextView dlg_sponsorship_et_system_sponsored= dialog.findViewById(R.id.dlg_sponsorship_et_system_sponsored);
        final Spinner dlg_sponsorship_sp_sponsorship_duration= dialog.findViewById(R.id.dlg_sponsorship_sp_sponsorship_duration);

        dlg_sponsorship_tv_sponsorship_price= dialog.findViewById(R.id.dlg_sponsorship_tv_sponsorship_price);
        dlg_sponsorship_tv_remain_golden_days= dialog.findViewById(R.id.dlg_sponsorship_tv_remain_golden_days);

        dlg_sponsorship_ll_note= dialog.findViewById(R.id.dlg_sponsorship_ll_note);
        dlg_sponsorship_ll_sponsor_name= dialog.findViewById(R.id.dlg_sponsorship_ll_sponsor_name);

        dlg_sponsorship_tv_note=dialog.findViewById(R.id.dlg_sponsorship_tv_note);


        // Raw ArrayAdapter over the static list; item positions match sp_prices, so the selected
        // position indexes both lists.
        ArrayAdapter dslist_adapter=new ArrayAdapter(context, R.layout.item_phrase_sp_item, sp_durations);
        dlg_sponsorship_sp_sponsorship_duration.setAdapter(dslist_adapter);

        dlg_sponsorship_sp_sponsorship_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection recomputes price, balance and submit state for that row.
                calculate_things(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        dlg_sponsorship_tv_golden_days.setText(Functions.fromHtml(user_golden_days));
        // Prefills the sponsor name with the current user name, which the user may edit.
        dlg_sponsorship_et_system_sponsored.setText(Functions.fromHtml(Functions.User_Name));

        ImageView dlg_sponsorship_btn_close= dialog.findViewById(R.id.dlg_sponsorship_btn_close);
        dlg_sponsorship_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dlg_sponsorship_btn_cancel= dialog.findViewById(R.id.dlg_sponsorship_btn_cancel);
        dlg_sponsorship_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dlg_sponsorship_btn_ok= dialog.findViewById(R.id.dlg_sponsorship_btn_ok);
        dlg_sponsorship_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                String tmp_sel_system_sponsored=dlg_sponsorship_et_system_sponsored.getText().toString();
                // The length check comes first, so an overlong name shows the limit message even
                // when ready_to_submit is false.
                if(tmp_sel_system_sponsored.length()>int_max_name_length){
                    message="عدد حروف الاسم يجب الا تتجاوز "+int_max_name_length+ Functions.new_line +
                            "عدد الحروف الحالية: "+tmp_sel_system_sponsored.length();
                    Functions.showmessage(message,context);
                }else{
 // When not ready, nothing happens; shownote also hides this button in that state.
 if(ready_to_submit) {
     //req sponsorship
     sel_system_sponsored = dlg_sponsorship_et_system_sponsored.getText().toString();
     // sel_system_sponsored is set on the UI thread just before execute, and doInBackground reads
     // it together with the static duration and price of the current row.
     new AsyncTask<String, Void, Void>() {
         ProgressDialog progressDialog = new ProgressDialog(context);
         String jsonStr;

         @Override
         protected void onPreExecute() {
             progressDialog.setMessage(context.getResources().getString(R.string.lang_Loading_data));
             progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
             progressDialog.show();
             super.onPreExecute();
         }

         @Override
         protected void onPostExecute(Void result) {
             if (jsonStr != null) {
                 try {
                     String message;
                     JSONObject jsonObj = new JSONObject(jsonStr);
                     // Only a q_result of "1" updates the sponsor fields and closes the dialog;
                     // any other value leaves the dialog open with no message, and a parse error
                     // is only printed.
                     if (jsonObj.getString("q_result").equalsIgnoreCase("1")) {
                         system_sponsored = jsonObj.getString("system_sponsored");
                         system_sponsored_exp = jsonObj.getString("system_sponsored_exp");
                         String req_result = jsonObj.getString("req_result");
                         // A req_result of "1" shows the success message; any other value shows a
                         // message naming the sponsor the server returned.
                         if (req_result.equalsIgnoreCase("1")) {
                             message = "تم الشراء بنجاح";
                             lib_custom_simple_message.ShowCustomMessage(context, "", message);
                         } else {
                             message = "نأسف فقد قام عضو اخر برعاية هذا النظام " + system_sponsored;
                             lib_custom_simple_message.ShowCustomMessage(context, "", message);
                         }
                         dialog.dismiss();
                     }
                 } catch (final JSONException e) {
                     e.printStackTrace();
                 }
             }
             // The progress dialog is dismissed on every path, including a null reply.
             progressDialog.dismiss();
             super.onPostExecute(result);
         }

         @Override
         protected Void doInBackground(String... arg0) {
             String url = Functions.sChate_process_php;
             WebRequest webreq = new WebRequest();
             HashMap<String, String> postDataParams = new HashMap<>();
             postDataParams.put("req", "req_sponsorship");
             postDataParams.put("android_id", Functions.android_id);
             postDataParams.put("user_name", Functions.User_Name);
             postDataParams.put("system_sponsored", sel_system_sponsored);
             postDataParams.put("sponsor_duration", duration);
             postDataParams.put("sponsor_price", price);

             // Blocking network call on the worker thread; jsonStr is read afterwards by
             // onPostExecute on the UI thread.
             jsonStr = webreq.makeWebServiceCall(url, WebRequest.POST, postDataParams);
             return null;
         }
     }.execute();
 }
                }
            }
        });

        // Runs after every static view above is assigned, since calculate_things and shownote
        // write to them; it fills in row 0 before the dialog is shown.
        calculate_things(0);
        dialog.show();
    }

    /**
     * Reads row pos from both lists and subtracts its price from the balance: golden_days "30" and
     * price "10" give "20", while price "50" gives "-20" wrapped in red font tags. Non-numeric
     * values throw NumberFormatException.
     */
    private static void calculate_things(int pos) {
        duration =sp_durations.get(pos);
        price =sp_prices.get(pos);
        int tmp_remain_golden_days=Integer.parseInt(golden_days) - Integer.parseInt(price);
        remain_golden_days=(Integer.parseInt(golden_days) - Integer.parseInt(price))+"";
        if(tmp_remain_golden_days<0){
            remain_golden_days="<font color=red>"+remain_golden_days+"</font>";
        }
        dlg_sponsorship_tv_sponsorship_price.setText(price);
        dlg_sponsorship_tv_remain_golden_days.setText(Functions.fromHtml(remain_golden_days));


        //check for sponsored system state
        int system_sponsored_mints = Integer.parseInt(system_sponsored_exp);
        // A positive system_sponsored_exp leads to a note with system_sponsored and the time left,
        // formatted by Functions helpers; any non-empty note makes shownote block the purchase
        // whatever the balance.
        if(system_sponsored_mints>0){
            String exp_time=Functions.add_to_time(system_sponsored_mints);
            String stime=Functions.min_to_time(system_sponsored_mints);
            shownote("النظام حاليا تحت رعاية <br><font color=red><b>"+system_sponsored+"</b></font><br>سوف تنتهي الرعاية بعد:<br>"+stime+"<br>"+exp_time);
        }else{
            // With a zero or negative system_sponsored_exp, an empty note allows submitting and
            // the other note reports the negative balance, so a price equal to the balance is
            // still allowed.
            if(tmp_remain_golden_days>=0) {
                shownote("");
            }else{
                shownote("لا يوجد لديك رصيد كافي");
            }
        }
    }

    private static void shownote(String note) {
        // An empty note is the only ready state; any text blocks submission.
        ready_to_submit=note.equalsIgnoreCase("");
        if(ready_to_submit) {
            dlg_sponsorship_ll_sponsor_name.setVisibility(View.VISIBLE);
            dlg_sponsorship_ll_note.setVisibility(View.GONE);
        }else{
            dlg_sponsorship_ll_sponsor_name.setVisibility(View.GONE);
            dlg_sponsorship_ll_note.setVisibility(View.VISIBLE);
            dlg_sponsorship_tv_note.setText(Functions.fromHtml(note));

        }
        // Must come after the if: the OK button copies the name section's visibility, so it is
        // visible exactly when ready_to_submit is true.
        dlg_sponsorship_btn_ok.setVisibility(dlg_sponsorship_ll_sponsor_name.getVisibility());
    }


    /**
     * Async task class to get json by making HTTP call
     */
    public static class get_sponsorship extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String jsonStr;
        final Context context;

        String chat_id;
        String UserName;
        String User_android_id;

        public get_sponsorship(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            // The lists are static and appended to below, so without this each fetch would add the
            // offers again after the earlier ones.
            clearLists();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.lang_Loading_data));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (jsonStr != null) {
                Log.d("myjson", jsonStr);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Read before the q_result check, so a reply without this array throws
                    // JSONException and no dialog opens.
                    JSONArray sponsorships = jsonObj.getJSONArray("sponsorships");

                    if(jsonObj.getString("q_result").equalsIgnoreCase("1")) {
                        golden_days = jsonObj.getString("golden_days"); //رصيد محفظة الايدي
                        system_sponsored = jsonObj.getString("system_sponsored");
                        system_sponsored_exp = jsonObj.getString("system_sponsored_exp");
                        for (int i = 0; i < sponsorships.length(); i++) {
                            JSONObject c = sponsorships.getJSONObject(i);
                            String sponsorship_duration = c.getString("sponsorship_duration");
                            String sponsorship_price = c.getString("sponsorship_price");
                            Log.d("log_record", "sponsorship_duration: " + sponsorship_duration);
                            Log.d("log_record", "sponsorship_price: " + sponsorship_price);
                            Log.d("log_record", "");

                            sp_durations.add(sponsorship_duration);
                            sp_prices.add(sponsorship_price);
                        }
                        // Assumes the reply has at least one offer, since get(0) needs a non-empty
                        // list.
                        duration =sp_durations.get(0);
                        price =sp_prices.get(0);
                        // calculate_things recomputes this for row 0 when the dialog opens.
                        remain_golden_days=(Integer.parseInt(lib_Show_Sponsorship.golden_days) - Integer.parseInt(price))+"";
                        Log.d("price is :",price);

                        // The dialog opens only after a q_result of "1" and a full parse.
                        Show_Sponsorship(context,lib_Show_Sponsorship.golden_days);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String url = Functions.sChate_process_php;
            WebRequest webreq = new WebRequest();
            HashMap<String,String> postDataParams = new HashMap<>();
            // The fetch sends only the device id and app version; the purchase request sends the
            // rest.
            postDataParams.put("req", "sponsorship");
            postDataParams.put("android_id", Functions.android_id);
            postDataParams.put("appver", ""+Functions.app_ver);

            jsonStr = webreq.makeWebServiceCall(url, WebRequest.POST, postDataParams);

            return null;
        }
    }
}
