/*
 * Fetches another chat member's profile from the server and shows it in a dialog. get_user_profile
 * posts the viewer's id and the target's id to the process endpoint on a worker thread. Back on
 * the UI thread it parses the JSON reply into a user_profile and two admin_privilege objects, and
 * copies the viewer's own privilege flags into static fields of Functions. It then calls
 * Show_User_Profile, which fills the dialog's views and wires buttons for reporting, blocking,
 * donating, buying balance and previewing the target's chat colours. Reports are sent by the
 * add_report task, and each purchase button closes the dialog before starting an activity.
 */
package com.oblania.schat.libs_dir;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.schat.Functions;
import com.oblania.schat.R;
import com.oblania.schat.WebRequest;
import com.oblania.schat.golden_days_activity;
import com.oblania.schat.points_activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for the profile dialog helpers. The static methods take their own Context argument and do
 * not read the instance field below.
 */
public class lib_Show_User_Profile {
    final Context context;

    public lib_Show_User_Profile(Context context) {
        this.context = context;
    }

    /**
     * Must run on the UI thread because it builds and shows views. The profile's support,
     * support_text, req_golden_days, bv_isCharging, my_points and my_golden_days fields are
     * dereferenced or parsed, so they must be non-null. The target is identified by
     * User_android_id, UserName and chat_id, which are reused by the report, block, options and
     * donation actions.
     */
    public static void Show_User_Profile(final Context context, final String User_android_id, final String UserName, final String chat_id, final Functions.user_profile user_profile, final Functions.admin_privilege req_admin_privilege){
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_user_profile);
        // Called after setContentView so the dialog window spans the full screen width while its
        // height wraps the inflated content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(context.getResources().getString(R.string.lang_User_profile));
        final LinearLayout golden_days_layout=dialog.findViewById(R.id.dlg_user_profile_ll_golden_days);
        final FrameLayout support_layout = dialog.findViewById(R.id.dlg_user_profile_fl_support);
        final ImageView dlg_user_profile_iv_support=dialog.findViewById(R.id.dlg_user_profile_iv_support);
        final ImageView dlg_user_profile_iv_crown = dialog.findViewById(R.id.dlg_user_profile_iv_crown);

        final TextView member_text = dialog.findViewById(R.id.dlg_user_profile_tv_member_text);
        // Default label, replaced below by the profile's support_text whenever the support level
        // is not "0".
        member_text.setText(R.string.lang_golden_member);

        final ImageView img_golden_star = dialog.findViewById(R.id.dlg_user_profile_img_golden_star);
        img_golden_star.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_and_zoom));

        // A support value of "0" means no support badge. Any other value shows the badge and the
        // support text. Only "1" and "2" pick an animation, so other non-zero values show a static
        // badge and leave the crown at its layout visibility.
        if (!user_profile.support.equalsIgnoreCase("0")) {
            support_layout.setVisibility(View.VISIBLE);
            dlg_user_profile_iv_support.setVisibility(View.VISIBLE);
            member_text.setText(Functions.fromHtml(user_profile.support_text));
            Animation animation = null;
            switch (user_profile.support) {
                case "1":
                    animation = AnimationUtils.loadAnimation(context, R.anim.anim_support_01);
                    dlg_user_profile_iv_crown.setVisibility(View.GONE);
                    break;
                case "2":
                    animation = AnimationUtils.loadAnimation(context, R.anim.anim_support_02);
                    dlg_user_profile_iv_crown.setVisibility(View.VISIBLE);
                    dlg_user_profile_iv_crown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_crown));
                    // new Handler() binds to the calling thread's Looper, which is the UI thread
                    // here. After 2500 ms the crown is given a shake animation and the device
                    // vibrates for 400 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
                            dlg_user_profile_iv_crown.setAnimation(animation);
                            Functions.vibrate_device(context, 400);
                        }
                    }, 2500);
                    break;
            }
            // animation stays null for any support value other than "1" or "2", so no badge
            // animation starts for those.
            if (animation != null) dlg_user_profile_iv_support.startAnimation(animation);

            // The tap spins the badge around its Y axis. A repeat count of 2 gives 3 passes of 600
            // ms, about 1800 ms in all. The crown gets a repeat count of 3, which is 4 passes of
            // 500 ms, about 2000 ms. The crown is spun even when it is GONE.
            dlg_user_profile_iv_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.vibrate_device(context, 100);
                    ObjectAnimator animator;
                    animator = ObjectAnimator.ofFloat(dlg_user_profile_iv_support, "rotationY", 0, 360);
                    animator.setRepeatCount(2);
                    animator.setDuration(600);
                    animator.start();

                    animator = ObjectAnimator.ofFloat(dlg_user_profile_iv_crown, "rotationY", 0, 360);
                    animator.setRepeatCount(3);
                    animator.setDuration(500);
                    animator.start();
                }
            });
        } else {
            support_layout.setVisibility(View.GONE);
            dlg_user_profile_iv_support.setVisibility(View.GONE);
        }

        final TextView username_view = dialog.findViewById(R.id.dlg_user_profile_tv_username);
        username_view.setText(Functions.fromHtml(UserName));
        TextView privilege_as_text_view = dialog.findViewById(R.id.dlg_user_profile_tv_privilege_as_text);
        privilege_as_text_view.setText(Functions.fromHtml(req_admin_privilege.privilege_as_text));

        final TextView points_view=dialog.findViewById(R.id.dlg_user_profile_tv_points);
        // Each of these four placeholders is replaced further down, before dialog.show() makes the
        // dialog visible.
        points_view.setText("---");
        final TextView golden_days_view=dialog.findViewById(R.id.dlg_user_profile_tv_golden_days);
        golden_days_view.setText("---");
        final TextView points_balance_view=dialog.findViewById(R.id.dlg_user_profile_tv_points_balance);
        points_balance_view.setText("---");
        final TextView golden_days_balance_view=dialog.findViewById(R.id.dlg_user_profile_tv_golden_days_balance);
        golden_days_balance_view.setText("---");
        TextView points_donate_view=dialog.findViewById(R.id.dlg_user_profile_tv_points_donate);
        TextView golden_days_donate_view=dialog.findViewById(R.id.dlg_user_profile_tv_golden_days_donate);
        TextView report_view=dialog.findViewById(R.id.dlg_user_profile_tv_report);
        final TextView dlg_user_profile_tv_ban=dialog.findViewById(R.id.dlg_user_profile_tv_ban);

        // The label reflects the local block list at the moment the dialog opens. The ban listener
        // below keeps it in step after each toggle.
        if (Functions.is_user_in_block_list(context,User_android_id)){
            dlg_user_profile_tv_ban.setText("تحرير");
        }else {
            dlg_user_profile_tv_ban.setText("حظر");
        }

        report_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newline = System.getProperty("line.separator");
                // Asks for confirmation first, so a report is sent only after the positive button
                // is pressed.
                new AlertDialog.Builder(context)
                        .setTitle("الابلاغ عن مخالفة "+UserName)
                        .setMessage("هل تود الابلاغ عن مخالفة العضو "+UserName+ " لقوانين البرنامج؟"+newline+
                                "سوف نقوم بالتحقق في شكواكم خلال 24 ساعة وسيتم اتخاذ الازم حيال الامر.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.lang_yes_iam_sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // The report goes out asynchronously. The thank-you message on the
                                // next line is shown at once and does not wait for the server's
                                // reply.
                                new add_report().execute(User_android_id,UserName,chat_id);
                                Functions.showmessage("تم الابلاغ عن العضو "+UserName+newline+"نشكركم على حسن التعاون معنا",context);
                                di.dismiss();
                            }})
                        .setNegativeButton(R.string.lang_no_dont_do_it, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // Do nothing
                            }}).show();
            }
        });
        // Reads the block list again at click time instead of using the state from when the dialog
        // opened, so repeated taps alternate correctly. Unblocking happens immediately, while
        // blocking first shows a confirmation dialog.
        dlg_user_profile_tv_ban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newline = System.getProperty("line.separator");
                if (Functions.is_user_in_block_list(context,User_android_id)){
                    Functions.remove_user_from_block_list(context,User_android_id);
                    Functions.showmessage("تم تحرير العضو "+UserName,context);
                    dlg_user_profile_tv_ban.setText("حظر");
                }else{
                    new AlertDialog.Builder(context)
                            .setTitle("حظر العضو "+UserName)
                            .setMessage("هل تود حظر العضو "+UserName+ "؟"+newline+
                                    "حظرك لهذا العظو سيمنع رسائله من الوصول إليك في المستقبل."+newline+
                                    "يمكنك تحرير هذا العضو من خيارات البروفايل 'تحرير'")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.lang_yes_iam_sure, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    // The label changes only after the list is updated, so label
                                    // and list agree as long as the add succeeds.
                                    Functions.add_user_to_block_list(context,User_android_id);
                                    Functions.showmessage("تم حظر العضو "+UserName,context);
                                    dlg_user_profile_tv_ban.setText("تحرير");
                                    di.dismiss();
                                }})
                            .setNegativeButton(R.string.lang_no_dont_do_it, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    // Do nothing
                                }}).show();
                }
            }
        });

        TextView ok_view=dialog.findViewById(R.id.dlg_user_profile_tv_ok);
        LinearLayout noti_bar_layout=dialog.findViewById(R.id.dlg_user_profile_ll_noti_bar);
        // Hidden at first, then set on the line below from the value get_user_profile chose. That
        // value is GONE when the server had no battery data for the target.
        noti_bar_layout.setVisibility(View.GONE);
        ImageView battery_view=dialog.findViewById(R.id.dlg_user_profile_iv_battery);
        TextView battery_pct_view=dialog.findViewById(R.id.dlg_user_profile_tv_bv_batteryPct);
        battery_pct_view.setText("--");

        noti_bar_layout.setVisibility(user_profile.noti_bar_visiblity);
        // For example, batteryPct 9 turns the percentage text red, while 10 keeps the layout's
        // colour.
        if (user_profile.batteryPct<10){
            battery_pct_view.setTextColor(Color.RED);
        }
        battery_pct_view.setText(user_profile.bv_batteryPct);
        // battery_image_res is chosen in get_user_profile from the charging flag and the
        // percentage bucket.
        battery_view.setImageResource(user_profile.battery_image_res);

        // Shows the target's points and golden days, formatted by Functions together with the
        // alert thresholds it defines.
        points_view.setText(Functions.int_to_html(user_profile.req_points,Functions.min_points_alert));
        golden_days_view.setText(Functions.int_to_html(user_profile.req_golden_days,Functions.min_golden_days_alert));

        // Plain string comparison: the golden-days row is hidden only when the target has exactly
        // "0" golden days and no support level.
        if (user_profile.req_golden_days.equals("0") && user_profile.support.equals("0")){
            golden_days_layout.setVisibility(View.GONE);
        }

        // The balance views show the viewer's own points and golden days, not the target's.
        // Tapping either closes this dialog and opens the matching purchase screen.
        points_balance_view.setText(Functions.you_have_points(user_profile.my_points,context));
        points_balance_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_point_purchase_dlg(dialog, context);
            }
        });
        golden_days_balance_view.setText(Functions.you_have_golden_days(user_profile.my_golden_days,context));
        golden_days_balance_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_golden_days_purchase_dlg(dialog, context);
            }
        });

        // Only the exact text "1" (case-insensitive) counts as charging. The icon then blinks:
        // alpha fades 1 to 0 in 300 ms and reverses, so one full blink takes 600 ms and repeats
        // without end. setAnimation attaches it to run when the view is drawn, which happens once
        // the dialog is shown.
        if (user_profile.bv_isCharging.equalsIgnoreCase("1")){
            Animation animation=new AlphaAnimation(1, 0); //to change visibility from visible to invisible
            animation.setDuration(300); //300 ms duration for each animation cycle
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
            animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
            battery_view.setAnimation(animation); //to start animation
        }


        // Without this permission the username is not clickable at all. With it, a tap closes the
        // profile and opens the options dialog for the same user and chat.
        if (Functions.user_Can_can_see_user_option()) {
            username_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    lib_show_user_options.ShowUserOptions(context, User_android_id, UserName, chat_id);
                }
            });
        }
        points_donate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // my_points must be decimal integer text, because parseInt accepts nothing else.
                // For example, if min_points_transfer were 100, a balance of 100 opens the
                // donation dialog and 99 shows the buy-points prompt. Type code "1" is passed for
                // points, and "4" for golden days below.
                if (Integer.parseInt(user_profile.my_points)>=Functions.min_points_transfer) {
                    lib_show_donation_dialog.Show_donation_dialog(context, "1", Functions.android_id, User_android_id, user_profile.my_points, user_profile.req_points, "comments", Functions.User_Name, UserName);
                    dialog.dismiss();
                }else{
                    final String newline = System.getProperty("line.separator");
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.lang_transaction_error)
                            .setMessage(context.getString(R.string.lang_no_enough_balance)+newline+
                                    context.getString(R.string.lang_do_you_want_to_puchase_points))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.lang_yes_i_want_to_buy, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    open_point_purchase_dlg(dialog, context);
                                }})
                            .setNegativeButton(R.string.lang_no_i_dont_want, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    // Do nothing
                                }})
                            .show();
                    // This toast appears together with the prompt, so the user sees the shortage
                    // message twice.
                    Functions.showmessage(context.getString(R.string.lang_no_enough_balance), context);
                }
            }
        });
        golden_days_donate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as points: my_golden_days is parsed as an integer and compared with
                // min_golden_days_transfer, and only a balance at or above it opens the donation
                // dialog.
                if (Integer.parseInt(user_profile.my_golden_days)>=Functions.min_golden_days_transfer){
                    lib_show_donation_dialog.Show_donation_dialog(context, "4", Functions.android_id, User_android_id, user_profile.my_golden_days, user_profile.req_golden_days, "comments", Functions.User_Name, UserName);
                    dialog.dismiss();
                }else{
                final String newline = System.getProperty("line.separator");
                new AlertDialog.Builder(context)
                    .setTitle(R.string.lang_transaction_error)
                    .setMessage(context.getString(R.string.lang_no_enough_balance)+newline+
                            context.getString(R.string.lang_do_you_want_to_puchase_golden_membership))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.lang_yes_i_want_to_buy, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            // Dismisses this profile dialog before opening the purchase screen.
                            // The prompt closes itself on its own button press.
                            open_golden_days_purchase_dlg(dialog,context);
                        }})
                    .setNegativeButton(R.string.lang_no_i_dont_want, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            // Do nothing
                    }}).show();
                }
            }
        });

        ok_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // The theme thumbnail is inflated with a null parent, so layout_* attributes on its root
        // are not applied. It is then added as a child of the colour section.
        LinearLayout custom_color_layout = dialog.findViewById(R.id.dlg_user_profile_ll_system_chat_custom_color_set);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View theme_thumb_view = inflater.inflate(R.layout.item_theme_thumb, null);
        custom_color_layout.addView(theme_thumb_view);

        ImageView info_thump = theme_thumb_view.findViewById(R.id.dlg_user_profile_iv_color_system_chat_custom_color_header);
        // The cast assumes each swatch in item_theme_thumb has a shape background. Any other
        // drawable type would throw ClassCastException here.
        GradientDrawable background = (GradientDrawable) info_thump.getBackground();
        // The header swatch is coloured even when the section below ends up hidden.
        background.setColor(user_profile.chat_custom_color_header);
        // The colours are parsed in get_user_profile only inside the branch that also makes the
        // noti bar VISIBLE. This check therefore shows the swatches only when colours were
        // actually read and the header colour is non-zero. Zero is also fully transparent black as
        // an ARGB int.
        if (user_profile.chat_custom_color_header != 0 && user_profile.noti_bar_visiblity == View.VISIBLE) {

            info_thump = theme_thumb_view.findViewById(R.id.dlg_user_profile_iv_color_system_chat_custom_color_header_text);
            background = (GradientDrawable) info_thump.getBackground();
            background.setColor(user_profile.chat_custom_color_header_text);

            info_thump = theme_thumb_view.findViewById(R.id.dlg_user_profile_iv_color_system_chat_custom_color_bg);
            background = (GradientDrawable) info_thump.getBackground();
            background.setColor(user_profile.chat_custom_color_bg);

            info_thump = theme_thumb_view.findViewById(R.id.dlg_user_profile_iv_color_system_chat_custom_color_username);
            background = (GradientDrawable) info_thump.getBackground();
            background.setColor(user_profile.chat_custom_color_username);

            info_thump = theme_thumb_view.findViewById(R.id.dlg_user_profile_iv_color_system_chat_custom_color_msgBody);
            background = (GradientDrawable) info_thump.getBackground();
            background.setColor(user_profile.chat_custom_color_msgBody);

            // The content swatch reuses the background colour, so the thumbnail shows chat content
            // on the chat background.
            info_thump = theme_thumb_view.findViewById(R.id.dlg_user_profile_iv_color_system_chat_content);
            background = (GradientDrawable) info_thump.getBackground();
            background.setColor(user_profile.chat_custom_color_bg);

            // Copies the target's five colours into the shared Functions.chat_custom_color.
            View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.chat_custom_color.chat_custom_color_header = user_profile.chat_custom_color_header;
                    Functions.chat_custom_color.chat_custom_color_bg = user_profile.chat_custom_color_bg;
                    Functions.chat_custom_color.chat_custom_color_header_text = user_profile.chat_custom_color_header_text;
                    Functions.chat_custom_color.chat_custom_color_msgBody = user_profile.chat_custom_color_msgBody;
                    Functions.chat_custom_color.chat_custom_color_username = user_profile.chat_custom_color_username;
                }
            };
            custom_color_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preview receives a new profile carrying only the five colour fields.
                    // Nothing the preview does can touch the profile shown in this dialog.
                    Functions.user_profile new_user_profile = new Functions.user_profile();
                    new_user_profile.chat_custom_color_header = user_profile.chat_custom_color_header;
                    new_user_profile.chat_custom_color_bg = user_profile.chat_custom_color_bg;
                    new_user_profile.chat_custom_color_header_text = user_profile.chat_custom_color_header_text;
                    new_user_profile.chat_custom_color_msgBody = user_profile.chat_custom_color_msgBody;
                    new_user_profile.chat_custom_color_username = user_profile.chat_custom_color_username;

                    lib_show_chat_preview.Show_chat_preview(context, new_user_profile);
                }
            });
        } else {
            // Hidden when the header colour is 0 or when no battery data was returned. In that
            // case the swatches keep only the header colour set above.
            custom_color_layout.setVisibility(View.GONE);
        }

        // Shown last, after every view is filled and every listener attached.
        dialog.show();
    }
    /**
     * The dialog is dismissed before the activity starts so it is not left open behind the
     * purchase screen. The intent is started from the same context the dialog was built with.
     */
    private static void open_point_purchase_dlg(Dialog dialog, Context context) {
        dialog.dismiss();
        Intent intent=new Intent(context, points_activity.class);
        context.startActivity(intent);
    }
    private static void open_golden_days_purchase_dlg(Dialog dialog, Context context){
        dialog.dismiss();
        Intent intent=new Intent(context, golden_days_activity.class);
        context.startActivity(intent);
    }
    /**
     * Expects three string parameters in order: reported user's android id, reported user name and
     * chat id. Like any AsyncTask, an instance can be executed only once, so each report creates a
     * new one.
     */
    private static class add_report extends AsyncTask<String, Integer, String> {
        String User_android_id,UserName,chat_id;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
                // Fewer than three parameters would throw ArrayIndexOutOfBoundsException on the
                // worker thread.
                User_android_id=params[0];
                UserName=params[1];
                chat_id=params[2];
                WebRequest webreq = new WebRequest();
                String process_php = Functions.sChate_process_php;

                // Making a request to url and getting response
                String report_id = "0";
                // Only the reported and reporting ids and names and the chat id carry data.
                // report_id goes out as "0" and the other report fields as empty strings.
                String report_date = "";
                String reported_android_id = User_android_id;
                String reported_user_name = UserName;
                // The reporter is the current user, read from the static fields in Functions at
                // the moment the task runs.
                String report_by_android_id = Functions.android_id;
                String report_by_user_name = Functions.User_Name;
                String report_system_id = "";
                String report_chat_id = chat_id;
                String report_msg = "";
                String report_resolved = "";
                String report_note = "";

                // Each entry becomes one POST field. "req" selects which action the server runs.
                HashMap<String,String> nameValuePairs = new HashMap<String,String>();

                nameValuePairs.put("req","add_report");//request php action
                nameValuePairs.put("report_id",report_id);
                nameValuePairs.put("report_date",report_date);
                nameValuePairs.put("reported_android_id",reported_android_id);
                nameValuePairs.put("reported_user_name",reported_user_name);
                nameValuePairs.put("report_by_android_id",report_by_android_id);
                nameValuePairs.put("report_by_user_name",report_by_user_name);
                nameValuePairs.put("report_system_id",report_system_id);
                nameValuePairs.put("report_chat_id",report_chat_id);
                nameValuePairs.put("report_msg",report_msg);
                nameValuePairs.put("report_resolved",report_resolved);
                nameValuePairs.put("report_note",report_note);

                // doInBackground runs on a worker thread, so this blocking network call stays off
                // the UI thread. The raw reply is handed to onPostExecute.
                String jsonStr = webreq.makeWebServiceCall(process_php,WebRequest.POST,nameValuePairs );

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr)
        {
            // Runs on the UI thread. A reply that is not valid JSON, or has no q_result key,
            // raises JSONException, which is caught and printed.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);//construct object
                    jsonObj.getString("q_result").equalsIgnoreCase("1");//result flag of the server query
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Logged only. The user has already been shown the report confirmation.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

    }

    /**
     * Call as new get_user_profile(context).execute(targetAndroidId, targetName, chatId) with a
     * context that can host dialogs. A spinner shows while the request runs, and the profile
     * dialog opens only if the server answers with q_result "1". Each instance can be executed
     * once.
     */
    public static class get_user_profile extends AsyncTask<String, Void, Void> {
        String User_android_id;
        String UserName;
        String chat_id;
        /**
         * Created in onPreExecute and dismissed in onPostExecute on every path that reaches it.
         */
        ProgressDialog progressDialog;
        /**
         * Written by doInBackground on the worker thread and read in onPostExecute on the UI
         * thread. AsyncTask makes the write visible to the UI thread.
         */
        String jsonStr;
        final Context context;
        /**
         * Holds the viewer's own balances and the target's points, support, battery and colour
         * data, and is passed whole to Show_User_Profile.
         */
        Functions.user_profile user_profile = new Functions.user_profile();
        /**
         * Only privilege_as_text is filled for the target. It is shown under the username.
         */
        Functions.admin_privilege req_admin_privilege = new Functions.admin_privilege();
        /**
         * The viewer's own privileges. Three of them are also published to static fields in
         * Functions below.
         */
        Functions.admin_privilege admin_privilege = new Functions.admin_privilege();

        public get_user_profile(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the worker starts, so the user sees the spinner for the whole request.
            progressDialog=new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.lang_Loading_data));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null reply, or a q_result other than "1", opens no dialog. The spinner is still
            // dismissed below.
            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String q_result=jsonObj.getString("q_result");//result flag set by the server side php

                    if (q_result.equalsIgnoreCase("1")) {
                        // The viewer's balances sit at the top level of the reply. The target's
                        // data sits under User_Profile.
                        user_profile.my_points=jsonObj.getString("my_points");
                        user_profile.my_golden_days=jsonObj.getString("my_golden_days");

                        JSONObject req_User_Profile = jsonObj.getJSONObject("User_Profile");
                        String bv_android_id = req_User_Profile.getString("bv_android_id");

                        user_profile.req_points = req_User_Profile.getString("points");
                        user_profile.req_golden_days = req_User_Profile.getString("golden_days");
                        user_profile.support =   req_User_Profile.getString("support");
                        user_profile.support_text = req_User_Profile.getString("support_text");

                        // getString returns a JSON null as the text "null". That text marks a
                        // target with no battery data, which hides the noti bar and, through the
                        // check in Show_User_Profile, the colour swatches.
                        if (bv_android_id.equalsIgnoreCase("null")){
                            user_profile.noti_bar_visiblity=View.GONE;
                        }else{
                            user_profile.noti_bar_visiblity=View.VISIBLE;
                            user_profile.bv_isCharging=req_User_Profile.getString("bv_isCharging");
                            user_profile.bv_usbCharge=req_User_Profile.getString("bv_usbCharge");
                            user_profile.bv_acCharge=req_User_Profile.getString("bv_acCharge");
                            user_profile.bv_level=req_User_Profile.getString("bv_level");
                            user_profile.bv_scale=req_User_Profile.getString("bv_scale");
                            // bv_batteryPct and the five colour fields must be decimal integer
                            // text, because parseInt accepts nothing else. Colours are read as
                            // signed ARGB ints.
                            user_profile.batteryPct=Integer.parseInt(req_User_Profile.getString("bv_batteryPct"));
                            // For example, a reply of "57" gives batteryPct 57 and the label
                            // "57%".
                            user_profile.bv_batteryPct=req_User_Profile.getString("bv_batteryPct")+"%";
                            user_profile.chat_custom_color_bg = Integer.parseInt(req_User_Profile.getString("chat_custom_color_bg"));
                            user_profile.chat_custom_color_header = Integer.parseInt(req_User_Profile.getString("chat_custom_color_header"));
                            user_profile.chat_custom_color_header_text = Integer.parseInt(req_User_Profile.getString("chat_custom_color_header_text"));
                            user_profile.chat_custom_color_msgBody = Integer.parseInt(req_User_Profile.getString("chat_custom_color_msgBody"));
                            user_profile.chat_custom_color_username = Integer.parseInt(req_User_Profile.getString("chat_custom_color_username"));
                            // Icon buckets: exactly 100 gives the full icon, 70–99 the 80 icon,
                            // 40–69 the 60 icon, 30–39 the 40 icon, 10–29 the 20 icon, and 0–9 the
                            // 10 icon with red text. For example, 75 while charging gives bc80.
                            // Values above 100 fall into the 70 bucket. Negative values leave
                            // battery_image_res unchanged.
                            if (user_profile.bv_isCharging.equalsIgnoreCase("1")){
                                if (user_profile.batteryPct==100) {
                                    user_profile.battery_image_res=R.drawable.bc100;
                                } else
                                if (user_profile.batteryPct>=70) {
                                    user_profile.battery_image_res=R.drawable.bc80;
                                } else
                                if (user_profile.batteryPct>=40) {
                                    user_profile.battery_image_res=R.drawable.bc60;
                                } else
                                if (user_profile.batteryPct>=30) {
                                    user_profile.battery_image_res=R.drawable.bc40;
                                } else
                                if (user_profile.batteryPct >=10){
                                    user_profile.battery_image_res=R.drawable.bc20;
                                } else
                                if (user_profile.batteryPct >=0){
                                    user_profile.battery_image_res=R.drawable.bc10;
                                    user_profile.tv_bv_batteryPct_TextColor= Color.RED;
                                }
                            }else{
                                if (user_profile.batteryPct==100) {
                                    user_profile.battery_image_res=R.drawable.b100;
                                } else
                                if (user_profile.batteryPct>=70) {
                                    user_profile.battery_image_res=R.drawable.b80;
                                } else
                                if (user_profile.batteryPct>=40) {
                                    user_profile.battery_image_res=R.drawable.b60;
                                } else
                                if (user_profile.batteryPct>=30) {
                                    user_profile.battery_image_res=R.drawable.b40;
                                } else
                                if (user_profile.batteryPct >=10){
                                    user_profile.battery_image_res=R.drawable.b20;
                                } else
                                if (user_profile.batteryPct >=0) {
                                    user_profile.battery_image_res=R.drawable.b10;
                                    user_profile.tv_bv_batteryPct_TextColor=Color.RED;
                                }
                            }
                        }
                        // admin_privilege must be present with all seven keys. A missing key
                        // throws JSONException, which skips the dialog.
                        JSONObject jsonObject = jsonObj.getJSONObject("admin_privilege");
                        admin_privilege.CanBan=jsonObject.getBoolean("CanBan");
                        admin_privilege.CanSeeBan=jsonObject.getBoolean("CanSeeBan");
                        admin_privilege.is_super=jsonObject.getBoolean("is_super");
                        admin_privilege.is_admin=jsonObject.getBoolean("is_admin");
                        admin_privilege.is_admin_key=jsonObject.getBoolean("is_admin_key");
                        admin_privilege.is_key_user=jsonObject.getBoolean("is_key_user");
                        admin_privilege.privilege_as_text=jsonObject.getString("privilege_as_text");
                        // Each successful fetch overwrites the app-wide CanBan, is_super and
                        // is_admin flags with "1" or "0" from this reply.
                        if (admin_privilege.CanBan){
                            Functions.CanBan="1";
                        }else{
                            Functions.CanBan="0";
                        }
                        if (admin_privilege.is_super){
                            Functions.is_super="1";
                        }else{
                            Functions.is_super="0";
                        }
                        if (admin_privilege.is_admin){
                            Functions.is_admin="1";
                        }else{
                            Functions.is_admin="0";
                        }
                        jsonObject = jsonObj.getJSONObject("req_admin_privilege");
                        req_admin_privilege.privilege_as_text=jsonObject.getString("privilege_as_text");

                                        // Runs on the UI thread from onPostExecute, using the
                                        // context given to the constructor. The profile dialog
                                        // opens before the spinner is dismissed a few lines below.
                                        lib_Show_User_Profile.Show_User_Profile(context, User_android_id, UserName, chat_id, user_profile, req_admin_privilege);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }
            // Reached after success, failure flags and caught JSON errors alike, so the spinner
            // never stays up after those paths.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
        @Override
        protected Void doInBackground(String... params) {
            // Parameter order must be target android id, target name, chat id. The three values
            // are kept for the dialog that onPostExecute opens.
            User_android_id=params[0];
            UserName=params[1];
            chat_id=params[2];

            String process_php = Functions.sChate_process_php;
            String req_android_id = params[0];//will be sent to the server side php

            WebRequest webreq = new WebRequest();
            HashMap<String,String> nameValuePairs = new HashMap<String,String>();

            // Sends the viewer's id, the target's id and the app version, so the server can return
            // the viewer's own balances and privileges alongside the target's profile.
            nameValuePairs.put("req","get_user_profile_as_json2");//request php action
            nameValuePairs.put("android_id",Functions.android_id);//sender android_id who wants to get the user_profile
            nameValuePairs.put("req_android_id",req_android_id);//user_android_id to get its user profile
            nameValuePairs.put("appver",""+Functions.app_ver);//version of APK

            // The reply is stored in the field instead of being returned, since the task's result
            // type is Void. onPostExecute reads it from there.
            jsonStr = webreq.makeWebServiceCall(process_php,WebRequest.POST,nameValuePairs );

            return null;
        }
    }
}
