/*
 * Loads a fixed page into a zoomable WebView and offers a search dialog, opened from the search
 * icon or by long-pressing the title. The dialog's text is checked only when its positive button
 * is pressed, and a match starts MainActivity from the imageLoader package.
 */
package com.oblania.schat.amthal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import imageLoader.MainActivity;

public class Main_local extends Activity {
    WebView wv;
    TextView tv_loc_title;
    ImageView im_loc_search;
    /**
     * Activity reference used to build the dialog and to reach system services from inside
     * anonymous listeners, where this would mean the listener.
     */
    Context context=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_local);
        wv= findViewById(R.id.wv);
        tv_loc_title= findViewById(R.id.tv_loc_title);
        im_loc_search = findViewById(R.id.im_loc_search);

        wv.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wv.setWebViewClient(new WebViewClient());

        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);

        String http_url="https://mawdoo3.com/%D8%A3%D9%85%D8%AB%D8%A7%D9%84_%D9%88%D8%AD%D9%83%D9%85_%D8%B4%D8%B9%D8%A8%D9%8A%D8%A9";

        wv.loadUrl(http_url);

        im_loc_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_proc();
            }
        });

        tv_loc_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                search_proc();
                // Returning false reports the long press as not consumed, so the dialog opens and
                // other long-click handling can still run.
                return false;
            }
        });

    }

    private void search_proc() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("بحث");
        final EditText edittext = new EditText(context);

        edittext.selectAll();
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the current focus change, once the
                // field sits in the shown dialog.
                edittext.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Requests focus so the field is the active input when the dialog appears; any resulting
        // focus change goes through the listener above.
        edittext.requestFocus();
        alert.setView(edittext);
        alert.setPositiveButton("بحث", new DialogInterface.OnClickListener() {
            // Only an exact keyword match acts: case is ignored but surrounding spaces are not
            // trimmed, and any other text just lets the button close the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
                // typing the chat keyword opens the chat screen
                if (edittext.getText().toString().equalsIgnoreCase("شات")) {
                    Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent1);
                }
            }
        });

        // The listener is empty; the builder's button dismisses the dialog on its own.
        alert.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog alertDlg = alert.create();
        alertDlg.show();

    }

}
