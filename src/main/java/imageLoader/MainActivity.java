/*
 * Builds the app's main screen: it opens the local database, loads stored settings, asks for
 * privacy-policy consent, sets up ads for members who are not golden, and shows a grid of chat
 * systems fetched from a server. The list is fetched by the get_chat_systems AsyncTask, which
 * POSTs to Functions.server_controler and, on the main thread, rebuilds the parallel lists in
 * my_vars.chat_system_var; the adapter and the click handlers read those lists by the same
 * position index. A Timer asks for a refresh every 10 seconds, but only while form_active is true,
 * which onPause clears and onResume sets. Tapping an enabled system stores it as the selection in
 * Functions and opens system_activity with its details as extras.
 */
package imageLoader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.oblania.mont.mont_main;
import com.oblania.schat.DatabaseHandler;
import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;
import com.oblania.schat.componets.my_vars;
import com.oblania.schat.libs_dir.lib_show_online_mainactivity;
import com.oblania.schat.navigatorclass;
import com.oblania.schat.system_activity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity; owns the refresh timer, the consent dialogs and the grid adapter, and its inner
 * classes reach the activity's fields directly.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Activity context captured once so anonymous listeners, dialogs and the adapter can use it
     * without qualifying MainActivity.this.
     */
    Context context = this;
    Button f_main_btn_prev;

    LinearLayout f_main_ll_pp;
    private AdView f_main_adView;

    TextView f_main_tv_chat_enter, f_main_tv_chat_details, f_main_tv_conv_maker, f_main_tv_chat_share , f_main_tv_mont;
    TextView f_main_tv_app_version;
    TextView f_main_tv_roles;
    TextView btn_share;
    LinearLayout f_main_ll_roles;
    LinearLayout f_main_ll_chat_ente;
    LinearLayout f_main_ll_forum;
    LinearLayout f_main_ll_details;
    TextView lbl;
    ProgressBar pb;
    GridView f_main_gv_chat_system;
    DisplayImageOptions options;

    boolean isParsing = true;
    /**
     * Holds the array from the last successful parse; the rows themselves are copied into
     * my_vars.chat_system_var.
     */
    JSONArray chat_systems = null;
    private Timer timer_system_refresh;
    /**
     * Gate for the timer; ticks arriving while paused do nothing, so no network calls run in the
     * background.
     */
    private boolean form_active = true;
    /**
     * Created with the activity so it can be attached to the grid before the first server reply;
     * it sizes itself from the shared lists, so it shows zero rows until they are filled.
     */
    private chat_system_Adapter chat_system_adapter = new chat_system_Adapter();
    private boolean isLoaded = false;

    /**
     * Must run after setContentView and before Modify_Language, which writes text into these
     * views. The chat enter, forum and details sections start hidden.
     */
    private void create_componets() {
        f_main_tv_chat_enter = findViewById(R.id.f_main_tv_chat_enter);
        f_main_tv_chat_details = findViewById(R.id.f_main_tv_chat_details);

        f_main_tv_conv_maker = findViewById(R.id.f_main_tv_conv_maker);
        f_main_tv_chat_share = findViewById(R.id.f_main_tv_chat_share);
        f_main_tv_app_version = findViewById(R.id.f_main_tv_app_version);
        f_main_tv_roles = findViewById(R.id.f_main_tv_roles);
        f_main_tv_mont = findViewById(R.id.f_main_tv_mont);
        f_main_tv_pp = findViewById(R.id.f_main_tv_pp);

        f_main_adView = findViewById(R.id.f_main_adView);

        f_main_ll_roles = findViewById(R.id.f_main_ll_roles);
        f_main_ll_pp = findViewById(R.id.f_main_ll_pp);
        f_main_ll_chat_ente = findViewById(R.id.f_main_ll_chat_ente);
        f_main_ll_chat_ente.setVisibility(View.GONE);
        f_main_ll_forum = findViewById(R.id.f_main_ll_forum);
        f_main_ll_forum.setVisibility(View.GONE);
        f_main_ll_details = findViewById(R.id.f_main_ll_details);
        f_main_ll_details.setVisibility(View.GONE);
        f_main_gv_chat_system = findViewById(R.id.f_main_gv_chat_system);
        btn_share = findViewById(R.id.f_main_btn_chat_share);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flag is set before setContentView so the layout is measured without a status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.f_main);

        create_componets();

        // The static database handle must be assigned before Create_Table_if_not_exist, which
        // works on DatabaseHandler.mydatabase.
        DatabaseHandler.mydatabase = openOrCreateDatabase(DatabaseHandler.Database, MODE_PRIVATE, null);
        Functions.mResources = getResources();
        DatabaseHandler.Create_Table_if_not_exist();
        Functions.setup_applications(context);

        //open PP dlg at first
        int pp_accepted = Functions.getINIValue_int("PP accepted", 0, context);
        if (pp_accepted == 0) {
            show_pp_dlg();
        }

        Functions.lang_code = Functions.getINIValue_string("lang_code", getResources().getString(R.string.lang_code), context);
        Functions.User_Name = Functions.getINIValue_string("user_name", Functions.User_Name_android, context);
        // Modify_Language reads lang_code from resources, not from the value just loaded into
        // Functions.lang_code.
        Modify_Language();

        // is_golden_member here is whatever Functions holds before any server reply;
        // get_chat_systems updates it later, so this branch reflects the state at creation only.
        if (Functions.is_golden_member != 1) {
            Functions.mInterstitial = new InterstitialAd(this);
            String ad_unit_id_inst = getResources().getString(R.string.ad_unit_id_inst);
            Functions.mInterstitial.setAdUnitId(ad_unit_id_inst);
            Functions.mInterstitial.loadAd(new AdRequest.Builder().build());
            // Banner ads are on only when the advon resource is exactly "1".
            Functions.AdvOn = getResources().getString(R.string.advon).equals("1");
            if (Functions.AdvOn == true) {
                // Before consent the banner is INVISIBLE rather than GONE, because the consent
                // handlers treat GONE as "ads off" and only switch non-GONE banners back to
                // VISIBLE.
                if (pp_accepted == 0) {
                    f_main_adView.setVisibility(View.INVISIBLE);
                } else {
                    f_main_adView.setVisibility(View.VISIBLE);
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                f_main_adView.loadAd(adRequest);
            } else {
                f_main_adView.setVisibility(View.GONE);
            }
        } else {  //golden members
            f_main_adView.setVisibility(View.GONE);
        }


        // Re-applies the language before each launch so the next screen inherits the same locale
        // resources.
        f_main_tv_chat_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), ImageListActivity.class);
                Modify_Language();
                startActivity(i);
            }
        });

        // Adapter is attached before the first fetch so notifyDataSetChanged in onPostExecute has
        // a grid to refresh.
        f_main_gv_chat_system.setAdapter(chat_system_adapter);
        // This fetch, the first timer tick (zero delay) and onResume each start a request, so
        // several calls can run at launch.
        update_chat_sustems();
        // Position i indexes every list in my_vars.chat_system_var; they are filled in one loop
        // per row, so the same index always refers to the same system.
        f_main_gv_chat_system.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String SystemName = my_vars.chat_system_var.system_caption.get(i);
                String System_Id = my_vars.chat_system_var.system_id.get(i);
                String system_default_package_name = my_vars.chat_system_var.system_default_package_name.get(i);
                String pp_online = my_vars.chat_system_var.pp_online.get(i);
                String system_icon = my_vars.chat_system_var.system_icon.get(i);
                String system_bank_golden_days_balance = my_vars.chat_system_var.system_bank_golden_days_balance.get(i);

                String system_desc_ar = my_vars.chat_system_var.system_desc_ar.get(i);
                String system_enabled = my_vars.chat_system_var.system_enabled.get(i);
                String system_sponsored = my_vars.chat_system_var.system_sponsored.get(i);
                String system_sponsored_end_mints = my_vars.chat_system_var.system_sponsored_end_mints.get(i);
                String server_url = my_vars.chat_system_var.server_url.get(i);
                // Only the value "1" (any case) counts as enabled; anything else shows a message
                // instead of opening the system page.
                if (system_enabled.equalsIgnoreCase("1")) {
                    // Package name and id are handed over through Functions state rather than
                    // intent extras, so the next screen reads them from there.
                    Functions.set_Selected_package_name(system_default_package_name);
                    Functions.set_selected_chat_name(SystemName);
                    Functions.set_selected_chat_id(System_Id);

                    show_system_page(SystemName, system_bank_golden_days_balance, system_desc_ar, system_sponsored, system_sponsored_end_mints, server_url, system_icon);
                } else {
                    Functions.showmessage("هذا النظام ليس مفعل", context);
                }

            }
        });

        // Builds the version label; for example versionName "2.1" with versionCode 21 becomes
        // "2.1(21)", while name "21" with code 21 stays "21".
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionNumber = pinfo.versionCode;
        String versionName = pinfo.versionName;
        if (!versionName.equalsIgnoreCase("" + versionNumber)) {
            versionName += "(" + versionNumber + ")";
        }


        f_main_tv_app_version.setText(getString(R.string.land_version_no) + ": " + versionName);

        // Details and roles open the same navigatorclass screen; the PageNo extra picks the page
        // (1 for details, 0 for roles).
        f_main_tv_chat_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), navigatorclass.class);
                i.putExtra("PageNo", 1);
                Modify_Language();
                startActivity(i);
            }
        });

        f_main_ll_roles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), navigatorclass.class);
                i.putExtra("PageNo", 0);
                Modify_Language();
                startActivity(i);
            }
        });


        f_main_tv_mont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, mont_main.class);
                Modify_Language();
                startActivity(i);
            }
        });


        // Lets the user reopen the policy dialog at any time, not just on first launch.
        f_main_ll_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_pp_dlg();
            }
        });


        f_main_tv_conv_maker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // One listener is shared by the two share buttons; it sends plain text holding the app
        // name, a line break and the Play Store link built from this package name.
        View.OnClickListener imgbtn_share_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getApplicationContext().getPackageName();
                String URL = "https://play.google.com/store/apps/details?id=" + appPackageName;

                String app_name = getResources().getString(R.string.app_name);


                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_name + " " + getResources().getString(R.string.lang_on_android) + System.getProperty("line.separator") + URL);

                Modify_Language();
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.lang_Share_With) + ".."));
            }
        };

        f_main_tv_chat_share.setOnClickListener(imgbtn_share_click);

        btn_share.setOnClickListener(imgbtn_share_click);
        Modify_Language();

        // The Timer fires on its own background thread, so each tick hops to the UI thread, where
        // AsyncTask.execute must be called and form_active is read.
        timer_system_refresh = new Timer();

        // refresh the chat systems list every 10 seconds while the activity is active
        timer_system_refresh.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (form_active) update_chat_sustems();
                    }
                });
            }
        }, 0l, 10000);


    }

    /**
     * Passes everything system_activity needs as string extras; values are forwarded exactly as
     * stored from the server reply.
     */
    private void show_system_page(String SystemName, String system_bank_golden_days_balance, String system_desc_ar, String system_sponsored, String system_sponsored_end_mints, String server_url, String system_icon) {
        Intent i = new Intent(context, system_activity.class);
        i.putExtra("chat_name", SystemName);
        i.putExtra("system_desc_ar", system_desc_ar);
        i.putExtra("system_sponsored", system_sponsored);
        i.putExtra("system_sponsored_end_mints", system_sponsored_end_mints);
        i.putExtra("server_url", server_url);
        i.putExtra("system_bank_golden_days_balance", system_bank_golden_days_balance);
        i.putExtra("system_icon", system_icon);

        startActivity(i);


    }

    /**
     * Non-cancelable, so back and outside taps do nothing; it closes only through Agree, while
     * Disagree opens a confirmation on top of it.
     */
    private void show_pp_dlg() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dlg_pp);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getString(R.string.privacy_policy));
        dialog.setCancelable(false);
        TextView dlg_pp_tv_web_version = dialog.findViewById(R.id.dlg_pp_tv_web_version);
        dlg_pp_tv_web_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy page in an external browser, tagged with this app's package
                // name as a query parameter.
                String URL = "http://pp.example/pp/pp.php?package_name=" + getApplicationContext().getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(URL));
                startActivity(i);
            }
        });
        WebView dlg_pp_wv = dialog.findViewById(R.id.dlg_pp_wv);
        // JavaScript is enabled and a plain WebViewClient is set so links inside the policy page
        // load in this WebView instead of a browser.
        dlg_pp_wv.getSettings().setJavaScriptEnabled(true);
        dlg_pp_wv.setWebViewClient(new WebViewClient());
        String html_bd;
        // The policy text is an HTML template from assets; the #_ placeholders below are swapped
        // for app name, developer name and PIF before loading.
        html_bd = Functions.getTextFromAsset(context, "pp.htm");
        String app_name = getString(R.string.app_name);
        // The dev_id resource chooses one of the name strings for values 1 to 7; any other number
        // leaves the generic "Developer".
        int dev_id = Integer.parseInt(getString(R.string.dev_id));
        String PIF = getString(R.string.PIF);
        String dev_name = "Developer";

        switch (dev_id) {
            case 1:
                dev_name = getString(R.string.dev_name_Hamza);
                break;
            case 2:
                dev_name = getString(R.string.dev_name_Tahera);
                break;
            case 3:
                dev_name = getString(R.string.dev_name_Moosa);
                break;
            case 4:
                dev_name = getString(R.string.dev_name_Maitham);
                break;
            case 5:
                dev_name = getString(R.string.dev_name_Khatoon);
                break;
            case 6:
                dev_name = getString(R.string.dev_name_Mofeed);
                break;
            case 7:
                dev_name = getString(R.string.dev_name_abbas);
                break;
        }


        html_bd = html_bd.replaceAll("#_app_name", app_name);
        html_bd = html_bd.replaceAll("#_dev_name", dev_name);
        html_bd = html_bd.replaceAll("#_PIF", PIF);
        dlg_pp_wv.loadData(html_bd, "text/html", "UTF-8");

        Button btn_agree = dialog.findViewById(R.id.dlg_pp_btn_agree);
        Button btn_disagree = dialog.findViewById(R.id.dlg_pp_btn_disagree);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 1 makes later launches skip the dialog; the banner is shown again only
                // if ads were not turned off (GONE).
                Functions.setINIValue_int("PP accepted", 1, context);
                dialog.dismiss();
                if (f_main_adView.getVisibility() != View.GONE) f_main_adView.setVisibility(View.VISIBLE);
            }
        });
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree keeps the flag at 0, so the dialog returns on the next launch unless
                // the user agrees later.
                Functions.setINIValue_int("PP accepted", 0, context);
                show_confirmation_dlg();
            }
        });

        // The banner is hidden while the dialog is open, keeping GONE untouched so disabled ads
        // stay disabled.
        if (f_main_adView.getVisibility() != View.GONE) f_main_adView.setVisibility(View.INVISIBLE);
        dialog.show();
    }

    /**
     * Looked up in create_componets; nothing else in this class reads it.
     */
    TextView f_main_tv_pp;


    /**
     * Second step of declining: Read again dismisses only this dialog, leaving the policy dialog
     * underneath, while disagree ends the activity.
     */
    private void show_confirmation_dlg() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dlg_confirmation);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getString(R.string.privacy_policy));
        dialog.setCancelable(false);
        Button btn_disagree = dialog.findViewById(R.id.dlg_confirm_btn_disagree);
        Button dlg_confirm_btn_readagain = dialog.findViewById(R.id.dlg_confirm_btn_readagain);
        dlg_confirm_btn_readagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.setINIValue_int("PP accepted", 0, context);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Calls Functions.updateResources with the resource language code and then reloads each label,
     * so text matches the locale even after another screen changed it.
     */
    private void Modify_Language() {
        String lang_code = getResources().getString(R.string.lang_code);
        Functions.updateResources(context, lang_code);
        f_main_tv_chat_enter.setText(getResources().getString(R.string.lang_chat_enter));
        f_main_tv_chat_details.setText(getResources().getString(R.string.lang_Details));
        f_main_tv_conv_maker.setText(getResources().getString(R.string.lang_conv_maker));
        f_main_tv_chat_share.setText(getResources().getString(R.string.lang_Share_With));
        f_main_tv_roles.setText(getResources().getString(R.string.lang_general_roles));
        btn_share.setText(getResources().getString(R.string.lang_Share_With));
        f_main_tv_mont.setText(getResources().getString(R.string.lang_mont));
    }

    /**
     * Clearing form_active makes pending timer ticks skip the refresh; the banner is paused only
     * when ads were set up for a non-golden member.
     */
    @Override
    protected void onPause() {
        super.onPause();
        form_active = false;
        if (Functions.is_golden_member != 1) {
            f_main_adView.pause();
        }
    }


    /**
     * form_active is set before the refresh so later ticks also resume fetching.
     */
    @Override
    protected void onResume() {
        form_active = true;
        super.onResume();
        Modify_Language();
        // mInterstitial is created only in onCreate for non-golden members; if is_golden_member
        // later turns 0 from a server reply it can still be null, and the catch absorbs that
        // NullPointerException.
        try {
            if (Functions.is_golden_member != 1) {
                Functions.mInterstitial.loadAd(new AdRequest.Builder().build());
                f_main_adView.resume();
            }
        } catch (NullPointerException e) {
            System.out.print("Caught the NullPointerException");
            Log.d("error", "pointer");
        }
        update_chat_sustems();
    }

    /**
     * Each call starts a new task; with AsyncTask's default serial executor they run one after
     * another, and each reply rebuilds the lists from scratch.
     */
    private void update_chat_sustems() {
        new get_chat_systems().execute();
    }

    /**
     * Cancelling the timer stops further ticks once the activity is gone; the banner is released
     * first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        f_main_adView.destroy();
        timer_system_refresh.cancel();
    }

    /**
     * Reads directly from the shared lists at bind time, so it has no copy of its own and must be
     * notified whenever get_chat_systems rebuilds them.
     */
    class chat_system_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // system_id is the list used for the row count; the other lists are filled in step
            // with it, so each row index is valid for all of them.
            return my_vars.chat_system_var.system_id.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; callers get row data from the shared lists by index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;

            // Standard holder pattern: a new row view stores its child views in the tag, and
            // recycled rows reuse them without further lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_system, parent, false);
                holder = new ViewHolder();

                holder.item_chat_system_tx_chat_name = convertView.findViewById(R.id.item_chat_system_tx_chat_name);
                holder.item_chat_system_tx_ppl_online = convertView.findViewById(R.id.item_chat_system_tx_ppl_online);
                holder.item_chat_system_tx_sponsored = convertView.findViewById(R.id.item_chat_system_tx_sponsored);
                holder.item_chat_system_iv_chat_icon = convertView.findViewById(R.id.item_chat_system_iv_chat_icon);
                holder.item_chat_system_tx_chat_name.setShadowLayer(1.0f, 0.0f, 0.0f, Color.BLACK);
                holder.item_chat_system_tx_sponsored.setShadowLayer(1.0f, 0.0f, 0.0f, Color.BLACK);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.item_chat_system_tx_chat_name.setText(my_vars.chat_system_var.system_caption.get(position));
            holder.item_chat_system_tx_ppl_online.setText(my_vars.chat_system_var.pp_online.get(position));

            // A fresh listener is set on each bind so it captures this row's position; tapping the
            // online count points Functions at the row's server URL and starts the online-users
            // task with "0" and the chat name.
            holder.item_chat_system_tx_ppl_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.set_server_url(my_vars.chat_system_var.server_url.get(position));
                    String chat_name = my_vars.chat_system_var.system_caption.get(position);
                    new lib_show_online_mainactivity.JSONParse_UserOnline(context).execute("0", chat_name);
                }
            });

            String sponsored = my_vars.chat_system_var.system_sponsored.get(position);
            // An empty sponsored string hides the label; otherwise its text is shown with a timing
            // cue.
            if (!sponsored.equalsIgnoreCase("")) {

                holder.item_chat_system_tx_sponsored.setText(sponsored);
                holder.item_chat_system_tx_sponsored.setVisibility(View.VISIBLE);

                // Remaining sponsor minutes below 3 start the fast pulse, so "2" animates and "5"
                // does not; clearing is needed because a recycled row may still carry the
                // animation from another system.
                int sponser_time = Integer.parseInt(my_vars.chat_system_var.system_sponsored_end_mints.get(position));
                if (sponser_time < 3) {
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_heart_fast);
                    holder.item_chat_system_tx_sponsored.startAnimation(anim);
                } else {
                    holder.item_chat_system_tx_sponsored.clearAnimation();
                }

            } else {
                holder.item_chat_system_tx_sponsored.setVisibility(View.GONE);
            }
            String chat_system_icon = my_vars.chat_system_var.system_icon.get(position);

            // Picasso shows the launcher icon while loading and the emoji drawable on failure;
            // loading into a reused ImageView replaces any earlier request for that view.
            Picasso.get()
                    .load(chat_system_icon)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.drawable.emoji_261d)
                    .into(holder.item_chat_system_iv_chat_icon);
            return convertView;
        }

        private class ViewHolder {
            public ImageView item_chat_system_iv_chat_icon;
            public TextView item_chat_system_tx_sponsored;
            public TextView item_chat_system_tx_ppl_online;
            public TextView item_chat_system_tx_chat_name;

        }

    }

    /**
     * Network work runs in doInBackground on a worker thread; onPostExecute runs on the main
     * thread, where the shared lists and the adapter are safe to touch.
     */
    private class get_chat_systems extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isParsing = true;

        }


        @Override
        protected String doInBackground(String... arg0) {

            WebRequest webreq = new WebRequest();
            String serverUrl = Functions.server_controler;


            // Making a request to url and getting response
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("req", "get_chat_systems_as_json");
            pairs.put("prog_id", Functions.prog_id);
            pairs.put("android_id", Functions.android_id);
            pairs.put("app_ver", "" + Functions.app_ver);
            pairs.put("adv_id", Functions.adv_id);
            pairs.put("is_emulator", Functions.is_emulator);

            String jsonStr = webreq.makeWebServiceCall(serverUrl, WebRequest.POST, pairs);

            return jsonStr;

        }

        @Override
        protected void onPostExecute(String jsonStr) {

            try {

                JSONObject jsonObj = new JSONObject(jsonStr);

                String points = jsonObj.getString("points");
                String golden_days = jsonObj.getString("golden_days");

                // A member counts as not golden only with zero golden days and points at or below
                // the threshold; for example golden_days "0", points 5 and threshold 10 give 0,
                // while points 15 or golden_days "3" give 1.
                if (golden_days.equalsIgnoreCase("0") && Integer.parseInt(points) <= Functions.adv_points_to_show) {
                    Functions.is_golden_member = 0;
                } else {
                    Functions.is_golden_member = 1;
                }


                // Lists are cleared only after points and golden_days parse; a reply missing those
                // keys throws before this line and the previous list stays on screen.
                my_vars.chat_system_var.clear_var();

                // Getting JSON Array node
                chat_systems = jsonObj.getJSONArray("chat_systems");
                for (int i = 0; i < chat_systems.length(); i++) {
                    JSONObject c = chat_systems.getJSONObject(i);
                    String system_id = c.getString("system_id");
                    String system_name = c.getString("system_name");
                    String system_caption = c.getString("system_caption");
                    String system_desc_ar = c.getString("system_desc_ar");
                    String system_default_package_name = c.getString("system_default_package_name");
                    String pp_online = c.getString("pp_online");
                    String system_icon = c.getString("system_icon");
                    String system_bank_golden_days_balance = c.getString("system_bank_golden_days_balance");
                    String system_enabled = c.getString("system_enabled");
                    String system_sponsored = c.getString("system_sponsored");
                    String system_sponsored_end_mints = c.getString("system_sponsored_end_mints");
                    String server_url = c.getString("server_url");


                    my_vars.chat_system_var.system_id.add(system_id);
                    my_vars.chat_system_var.system_name.add(system_name);
                    my_vars.chat_system_var.system_caption.add(system_caption);
                    my_vars.chat_system_var.system_desc_ar.add(system_desc_ar);
                    my_vars.chat_system_var.system_default_package_name.add(system_default_package_name);
                    my_vars.chat_system_var.pp_online.add(pp_online);
                    my_vars.chat_system_var.system_icon.add(system_icon);
                    my_vars.chat_system_var.system_bank_golden_days_balance.add(system_bank_golden_days_balance);
                    my_vars.chat_system_var.system_enabled.add(system_enabled);
                    my_vars.chat_system_var.system_sponsored.add(system_sponsored);
                    my_vars.chat_system_var.system_sponsored_end_mints.add(system_sponsored_end_mints);
                    my_vars.chat_system_var.server_url.add(server_url);

                }

                // Notified only after every list is filled so the grid never binds a row whose
                // lists differ in length.
                chat_system_adapter.notifyDataSetChanged();
                isLoaded = true;


            } catch (JSONException e) {
                e.printStackTrace();
                isParsing = false;
                chat_system_adapter.notifyDataSetChanged();
            }

            isParsing = false;
        }


    }


}
