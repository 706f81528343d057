/*
 * Builds a small chat mock-up in code and shows it inside an OK dialog so the viewer can judge a
 * profile's colours.
 */
package com.oblania.schat.libs_dir;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.schat.Functions;
import com.oblania.schat.R;

/**
 * Shows a sample chat line in a profile's five chat colours.
 */
public class lib_show_chat_preview {

    /**
     * Reads only the five chat_custom_color_* fields of user_profile; each must hold a full ARGB
     * int, since an unset 0 shows as transparent.
     */
    public static void Show_chat_preview(Context context, Functions.user_profile user_profile) {
        LinearLayout chat = new LinearLayout(context);
        chat.setOrientation(LinearLayout.VERTICAL);
        // The background colour fills the whole mock-up behind all three lines.
        chat.setBackgroundColor(user_profile.chat_custom_color_bg);

        TextView header = new TextView(context);
        header.setText(R.string.app_name);
        // setPadding takes raw pixels, so the 16 looks smaller on denser screens.
        header.setPadding(16, 16, 16, 16);
        header.setBackgroundColor(user_profile.chat_custom_color_header);
        header.setTextColor(user_profile.chat_custom_color_header_text);
        chat.addView(header);

        TextView username = new TextView(context);
        // The sample sender is always the viewer's own User_Name, not the profile owner's name.
        username.setText(Functions.User_Name);
        username.setPadding(16, 16, 16, 0);
        username.setTextColor(user_profile.chat_custom_color_username);
        chat.addView(username);

        TextView message = new TextView(context);
        // Fixed sample text, drawn in the message-body colour below the user name.
        message.setText("السلام عليكم، هذه رسالة تجريبية");
        message.setPadding(16, 0, 16, 16);
        message.setTextColor(user_profile.chat_custom_color_msgBody);
        chat.addView(message);

        // The built layout becomes the dialog's whole content; OK only dismisses it.
        new AlertDialog.Builder(context)
                .setView(chat)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
