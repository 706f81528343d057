/*
 * Robolectric tests of the start-up flow: the launcher's search word opening the main screen, the
 * main screen's labels, the privacy-policy dialog, and the navigation and share actions. Each test
 * runs against a ChatServer started before it and stopped after it. The tests drive views and
 * dialogs by id and read started intents and the stored "PP accepted" value.
 */
package com.oblania.schat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.oblania.mont.mont_main;
import com.oblania.schat.amthal.Main_local;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import chatserver.ChatServer;
import imageLoader.ImageListActivity;
import imageLoader.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Started fresh before each test and stopped after it, so no test sees another's server state.
     */
    ChatServer server;

    @Before
    public void start() throws Exception {
        server = Host.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the intent the launcher started for this search word, or null when the word starts
     * nothing.
     */
    private Intent search(Main_local launcher, String word) throws Exception {
        launcher.findViewById(R.id.im_loc_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(word);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before reading, so an activity started by the search has
        // been recorded by then.
        Host.idleUntil(() -> !dialog.isShowing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void chatWordOpensMainScreenWithLabelsVersionAndPolicy() throws Exception {
        Main_local launcher = Robolectric.setupActivity(Main_local.class);
        // The chat word must open MainActivity, while the other word must start no activity.
        assertEquals(MainActivity.class.getName(), search(launcher, "شات").getComponent().getClassName());
        assertNull(search(launcher, "أمثال"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        assertEquals("دخول الشات", text(screen, R.id.f_main_tv_chat_enter));
        assertEquals("القوانين العامة", text(screen, R.id.f_main_tv_roles));
        assertEquals("رقم الإصدار: 2.1(21)", text(screen, R.id.f_main_tv_app_version));
        // On a first run the policy dialog is already showing once the main screen is set up.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // The policy is loaded into the dialog's WebView as data, and the test reads that last
        // loaded page.
        String page = shadowOf((WebView) policy.findViewById(R.id.dlg_pp_wv)).getLastLoadData().data;
        // The page must contain the expected app name, a person's name and the device-identifier
        // wording.
        assertTrue(page.contains("أمثال وحكم شعبية") && page.contains("حمزة") && page.contains("معرف الجهاز"));
        // No "#_" sequence may remain in the loaded page.
        assertFalse(page.contains("#_"));
    }

    @Test
    public void policyAgreeDisagreeReadAgainAndWebVersion() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View banner = main.findViewById(R.id.f_main_adView);
        Dialog policy = ShadowDialog.getLatestDialog();
        // The ad banner stays invisible while the policy is open and becomes visible only after
        // agreeing.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        policy.findViewById(R.id.dlg_pp_btn_agree).performClick();
        assertFalse(policy.isShowing());
        // Agreeing stores 1 under "PP accepted"; the default 0 proves the value was really
        // written.
        assertEquals(1, Functions.getINIValue_int("PP accepted", 0, main));
        assertEquals(View.VISIBLE, banner.getVisibility());

        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        // With the policy accepted, a second launch opens no new dialog and shows the banner at
        // once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, next.findViewById(R.id.f_main_adView).getVisibility());

        main.findViewById(R.id.f_main_ll_pp).performClick();
        policy = ShadowDialog.getLatestDialog();
        // Reopening the policy from its row hides the banner again.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        policy.findViewById(R.id.dlg_pp_tv_web_version).performClick();
        // The web-version link hands off to a browser through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        policy.findViewById(R.id.dlg_pp_btn_disagree).performClick();
        // The default 1 proves that disagreeing wrote 0, rather than the value just being absent.
        assertEquals(0, Functions.getINIValue_int("PP accepted", 1, main));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlg_confirm_btn_readagain).performClick();
        assertFalse(confirm.isShowing());
        // "Read again" closes only the confirm dialog and leaves the policy showing, so the
        // activity stays alive.
        assertTrue(policy.isShowing());
        assertFalse(main.isFinishing());

        policy.findViewById(R.id.dlg_pp_btn_disagree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm_btn_disagree).performClick();
        // Disagreeing again and confirming finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void navigationRowsAndShareOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.f_main_tv_chat_enter).performClick();
        assertEquals(ImageListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.f_main_tv_chat_details).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(navigatorclass.class.getName(), details.getComponent().getClassName());
        // The details row sends PageNo 1 and the rules row sends 0, the values navigatorclass
        // switches its title on.
        assertEquals(1, details.getIntExtra("PageNo", -1));
        main.findViewById(R.id.f_main_ll_roles).performClick();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("PageNo", -1));
        main.findViewById(R.id.f_main_tv_mont).performClick();
        assertEquals(mont_main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.f_main_btn_chat_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, and the shared text is taken from that inner
        // intent.
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("أمثال وحكم شعبية على أندرويد"));
        // The shared text must end with the app's store details id.
        assertTrue(shared.endsWith("details?id=com.oblania.schat"));
    }
}
