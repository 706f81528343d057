package com.oblania.schat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblania.schat.libs_dir.lib_Show_Sponsorship;
import com.oblania.schat.libs_dir.lib_Show_User_Profile;
import com.oblania.schat.libs_dir.lib_show_donation_dialog;
import com.oblania.schat.libs_dir.lib_show_online_just_names;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import chatserver.ChatServer;
import imageLoader.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    static final String LAILA = "5a1e0000beef0002";
    static final String KHALED = "5a1e0000beef0004";
    ChatServer server;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void start() throws Exception {
        server = Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Host.idleUntil(() -> grid().getCount() == 3);
    }

    @After
    public void stop() {
        server.stop();
    }

    private GridView grid() {
        return main.findViewById(R.id.f_main_gv_chat_system);
    }

    private View row(int position) {
        return grid().getAdapter().getView(position, null, grid());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Opens the system at this grid position the way a user does, and returns its screen. */
    private Activity openSystem(int position) {
        grid().performItemClick(row(position), position, position);
        return Robolectric.buildActivity(system_activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Waits for a new message dialog and returns its text. */
    private String nextMessage() throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Dialog awaitDialog(int view_id) throws InterruptedException {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(view_id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void refresh(int golden_days, int points, int expected) throws Exception {
        server.user(Host.USER_ID).put("golden_days", golden_days).put("points", points);
        controller.pause().resume();
        Host.idleUntil(() -> Functions.is_golden_member == expected);
    }

    @Test
    public void gridShowsSystemsAndGoldenStatusFollowsBalance() throws Exception {
        View first = row(0);
        assertEquals("شات العرب", text(first, R.id.item_chat_system_tx_chat_name));
        assertEquals("2", text(first, R.id.item_chat_system_tx_ppl_online));
        assertEquals(View.GONE, first.findViewById(R.id.item_chat_system_tx_sponsored).getVisibility());
        TextView badge = row(1).findViewById(R.id.item_chat_system_tx_sponsored);
        assertEquals("ليلى", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getAnimation());

        assertEquals(0, Functions.is_golden_member);
        refresh(0, 1001, 1);
        refresh(0, 1000, 0);
        refresh(3, 0, 1);
        assertEquals(View.GONE, Robolectric.setupActivity(MainActivity.class).findViewById(R.id.f_main_adView).getVisibility());
    }

    @Test
    public void enabledSystemOpensItsScreenAndDisabledOneShowsMessage() {
        grid().performItemClick(row(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(system_activity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getExtras().size());
        assertEquals("شات العرب", open.getStringExtra("chat_name"));
        assertEquals("120", open.getStringExtra("system_bank_golden_days_balance"));
        assertEquals("com.oblania.schat.arab", Functions.Selected_package_name);
        assertEquals("1", Functions.selected_chat_id);
        Activity screen = Robolectric.buildActivity(system_activity.class, open).setup().get();
        assertEquals("شات العرب", screen.getTitle().toString());
        assertEquals(open.getStringExtra("server_url"), Functions.sChate_process_php);

        grid().performItemClick(row(2), 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("هذا النظام ليس مفعل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineCountShowsNamesOrNobody() throws Exception {
        row(0).findViewById(R.id.item_chat_system_tx_ppl_online).performClick();
        assertEquals("سامي\nليلى", nextMessage());
        row(2).findViewById(R.id.item_chat_system_tx_ppl_online).performClick();
        assertEquals("لا يوجد أحد", nextMessage());
    }

    @Test
    public void onlineNamesInRoomProgramAndSystem() throws Exception {
        Activity screen = openSystem(0);
        new lib_show_online_just_names.get_online_just_names(screen).execute("2");
        assertEquals("ليلى", nextMessage());
        new lib_show_online_just_names.get_online_just_names_in_prog(screen).execute("0");
        assertEquals("سامي\nليلى\nالمشرف", nextMessage());
        new lib_show_online_just_names.get_online_just_names_in_system(screen).execute();
        assertEquals("سامي\nليلى", nextMessage());
    }

    private Dialog donate(Activity screen, String type, String balance) throws Exception {
        lib_show_donation_dialog.Show_donation_dialog(screen, type, Host.USER_ID, KHALED, balance, "30", "comments", "سامي", "خالد");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner amounts = dialog.findViewById(R.id.dlg_donation_sp_points);
        Host.idleUntil(() -> amounts.getSelectedView() != null);
        amounts.setSelection(amounts.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.findViewById(R.id.dlg_donation_tv_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !progress.isShowing());
        return dialog;
    }

    @Test
    public void donationMovesTheAmountAndAShortBalanceFails() throws Exception {
        Activity screen = openSystem(0);
        Dialog dialog = donate(screen, "1", "120");
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.dlg_donation_sp_points)).getCount());
        assertFalse(dialog.isShowing());
        assertEquals(20, server.user(Host.USER_ID).getInt("points"));
        assertEquals(130, server.user(KHALED).getInt("points"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("رصيدك الحالي: 20"));

        server.user(Host.USER_ID).put("points", 10);
        assertTrue(donate(screen, "1", "120").isShowing());
        assertEquals(10, server.user(Host.USER_ID).getInt("points"));
        assertEquals(130, server.user(KHALED).getInt("points"));

        server.user(Host.USER_ID).put("golden_days", 5);
        donate(screen, "4", "5");
        assertEquals(3, server.user(Host.USER_ID).getInt("golden_days"));
        assertEquals(2, server.user(KHALED).getInt("golden_days"));
    }

    @Test
    public void sponsorshipRefusesLongNameTakesFreeSystemAndShowsSponsor() throws Exception {
        server.user(Host.USER_ID).put("golden_days", 5);
        Activity screen = openSystem(0);
        new lib_Show_Sponsorship.get_sponsorship(screen).execute();
        Dialog dialog = awaitDialog(R.id.dlg_sponsorship_btn_ok);
        assertEquals("1", text(dialog, R.id.dlg_sponsorship_tv_sponsorship_price));
        assertEquals("4", text(dialog, R.id.dlg_sponsorship_tv_remain_golden_days));
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.dlg_sponsorship_sp_sponsorship_duration)).getCount());
        EditText name = dialog.findViewById(R.id.dlg_sponsorship_et_system_sponsored);
        View ok = dialog.findViewById(R.id.dlg_sponsorship_btn_ok);

        name.setText("سامي سامي سامي سامي سامي");
        ok.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("24"));
        assertEquals(5, server.user(Host.USER_ID).getInt("golden_days"));

        name.setText("سامي");
        ok.performClick();
        assertEquals("تم الشراء بنجاح", nextMessage());
        assertEquals(4, server.user(Host.USER_ID).getInt("golden_days"));

        new lib_Show_Sponsorship.get_sponsorship(screen).execute();
        Dialog taken = awaitDialog(R.id.dlg_sponsorship_btn_ok);
        assertTrue(taken != dialog);
        assertTrue(text(taken, R.id.dlg_sponsorship_tv_note).contains("سامي"));
        assertEquals(View.GONE, taken.findViewById(R.id.dlg_sponsorship_btn_ok).getVisibility());
    }

    private Dialog profile(Activity screen, String android_id, String name) throws Exception {
        new lib_Show_User_Profile.get_user_profile(screen).execute(android_id, name, "1");
        return awaitDialog(R.id.dlg_user_profile_tv_points);
    }

    private static void confirm() throws InterruptedException {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !alert.isShowing());
    }

    @Test
    public void profileShowsUserReportsBlocksAndOffersPurchase() throws Exception {
        Activity screen = openSystem(0);
        Dialog dialog = profile(screen, LAILA, "ليلى");
        assertEquals("800", text(dialog, R.id.dlg_user_profile_tv_points));
        assertEquals("40", text(dialog, R.id.dlg_user_profile_tv_golden_days));
        assertEquals("45%", text(dialog, R.id.dlg_user_profile_tv_bv_batteryPct));
        assertEquals("عضو مميز", text(dialog, R.id.dlg_user_profile_tv_privilege_as_text));
        assertEquals("داعمة ذهبية", text(dialog, R.id.dlg_user_profile_tv_member_text));
        assertTrue(text(dialog, R.id.dlg_user_profile_tv_points_balance).contains("120"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dlg_user_profile_ll_noti_bar).getVisibility());
        GradientDrawable header = (GradientDrawable) dialog.findViewById(R.id.dlg_user_profile_iv_color_system_chat_custom_color_header).getBackground();
        assertEquals(-9823334, header.getColor().getDefaultColor());

        dialog.findViewById(R.id.dlg_user_profile_ll_system_chat_custom_color_set).performClick();
        View preview = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(-793099, ((ColorDrawable) preview.getBackground()).getColor());

        dialog.findViewById(R.id.dlg_user_profile_tv_report).performClick();
        confirm();
        Host.idleUntil(() -> server.reports.size() == 1);
        assertEquals(LAILA, server.reports.get(0).get("reported_android_id"));
        assertEquals(Host.USER_ID, server.reports.get(0).get("report_by_android_id"));

        TextView ban = dialog.findViewById(R.id.dlg_user_profile_tv_ban);
        ban.performClick();
        confirm();
        assertTrue(Functions.is_user_in_block_list(screen, LAILA));
        assertEquals("تحرير", ban.getText().toString());
        ban.performClick();
        assertFalse(Functions.is_user_in_block_list(screen, LAILA));
        assertEquals("حظر", ban.getText().toString());

        dialog.findViewById(R.id.dlg_user_profile_tv_golden_days_donate).performClick();
        confirm();
        assertFalse(dialog.isShowing());
        assertEquals(golden_days_activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        profile(screen, LAILA, "ليلى").findViewById(R.id.dlg_user_profile_tv_points_donate).performClick();
        assertEquals(R.id.dlg_donation_tv_ok, ShadowDialog.getLatestDialog().findViewById(R.id.dlg_donation_tv_ok).getId());
    }

    @Test
    public void profileWithoutBatteryHidesBarAndNameOpensOptionsOnlyWhenAllowed() throws Exception {
        Activity screen = openSystem(0);
        Dialog dialog = profile(screen, KHALED, "خالد");
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_user_profile_ll_noti_bar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_user_profile_ll_golden_days).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_user_profile_ll_system_chat_custom_color_set).getVisibility());
        assertFalse(dialog.findViewById(R.id.dlg_user_profile_tv_username).hasOnClickListeners());

        JSONObject me = server.user(Host.USER_ID);
        me.put("privileges", new JSONObject().put("CanBan", true));
        dialog = profile(screen, KHALED, "خالد");
        dialog.findViewById(R.id.dlg_user_profile_tv_username).performClick();
        assertFalse(dialog.isShowing());
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        Host.idleUntil(() -> server.bans.size() == 1);
        assertEquals(KHALED, server.bans.get(0).get("req_android_id"));
        Host.idleUntil(() -> "تم حظر العضو خالد".equals(ShadowToast.getTextOfLatestToast()));
    }
}
