/*
 * Tests the launched UIActivity: Home's tiles and gallery, the app-update check and install offer,
 * the Help and About pages, the shared dialog box, and remote-key focus handling. setUp resets the
 * static isCheckUpdated flag, deletes any downloaded tvktv.apk and records how many version
 * requests the server log already holds, so each test's update check starts afresh. It then
 * launches the activity and idles the looper. get and set reach private fields by reflection. key,
 * open and swipe deliver input and then idle the looper so page changes and animations can finish.
 */
package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.SupperPageView.CommPages;
import com.brimevo.base.comm.UIConfigs;
import com.brimevo.comm.DataHandler;
import com.brimevo.core.KtvConfig;
import com.brimevo.model.JsonResult;
import com.brimevo.ui.comm.UIAppView;
import com.brimevo.ui.pageview.DialogPageView;
import com.brimevo.ui.pageview.HomePageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Home, the app update, Help/About/Lock, dialogs and remote keys. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    private ActivityController<UIActivity> ui;
    private UIActivity a;
    private int versionAsks;

    @Before
    public void setUp() throws Exception {
        TestApp.useServer();
        // Sets how long played media last, so nothing ends on its own during these tests.
        TestApp.mediaLasts(60000);
        set(null, HomePageView.class, "isCheckUpdated", false);
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "tvktv.apk").delete();
        // This baseline lets the update test wait for a version request made after this point, not
        // one already in the log.
        versionAsks = serverLog("GET /app/version.ini");
        ui = TestApp.launch();
        a = ui.get();
        TestApp.idle(1000);
    }

    @After
    public void tearDown() {
        ui.pause().stop().destroy();
    }

    /**
     * The field must be declared on c itself, because getDeclaredField does not search
     * superclasses. Pass null as o for a static field.
     */
    private static Object get(Object o, Class<?> c, String f) throws Exception {
        Field x = c.getDeclaredField(f);
        x.setAccessible(true);
        return x.get(o);
    }

    /**
     * Same lookup rules as get. Used to shorten timers and reset static flags.
     */
    private static void set(Object o, Class<?> c, String f, Object v) throws Exception {
        Field x = c.getDeclaredField(f);
        x.setAccessible(true);
        x.set(o, v);
    }

    /**
     * Sends a full press, down then up. The 700 ms idle lets any page switch the key causes
     * finish.
     */
    private void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        TestApp.idle(700);
    }

    /** Clicks a tile and waits until the page has put its focus on its default entry (1.5 s). */
    private void open(int tileId) {
        a.findViewById(tileId).performClick();
        // 1600 ms leaves 100 ms beyond the 1.5 s focus delay.
        TestApp.idle(1600);
    }

    private SupperPageView page(CommPages p) {
        return a.getPageObject(p);
    }

    /** A finger dragging 400 px to the left across the view. */
    private static void swipeLeft(View v) {
        swipe(v, 600, 200);
    }

    /**
     * Sends a down at fromX, ten moves 20 ms apart, each a tenth of the way, and an up at 220 ms.
     * For 600 to 200 the moves fall at 560, 520 and so on down to 200. The 1.5 s idle lets the
     * gallery settle.
     */
    private static void swipe(View v, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        TestApp.idle(1500);
    }

    private static int serverLog(String request) throws Exception {
        String log = new String(Files.readAllBytes(Paths.get("target/song_server.log")), StandardCharsets.UTF_8);
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts. A
        // log holding the request twice splits into three pieces, giving 2.
        return log.split(request, -1).length - 1;
    }

    private View dialog() {
        return a.findViewById(R.id.dialog_box);
    }

    @Test
    public void homeTilesOpenTheirPagesWithServerTagsAndBack() throws Exception {
        // Waits until Home has registered the help tile as an action view, the sign that its tiles
        // are wired.
        TestApp.waitFor(() -> page(CommPages.Home).getActionView(a.findViewById(R.id.home_help)) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_playview).getVisibility());
        String tags;
        // Reads the "lan" tags straight from the server, to compare with the arguments the
        // Song|lan tile passes to its page.
        try (InputStream in = new URL("http://127.0.0.1:" + TestApp.serverPort() + "/api.php?t=gettags").openStream()) {
            tags = new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("lan");
        }
        ViewGroup tiles = a.findViewById(R.id.home_page1);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            String tag = (String) tile.getTag();
            if (tag == null || tag.equals("Play")) continue;
            // Tile tags have the form "Page|key", and the part before the bar names a CommPages
            // constant. Untagged tiles are skipped, and so is Play, which is opened after the
            // loop.
            CommPages target = CommPages.valueOf(tag.split("\\|")[0]);
            open(tile.getId());
            // the About page opens its details dialog on top
            assertEquals(tag, (target == CommPages.About ? CommPages.Dialog : target).ordinal(), a.focus_page_id);
            assertEquals(tag, View.VISIBLE, a.getPage(target).view.getVisibility());
            // While another page is open, the Home preview surface is hidden.
            assertEquals(View.GONE, a.findViewById(R.id.home_playview).getVisibility());
            if (tag.equals("Song|lan")) {
                // page_args is declared on SupperPageView, so it is read through that class rather
                // than the page's own class.
                Bundle args = (Bundle) get(page(target), SupperPageView.class, "page_args");
                assertEquals(tags, args.getString("tags"));
                assertEquals("lan", args.getString("key"));
            }
            // Back from every page must return focus to Home, with no dialog left open and Home
            // and its preview visible again.
            key(KeyEvent.KEYCODE_BACK);
            assertEquals(tag, CommPages.Home.ordinal(), a.focus_page_id);
            assertTrue(dialog().getVisibility() != View.VISIBLE);
            assertEquals(View.VISIBLE, a.findViewById(R.id.home_page).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.home_playview).getVisibility());
            // the preview shows what plays
            assertEquals(((SurfaceView) a.findViewById(R.id.home_playview)).getHolder(), get(PlayTest.mediaPlayer(), MediaPlayer.class, "mSurfaceHolder"));
        }
        // Play has no tag; clicking its box opens the play page.
        open(R.id.home_playbox);
        assertEquals(CommPages.Play.ordinal(), a.focus_page_id);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_page).getVisibility());
    }

    @Test
    public void homeGalleryTurnsByItselfAndBySwipe() throws Exception {
        View gallery = a.findViewById(R.id.home_area_scrollbar);
        // Waits until Home has set ads_thd before shortening the countdown.
        TestApp.waitFor(() -> get(page(CommPages.Home), HomePageView.class, "ads_thd") != null);
        // Each turn moves the gallery by one view width: width after the timed turn, 2 * width
        // after the swipe.
        int width = gallery.getWidth();
        assertEquals(0, gallery.getScrollX());
        // the 10 s countdown, shortened to its last second
        set(page(CommPages.Home), HomePageView.class, "ads_showtimes", 1);
        TestApp.waitFor(() -> gallery.getScrollX() == width);
        swipeLeft(gallery);
        assertEquals(2 * width, gallery.getScrollX());
    }

    @Test
    public void updateIsDownloadedAndOfferedOnlyForAnotherVersion() throws Exception {
        File apk = new File(KtvConfig.sdcard_res_path, "tvktv.apk");
        // same version (1.0 in the stand-in and the manifest): nothing downloaded or asked
        TestApp.waitFor(() -> serverLog("GET /app/version.ini") > versionAsks);
        TestApp.idle(500);
        Thread.sleep(500);
        TestApp.idle(500);
        assertFalse(apk.exists());
        assertTrue(dialog().getVisibility() != View.VISIBLE);

        // an older app: Home shown again checks, downloads into the files folder and asks
        KtvConfig.AppVersion = "0.9";
        set(null, HomePageView.class, "isCheckUpdated", false);
        // Opening About and going Back shows Home again. With isCheckUpdated cleared, that runs
        // the check once more, now with the lower version.
        open(R.id.home_about);
        key(KeyEvent.KEYCODE_BACK);
        TestApp.waitFor(() -> dialog().getVisibility() == View.VISIBLE);
        // The download must match the served stubs/app/tvktv.apk byte for byte.
        org.junit.Assert.assertArrayEquals(Files.readAllBytes(Paths.get("stubs/app/tvktv.apk")), Files.readAllBytes(apk.toPath()));
        assertEquals(a.getString(R.string.confirm_app_update), ((TextView) dialog().findViewWithTag("msgtxt")).getText().toString());
        // Confirming starts a VIEW intent for the apk, given as a content URI from the app's file
        // provider with the package-archive type.
        dialog().findViewWithTag("msgbtn1").performClick();
        Intent install = shadowOf((Activity) UIConfigs.mainActivtiy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.brimevo.wektv.fileprovider/files/tvktv.apk", install.getData().toString());
    }

    private Bitmap shown(ViewGroup gallery) {
        // The gallery's first child holds the picture on show.
        return ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap();
    }

    private boolean shows(ViewGroup gallery, int res) {
        Bitmap want = BitmapFactory.decodeResource(a.getResources(), res);
        // Compares a single pixel at (1, 1), which is enough to tell help pictures apart as long
        // as they differ at that point.
        return shown(gallery).getPixel(1, 1) == want.getPixel(1, 1);
    }

    @Test
    public void helpGalleryTurnsByButtonsSwipeAndItself() throws Exception {
        // Idles 3 s before opening Help, giving it a long wait before layout for the button-count
        // check below.
        TestApp.idle(3000);
        open(R.id.home_help);
        assertEquals(CommPages.Help.ordinal(), a.focus_page_id);
        SupperPageView help = page(CommPages.Help);
        ViewGroup pictures = a.findViewById(R.id.grally_content);
        View gallery = a.findViewById(R.id.grally_scrollbar);
        // the two buttons are registered once, however long the page waited to be laid out
        assertEquals(2, ((List<?>) get(help, SupperPageView.class, "pageClickViews")).size());
        assertTrue(shows(pictures, R.drawable.help1));
        assertFalse(shows(pictures, R.drawable.help2));
        // Right goes from help1 to help2. Two lefts then go to help1 and wrap to help5, so the
        // gallery is circular.
        a.findViewById(R.id.scroll_right_btn).performClick();
        TestApp.idle(200);
        assertTrue(shows(pictures, R.drawable.help2));
        a.findViewById(R.id.scroll_left_btn).performClick();
        a.findViewById(R.id.scroll_left_btn).performClick();
        TestApp.idle(200);
        assertTrue(shows(pictures, R.drawable.help5));
        // each swipe turns one picture in its direction and leaves the gallery showing it whole
        swipeLeft(gallery);
        assertTrue(shows(pictures, R.drawable.help1));
        assertEquals(0, gallery.getScrollX());
        swipeLeft(gallery);
        assertTrue(shows(pictures, R.drawable.help2));
        assertEquals(0, gallery.getScrollX());
        swipe(gallery, 200, 600);
        assertTrue(shows(pictures, R.drawable.help1));
        assertEquals(0, gallery.getScrollX());
        set(help, help.getClass(), "ads_showtimes", 1);
        // With the countdown cut to its last second, the gallery turns from help1 to help2 on its
        // own.
        TestApp.waitFor(() -> shows(pictures, R.drawable.help2));
    }

    @Test
    public void aboutPageShowsTheSettingsAndOkCloses() throws Exception {
        // Home wires its tiles after launch, so the test waits for the listener before clicking.
        TestApp.waitFor(() -> a.findViewById(R.id.home_about).hasOnClickListeners());
        open(R.id.home_about);
        assertEquals(View.VISIBLE, a.findViewById(R.id.about_page).getVisibility());
        assertEquals(View.VISIBLE, dialog().getVisibility());
        String text = ((TextView) dialog().findViewWithTag("msgtxt")).getText().toString();
        // Every listed value, from the registered settings, the app version and the local IP, must
        // appear in the details text.
        for (String s : new String[]{"Test Company", "TEST01", "Desk", "123", KtvConfig.AppVersion, KtvConfig.localIp}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        // OK closes only the dialog and leaves About focused. Back is then needed to reach Home.
        dialog().findViewWithTag("msgbtn1").performClick();
        TestApp.idle(1000);
        assertTrue(dialog().getVisibility() != View.VISIBLE);
        assertEquals(CommPages.About.ordinal(), a.focus_page_id);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(CommPages.Home.ordinal(), a.focus_page_id);
    }

    @Test
    public void confirmOkRunsTheActionAndCancelDoesNot() throws Exception {
        int[] runs = {0};
        // The second argument is null here and "Yes" below. In both cases the third is the action
        // OK runs.
        UIConfigs.dialog.Confirm("Sure?", null, v -> runs[0]++);
        TestApp.idle(1000);
        assertEquals(View.VISIBLE, dialog().getVisibility());
        assertEquals("Sure?", ((TextView) dialog().findViewWithTag("msgtxt")).getText().toString());
        // msgbtn2 cancels: it closes the dialog without running the action and returns focus to
        // Home.
        dialog().findViewWithTag("msgbtn2").performClick();
        TestApp.idle(1000);
        assertEquals(0, runs[0]);
        assertTrue(dialog().getVisibility() != View.VISIBLE);
        assertEquals(CommPages.Home.ordinal(), a.focus_page_id);

        UIConfigs.dialog.Confirm("Again?", "Yes", v -> runs[0]++);
        TestApp.idle(1000);
        // the remote: focus starts on OK
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, runs[0]);
        // an alert over the confirm: closing it returns to the page under both
        UIConfigs.dialog.Alert("Done");
        TestApp.idle(1000);
        dialog().findViewWithTag("msgbtn1").performClick();
        TestApp.idle(1000);
        assertEquals(CommPages.Home.ordinal(), a.focus_page_id);
    }

    @Test
    public void dialogsShowLoadingToastAndReturnWhatWasTyped() throws Exception {
        DialogPageView d = (DialogPageView) UIConfigs.dialog;
        View loading = a.findViewById(R.id.loading_box);
        int[] cancels = {0};
        // The listener passed to showloading runs when the loading background is clicked, once per
        // click.
        d.showloading(true, "Wait", v -> cancels[0]++);
        TestApp.idle(100);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Wait", ((TextView) a.findViewById(R.id.loading_msg)).getText().toString());
        a.findViewById(R.id.loading_box_bg).performClick();
        assertEquals(1, cancels[0]);
        d.showloading(false, null);
        TestApp.idle(100);
        assertEquals(View.GONE, loading.getVisibility());

        // the public song's "now playing" toast has come and gone
        TestApp.waitFor(() -> !"".equals(get(a, UIAppView.class, "lastPlayingId")) && !KtvConfig.isChangePlaying);
        d.showmsg("Hello");
        TestApp.idle(100);
        TextView toast = a.findViewById(R.id.toast_text);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals("Hello", toast.getText().toString());

        // Any Drawable serves as the code image; it is shown in msgimg with the message in msgtxt.
        d.showQrcode(new ColorDrawable(Color.BLACK), "scan me");
        TestApp.idle(500);
        assertEquals(View.VISIBLE, dialog().getVisibility());
        assertEquals("scan me", ((TextView) dialog().findViewWithTag("msgtxt")).getText().toString());
        assertNotNull(((ImageView) dialog().findViewWithTag("msgimg")).getDrawable());

        String[] got = new String[2];
        d.openLogin(0, "", "", new DataHandler() {
            @Override
            public void onCallback(JsonResult r) {
                got[0] = r.status + " " + r.data;
            }
        });
        TestApp.idle(500);
        // Mode 0 types "12" as the user. The click on pwd_text moves input to the password. There
        // 3 and 4 are typed, key_back removes the 4, and 5 follows, giving "35". It shows as two
        // stars once the "|" cursor is stripped.
        for (int id : new int[]{R.id.key_num1, R.id.key_num2, R.id.pwd_text, R.id.key_num3, R.id.key_num4, R.id.key_back, R.id.key_num5}) {
            a.findViewById(id).performClick();
        }
        assertEquals("**", ((TextView) a.findViewById(R.id.pwd_text)).getText().toString().replace("|", ""));
        a.findViewById(R.id.key_ok).performClick();
        TestApp.idle(100);
        // OK reports status 1 with a map of both fields.
        assertEquals("1 {pwd=35, user=12}", got[0]);
        // password only: OK with nothing typed leaves the keypad on the password
        d.openLogin(2, "", "", null);
        TestApp.idle(500);
        a.findViewById(R.id.key_ok).performClick();
        a.findViewById(R.id.key_num7).performClick();
        assertEquals("*", ((TextView) a.findViewById(R.id.pwd_text)).getText().toString().replace("|", ""));

        // The field starts at 5, and the first digit typed replaces it: 4 then 2 gives 42, not
        // 542.
        d.openInputNum("How many", 5, new DataHandler() {
            @Override
            public void onCallback(JsonResult r) {
                got[1] = r.status + " " + r.data;
            }
        });
        TestApp.idle(500);
        assertEquals("5", ((TextView) a.findViewById(R.id.num_text)).getText().toString());
        a.findViewById(R.id.key_num4).performClick();
        a.findViewById(R.id.key_num2).performClick();
        a.findViewById(R.id.key_ok).performClick();
        TestApp.idle(100);
        assertEquals("1 42", got[1]);
        // the logins' cursor blink has stopped: it marks no field of the dialog after them
        for (int i = 0; i < 6; i++) {
            Thread.sleep(250);
            TestApp.idle(10);
            assertEquals("42", ((TextView) a.findViewById(R.id.num_text)).getText().toString());
        }
    }

    @Test
    public void arrowsMoveTheFrameOkOpensAndBackWalksBack() throws Exception {
        // Home's focus starts on the play box.
        TestApp.waitFor(() -> page(CommPages.Home).focusView != null);
        SupperPageView home = page(CommPages.Home);
        assertEquals(a.findViewById(R.id.home_playbox), home.focusView.view);
        // a key from no known input device takes the ordinary dispatch
        a.virtualKeyHandler = new android.os.Handler();
        // The arguments give device id 99, which matches no known input device. virtualKeyHandler
        // is reset to null at once so later keys are unaffected.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0, 0, 99, 0));
        a.virtualKeyHandler = null;
        // Right moves the focus from the play box to the class tile, and Down moves it on to help.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(a.findViewById(R.id.home_class), home.focusView.view);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        View helpTile = a.findViewById(R.id.home_help);
        assertEquals(helpTile, home.focusView.view);
        // the frame is drawn around the focused tile
        View frame = UIConfigs.focusViewBack;
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertNotNull(frame.findViewWithTag("lightview"));
        // The frame's margins and size must enclose the tile's on-screen bounds with room to spare
        // on every side.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        int[] at = new int[2];
        helpTile.getLocationOnScreen(at);
        assertTrue(lp.leftMargin < at[0] && lp.leftMargin + lp.width > at[0] + helpTile.getWidth());
        assertTrue(lp.topMargin < at[1] && lp.topMargin + lp.height > at[1] + helpTile.getHeight());

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(CommPages.Help.ordinal(), a.focus_page_id);
        // Opening About from Help and pressing Back twice walks back Help, then Home. Each Back
        // returns to the page that opened the current one.
        a.OpenPage(CommPages.About, null);
        TestApp.idle(700);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(CommPages.Help.ordinal(), a.focus_page_id);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(CommPages.Home.ordinal(), a.focus_page_id);
        assertFalse(a.isFinishing());
        // Back on Home finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }
}
