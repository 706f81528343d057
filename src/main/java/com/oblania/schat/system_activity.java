package com.oblania.schat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The chat system screen: shows the system the main screen hands it and sends its requests to
 * that system's server.
 */
public class system_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String chat_name = intent.getStringExtra("chat_name");
        setTitle(chat_name);
        Functions.set_server_url(intent.getStringExtra("server_url"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(this);
        layout.addView(icon, new LinearLayout.LayoutParams(192, 192));
        Picasso.get()
                .load(intent.getStringExtra("system_icon"))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.drawable.emoji_261d)
                .into(icon);

        String text = chat_name + Functions.new_line + intent.getStringExtra("system_desc_ar") + Functions.new_line
                + getString(R.string.lang_golden_days) + ": " + intent.getStringExtra("system_bank_golden_days_balance");
        String sponsored = intent.getStringExtra("system_sponsored");
        if (!sponsored.isEmpty()) {
            text += Functions.new_line + "برعاية " + sponsored + " (" + Functions.min_to_time(Integer.parseInt(intent.getStringExtra("system_sponsored_end_mints"))) + ")";
        }
        TextView details = new TextView(this);
        details.setText(text);
        details.setPadding(16, 16, 16, 16);
        layout.addView(details);
        setContentView(layout);
    }
}
