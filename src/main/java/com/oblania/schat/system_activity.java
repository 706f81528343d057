/*
 * Builds its layout in code from the intent extras the caller sets: name, server URL, icon URL,
 * description, golden-days balance and sponsorship. Each row starts a background request through
 * the classes it names. Because set_server_url changes a process-wide field, those requests, and
 * any later ones from other screens, go to this system's server.
 */
package com.oblania.schat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.schat.libs_dir.lib_Show_Sponsorship;
import com.oblania.schat.libs_dir.lib_show_online_just_names;
import com.squareup.picasso.Picasso;

/**
 * The chat system screen: shows the system the main screen hands it and sends its requests to
 * that system's server; its rows show who is online in the system and in the program, and open
 * the sponsorship dialog.
 */
public class system_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String chat_name = intent.getStringExtra("chat_name");
        setTitle(chat_name);
        // This must run before any row is tapped, so that the requests those rows start use this
        // system's URL.
        Functions.set_server_url(intent.getStringExtra("server_url"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(this);
        // The icon is sized at 192 by 192 raw pixels, not dp.
        layout.addView(icon, new LinearLayout.LayoutParams(192, 192));
        // The launcher icon shows while the image loads, and the fixed drawable is shown if the
        // load fails.
        Picasso.get()
                .load(intent.getStringExtra("system_icon"))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.drawable.emoji_261d)
                .into(icon);

        // Missing text extras come out as the word "null" in this text.
        String text = chat_name + Functions.new_line + intent.getStringExtra("system_desc_ar") + Functions.new_line
                + getString(R.string.lang_golden_days) + ": " + intent.getStringExtra("system_bank_golden_days_balance");
        String sponsored = intent.getStringExtra("system_sponsored");
        // The caller must always send system_sponsored, using "" when there is no sponsor; a
        // missing extra is null and isEmpty throws.
        if (!sponsored.isEmpty()) {
            // The end time must be a decimal string; for example "1500" goes through min_to_time
            // as one day and one hour.
            text += Functions.new_line + "برعاية " + sponsored + " (" + Functions.min_to_time(Integer.parseInt(intent.getStringExtra("system_sponsored_end_mints"))) + ")";
        }
        TextView details = new TextView(this);
        details.setText(text);
        details.setPadding(16, 16, 16, 16);
        layout.addView(details);

        // Kept in a final variable so the anonymous listeners can pass the activity to the tasks.
        final Activity context = this;
        row(layout, R.string.lang_online_in_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new lib_show_online_just_names.get_online_just_names_in_system(context).execute();
            }
        });
        row(layout, R.string.lang_online_in_prog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single argument "0" is handed to the program-wide online lookup.
                new lib_show_online_just_names.get_online_just_names_in_prog(context).execute("0");
            }
        });
        row(layout, R.string.lang_sponsor_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new lib_Show_Sponsorship.get_sponsorship(context).execute();
            }
        });
        // The layout is attached only after every row and listener is in place.
        setContentView(layout);
    }

    /** Adds a tappable row with this label under the system's details. */
    private TextView row(LinearLayout layout, int label) {
        // Returned so the caller can attach that row's click action.
        TextView row = new TextView(this);
        row.setText(label);
        row.setPadding(16, 24, 16, 24);
        layout.addView(row);
        return row;
    }
}
