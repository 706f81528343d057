/*
 * Exercises the main screen's grid of chat systems, and the screens and dialogs reached from it,
 * against a live ChatServer. Before each test the server is started, MainActivity is set up, and
 * the test waits until the grid lists three systems. After each test the server is stopped.
 * Helpers click rows, find labelled views and wait for the next dialog. Because the server's
 * answers come back on other threads, every check that depends on one goes through Host.idleUntil.
 * Tests change server state directly through server.user and server.systems, then make the app ask
 * again.
 */
package com.oblania.schat;

import static org.junit.Assert.assertArrayEquals;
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
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import chatserver.ChatServer;
import imageLoader.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Android ids of two other users in the server's data file. They are used to read those users'
     * records with server.user and to check the ids the app sends.
     */
    static final String LAILA = "5a1e0000beef0002";
    static final String KHALED = "5a1e0000beef0004";
    ChatServer server;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void start() throws Exception {
        // Each test gets a new server read fresh from the data file, so state that one test
        // changes does not carry over to the next.
        server = Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The grid fills only once the server's answer has come back, so no test begins before
        // three systems are listed.
        Host.idleUntil(() -> grid().getCount() == 3);
    }

    @After
    public void stop() {
        // Stopping frees the fixed port; without it the next test's server could not bind to it.
        server.stop();
    }

    private GridView grid() {
        return main.findViewById(R.id.f_main_gv_chat_system);
    }

    private View row(int position) {
        // With no view to recycle, the adapter builds a new row. The checks therefore see its
        // current data whether or not the grid has laid out children.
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
        // Robolectric only records the intent a click would start. The screen is built from that
        // intent here and taken through setup.
        return Robolectric.buildActivity(system_activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the system page's row with this label. */
    private static void tap(Activity screen, int label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. The
        // first match in tree order is tapped; no match at all throws and fails the test.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Waits for a new alert dialog and returns it. */
    private static AlertDialog nextAlert() throws InterruptedException {
        // The new dialog is told apart from the one that was latest before the call. This works
        // only for dialogs shown later, once the looper runs or a reply arrives. A dialog that the
        // triggering call already showed counts as the old one, and the wait runs out.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a new message dialog and returns its text. */
    private String nextMessage() throws InterruptedException {
        return shadowOf(nextAlert()).getMessage().toString();
    }

    private Dialog awaitDialog(int view_id) throws InterruptedException {
        // Waits only until the latest dialog holds view_id and does not check that it is new;
        // callers that need a fresh one compare it themselves.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(view_id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void refresh(int golden_days, int points, int expected) throws Exception {
        // Sets this device's balances on the server, then pauses and resumes MainActivity so it
        // asks the server again. It then waits for Functions.is_golden_member to reach expected.
        server.user(Host.USER_ID).put("golden_days", golden_days).put("points", points);
        controller.pause().resume();
        Host.idleUntil(() -> Functions.is_golden_member == expected);
    }

    @Test
    public void gridShowsSystemsAndGoldenStatusFollowsBalance() throws Exception {
        View first = row(0);
        assertEquals("شات العرب", text(first, R.id.item_chat_system_tx_chat_name));
        // pp_online is the server's count of users whose online.system_id is this system's id.
        assertEquals("2", text(first, R.id.item_chat_system_tx_ppl_online));
        assertEquals(View.GONE, first.findViewById(R.id.item_chat_system_tx_sponsored).getVisibility());
        TextView badge = row(1).findViewById(R.id.item_chat_system_tx_sponsored);
        // The second row's badge shows the sponsor name, which the server sends only while
        // sponsor_minutes is above 0.
        assertEquals("ليلى", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getAnimation());

        assertEquals(0, Functions.is_golden_member);
        // These calls pin the rule the test expects: 1001 points and no golden days make a golden
        // member, 1000 points do not, and 3 golden days with 0 points do.
        refresh(0, 1001, 1);
        refresh(0, 1000, 0);
        refresh(3, 0, 1);
        // java.util.Timer threads are named Timer-N. The difference between the two snapshots is
        // therefore what the second MainActivity started as a golden member, whose ad view must be
        // hidden.
        List<Thread> before = timers();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, next.get().findViewById(R.id.f_main_adView).getVisibility());
        List<Thread> started = timers();
        started.removeAll(before);
        next.pause().stop().destroy();
        // get(0) throws if the activity started no timer thread; otherwise destroying the activity
        // must end that thread within the wait.
        Host.idleUntil(() -> !started.get(0).isAlive());

        // A one-element array is used because the anonymous observer can only capture effectively
        // final locals. The |= keeps the flag set if a later notification reports another count.
        boolean[] shrunk = {false};
        grid().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shrunk[0] |= grid().getAdapter().getCount() == 2;
            }
        });
        // The server copies each key with putOpt, which leaves out absent ones. The third system
        // now arrives without system_desc_ar, and the test expects the grid to drop it.
        server.systems.getJSONObject(2).remove("system_desc_ar");
        controller.pause().resume();
        Host.idleUntil(() -> shrunk[0]);
    }

    private static List<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toList());
    }

    @Test
    public void enabledSystemOpensItsScreenAndDisabledOneShowsMessage() {
        grid().performItemClick(row(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(system_activity.class.getName(), open.getComponent().getClassName());
        // The extras carry the system's fields from the server's list, seven of them here,
        // including its balance and its server_url.
        assertEquals(7, open.getExtras().size());
        assertEquals("شات العرب", open.getStringExtra("chat_name"));
        assertEquals("120", open.getStringExtra("system_bank_golden_days_balance"));
        assertEquals("com.oblania.schat.arab", Functions.Selected_package_name);
        assertEquals("1", Functions.selected_chat_id);
        Activity screen = Robolectric.buildActivity(system_activity.class, open).setup().get();
        assertEquals("شات العرب", screen.getTitle().toString());
        // server_url has the form base/sys/<system_id>/sChate_process.php, so requests from this
        // screen name the system in their path. The server needs that for GetOnline_in_sys and for
        // sponsorship.
        assertEquals(open.getStringExtra("server_url"), Functions.sChate_process_php);

        grid().performItemClick(row(2), 2, 2);
        // getNextStartedActivity removes the intent it returns, so null here means the click on
        // the third row started nothing new.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("هذا النظام ليس مفعل", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the first system's online count and returns the list of who is online. */
    private AlertDialog onlineList() throws InterruptedException {
        row(0).findViewById(R.id.item_chat_system_tx_ppl_online).performClick();
        return nextAlert();
    }

    @Test
    public void onlineCountListsUsersOrNobody() throws Exception {
        AlertDialog list = onlineList();
        assertEquals("المتواجدون - شات العرب", shadowOf(list).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"سامي", "ليلى"}, shadowOf(list).getItems());
        // When the users list from the server is empty, the test expects a message dialog instead
        // of a list.
        row(2).findViewById(R.id.item_chat_system_tx_ppl_online).performClick();
        assertEquals("لا يوجد أحد", nextMessage());
    }

    @Test
    public void onlineNamesInRoomProgramAndSystem() throws Exception {
        Activity screen = openSystem(0);
        // The server answers GetOnline with names one per line, filtered by this screen's system
        // and, unless app_id is 0, by online.room_id; only one user is left here.
        new lib_show_online_just_names.get_online_just_names(screen).execute("2");
        assertEquals("ليلى", nextMessage());
        // GetOnline_in_prog lists users online in any system, and GetOnline_in_sys only those in
        // this screen's system. Both give one name per line, in the server's data order.
        tap(screen, R.string.lang_online_in_prog);
        assertEquals("سامي\nليلى\nالمشرف", nextMessage());
        tap(screen, R.string.lang_online_in_system);
        assertEquals("سامي\nليلى", nextMessage());
    }

    private Dialog donate(Activity screen, String type, String balance) throws Exception {
        lib_show_donation_dialog.Show_donation_dialog(screen, type, Host.USER_ID, KHALED, balance, "30", "comments", "سامي", "خالد");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner amounts = dialog.findViewById(R.id.dlg_donation_sp_points);
        // The spinner shows a selected view only once its adapter has items, so this waits for the
        // amounts before the last one is chosen. The 100 ms idle lets the selection reach its
        // listener before OK is pressed.
        Host.idleUntil(() -> amounts.getSelectedView() != null);
        amounts.setSelection(amounts.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.findViewById(R.id.dlg_donation_tv_ok).performClick();
        // The dialog that is latest right after OK is taken as the progress dialog, and its
        // closing marks the server's reply as handled.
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
        // The server moves the amount in one step: the sender's points drop to 20 and the
        // receiver's rise by the same amount to 130. The reply's points, which is the sender's new
        // balance, ends the toast.
        assertEquals(20, server.user(Host.USER_ID).getInt("points"));
        assertEquals(130, server.user(KHALED).getInt("points"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("رصيدك الحالي: 20"));

        server.user(Host.USER_ID).put("points", 10);
        // With 10 points the last amount exceeds the balance, so the server answers q_result 0,
        // changes nothing, and the dialog stays open.
        assertTrue(donate(screen, "1", "120").isShowing());
        assertEquals(10, server.user(Host.USER_ID).getInt("points"));
        assertEquals(130, server.user(KHALED).getInt("points"));

        server.user(Host.USER_ID).put("golden_days", 5);
        // Type 4 moves golden_days instead, reading the amount from the golden_days parameter.
        // Here 5 minus 2 leaves 3, and the receiver, who had none, ends with 2.
        donate(screen, "4", "5");
        assertEquals(3, server.user(Host.USER_ID).getInt("golden_days"));
        assertEquals(2, server.user(KHALED).getInt("golden_days"));
    }

    @Test
    public void sponsorshipRefusesLongNameTakesFreeSystemAndShowsSponsor() throws Exception {
        server.user(Host.USER_ID).put("golden_days", 5);
        Activity screen = openSystem(0);
        tap(screen, R.string.lang_sponsor_system);
        Dialog dialog = awaitDialog(R.id.dlg_sponsorship_btn_ok);
        // The price comes from the server's sponsorships list, and the remaining days shown are
        // the 5 golden days less that price, which gives 4.
        assertEquals("1", text(dialog, R.id.dlg_sponsorship_tv_sponsorship_price));
        assertEquals("4", text(dialog, R.id.dlg_sponsorship_tv_remain_golden_days));
        // There is one spinner entry per offer in the server's sponsorships list.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.dlg_sponsorship_sp_sponsorship_duration)).getCount());
        EditText name = dialog.findViewById(R.id.dlg_sponsorship_et_system_sponsored);
        View ok = dialog.findViewById(R.id.dlg_sponsorship_btn_ok);

        name.setText("سامي سامي سامي سامي سامي");
        ok.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("24"));
        // The server's golden_days staying at 5 shows that the refused name caused no charge.
        assertEquals(5, server.user(Host.USER_ID).getInt("golden_days"));

        name.setText("سامي");
        // req_sponsorship finds the offer by duration and charges its price. It stores the typed
        // name as sponsor, with an expiry of duration minutes from now.
        ok.performClick();
        assertEquals("تم الشراء بنجاح", nextMessage());
        assertEquals(4, server.user(Host.USER_ID).getInt("golden_days"));

        tap(screen, R.string.lang_sponsor_system);
        // The system is now sponsored, so the server's sponsorship answer carries the sponsor name
        // and positive minutes. The test expects a new dialog that names the sponsor and hides OK.
        Dialog taken = awaitDialog(R.id.dlg_sponsorship_btn_ok);
        assertTrue(taken != dialog);
        assertTrue(text(taken, R.id.dlg_sponsorship_tv_note).contains("سامي"));
        assertEquals(View.GONE, taken.findViewById(R.id.dlg_sponsorship_btn_ok).getVisibility());
    }

    /** Opens a user's profile the way a user does: a name in the online list of the first system. */
    private Dialog profile(String name) throws Exception {
        AlertDialog list = onlineList();
        // Items keep the server's order, so the name is found by its index.
        shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(name));
        return awaitDialog(R.id.dlg_user_profile_tv_points);
    }

    /**
     * Presses the positive button of the latest alert and waits until it is dismissed, so whatever
     * it triggers has started before the test goes on.
     */
    private static void confirm() throws InterruptedException {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !alert.isShowing());
    }

    @Test
    public void profileShowsUserReportsBlocksAndOffersPurchase() throws Exception {
        Dialog dialog = profile("ليلى");
        assertEquals("800", text(dialog, R.id.dlg_user_profile_tv_points));
        assertEquals("40", text(dialog, R.id.dlg_user_profile_tv_golden_days));
        // The server computes bv_batteryPct as level*100/scale with integer division.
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
        // The report is sent asynchronously. The server keeps each report's raw request
        // parameters, which are checked next.
        Host.idleUntil(() -> server.reports.size() == 1);
        assertEquals(LAILA, server.reports.get(0).get("reported_android_id"));
        assertEquals(Host.USER_ID, server.reports.get(0).get("report_by_android_id"));

        TextView ban = dialog.findViewById(R.id.dlg_user_profile_tv_ban);
        ban.performClick();
        confirm();
        // No wait is used: the test expects the block to take effect at once, and the second tap
        // to lift it without a confirmation.
        assertTrue(Functions.is_user_in_block_list(main, LAILA));
        assertEquals("تحرير", ban.getText().toString());
        ban.performClick();
        assertFalse(Functions.is_user_in_block_list(main, LAILA));
        assertEquals("حظر", ban.getText().toString());

        dialog.findViewById(R.id.dlg_user_profile_tv_golden_days_donate).performClick();
        confirm();
        assertFalse(dialog.isShowing());
        // Confirming closes the profile and records an intent for golden_days_activity.
        assertEquals(golden_days_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        server.user(LAILA).put("support", "3");
        // The server sends support as the user's stored string, or 0 when it is absent; a value of
        // 3 must show the support icon.
        assertEquals(View.VISIBLE, profile("ليلى").findViewById(R.id.dlg_user_profile_iv_support).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_user_profile_tv_points_donate).performClick();
        // The lookup gives null, and getId then throws, unless the points donation dialog opened.
        assertEquals(R.id.dlg_donation_tv_ok, ShadowDialog.getLatestDialog().findViewById(R.id.dlg_donation_tv_ok).getId());
    }

    @Test
    public void profileWithoutBatteryHidesBarAndNameOpensOptionsOnlyWhenAllowed() throws Exception {
        // KHALED must be online in the first row's system, id 1, for his name to appear in that
        // row's list.
        server.user(KHALED).put("online", new JSONObject().put("system_id", "1").put("room_id", "1"));
        Dialog dialog = profile("خالد");
        // Without a battery record the server sends bv_android_id as the text null and no other
        // bv_ keys.
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_user_profile_ll_noti_bar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_user_profile_ll_golden_days).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_user_profile_ll_system_chat_custom_color_set).getVisibility());
        // The caller has no privileges yet, so every admin flag the server sends is false.
        assertFalse(dialog.findViewById(R.id.dlg_user_profile_tv_username).hasOnClickListeners());

        JSONObject me = server.user(Host.USER_ID);
        // me is the server's live record, so CanBan applies from the next request, both in
        // admin_privilege and in ban_user.
        me.put("privileges", new JSONObject().put("CanBan", true));
        dialog = profile("خالد");
        dialog.findViewById(R.id.dlg_user_profile_tv_username).performClick();
        // Tapping the name closes the profile and opens an options list, whose first item bans.
        assertFalse(dialog.isShowing());
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        // The server records a ban only when the caller has CanBan; it then replies q_result 1,
        // after which the toast is expected.
        Host.idleUntil(() -> server.bans.size() == 1);
        assertEquals(KHALED, server.bans.get(0).get("req_android_id"));
        Host.idleUntil(() -> "تم حظر العضو خالد".equals(ShadowToast.getTextOfLatestToast()));
    }
}
