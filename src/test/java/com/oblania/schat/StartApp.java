/*
 * Walks the app from its launcher activity to the main screen against ChatServer, printing the
 * visible text at each step so a person can read what each screen shows. Native graphics mode is
 * set so that the main screen draws into a real bitmap, which is saved as a PNG.
 */
package com.oblania.schat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblania.schat.amthal.Main_local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import chatserver.ChatServer;
import imageLoader.MainActivity;

/**
 * Starts the app under Robolectric as a user does, from its launcher page, with the chat server
 * replacement: mvn -q test -Dtest=StartApp. Prints what each screen shows and writes
 * target/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = Host.start();
        Main_local launcher = Robolectric.setupActivity(Main_local.class);
        print("launcher page", launcher.getWindow().getDecorView());

        launcher.findViewById(R.id.im_loc_search).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(search).getView()).setText("شات");
        print("search dialog: typed", shadowOf(search).getView());
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !search.isShowing());

        // Robolectric only records the launcher's intent; MainActivity is built from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The privacy policy dialog is the latest dialog right after setup.
        Dialog policy = ShadowDialog.getLatestDialog();
        print("privacy policy dialog", policy.getWindow().getDecorView());
        policy.findViewById(R.id.dlg_pp_btn_agree).performClick();

        GridView grid = main.findViewById(R.id.f_main_gv_chat_system);
        // The grid has children only after the server's answer is in and layout has run.
        Host.idleUntil(() -> grid.getChildCount() > 0);
        View screen = main.getWindow().getDecorView();
        print("main screen", screen);
        // createBitmap throws for a zero width or height, so the screen must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target folder to exist.
        try (FileOutputStream png = new FileOutputStream("target/main_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== picture of the main screen: target/main_screen.png");
        server.stop();
    }

    private static void print(String title, View view) {
        System.out.println("== " + title);
        print(view);
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, and views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
