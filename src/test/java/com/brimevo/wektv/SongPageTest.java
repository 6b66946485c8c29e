/*
 * Tests the Song page and holds static view-walking helpers that SingerPageTest reuses. Each test
 * starts from a fresh launch: setUp points the app at the server and resets the shared KtvConfig
 * state, and tearDown destroys the activity. The helpers find things through the layout's
 * structure. items walks list box, then page, then visible row; texts and pageText read TextViews;
 * tag finds a tag by its label. The tests click and send keys, then poll with TestApp.waitFor
 * until the expected page index and rows appear.
 */
package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.base.comm.SupperPageView.CommPages;
import com.brimevo.core.KtvConfig;
import com.brimevo.model.SongInfo;
import com.brimevo.ui.ScreenUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The Song page: keyboard search and paging, tags, ordering, and the list's status bar. */
@RunWith(RobolectricTestRunner.class)
public class SongPageTest {
    /**
     * Kept so tearDown can destroy the same activity the test used.
     */
    private ActivityController<UIActivity> ui;
    private UIActivity a;

    @Before
    public void setUp() throws Exception {
        // useServer runs before launch, so the settings file is written and KtvConfig is cleared
        // before the activity starts.
        TestApp.useServer();
        TestApp.mediaLasts(60000);
        ui = TestApp.launch();
        a = ui.get();
    }

    @After
    public void tearDown() {
        // Destroying the activity also closes KtvConfig.controler, as StartTest checks.
        ui.pause().stop().destroy();
    }

    /** Clicks a Home tile once the server's tags have bound the tiles, and gives the page opened. */
    static View open(UIActivity a, String tile, int pageId) throws Exception {
        // Home tiles are found by their tag string, such as "Song" or "Song|type".
        View tileView = a.findViewById(R.id.home_page).findViewWithTag(tile);
        // A click made before the listener is bound would do nothing, so the test waits for it.
        TestApp.waitFor(tileView::hasOnClickListeners);
        tileView.performClick();
        // The page view comes back at once, possibly still loading, so callers wait on its
        // contents.
        return a.findViewById(pageId);
    }

    /** The items shown now: the visible ones of the visible page inside a list box. */
    static List<View> items(View box) {
        List<View> out = new ArrayList<>();
        // A hidden box yields an empty list. A count such as size() == 6 therefore also proves the
        // box is visible.
        if (box.getVisibility() != View.VISIBLE) return out;
        // Each child of the box is taken as a page ViewGroup. The inner loop stops at once for a
        // hidden page, so only the visible page's visible rows count. A last page with 2 bound
        // rows gives 2.
        for (int i = 0; i < ((ViewGroup) box).getChildCount(); i++) {
            ViewGroup page = (ViewGroup) ((ViewGroup) box).getChildAt(i);
            for (int r = 0; page.getVisibility() == View.VISIBLE && r < page.getChildCount(); r++)
                if (page.getChildAt(r).getVisibility() == View.VISIBLE) out.add(page.getChildAt(r));
        }
        return out;
    }

    static List<String> texts(View box, int id) {
        List<String> out = new ArrayList<>();
        // The rows are read in the same order items returns them. Each row must hold a TextView
        // with that id.
        for (View item : items(box)) out.add(((TextView) item.findViewById(id)).getText().toString());
        return out;
    }

    static String pageText(View page) {
        // The text has the form "current/total", for example "1/6", or "0/0" when nothing was
        // found.
        return ((TextView) page.findViewWithTag("page_index_txt")).getText().toString();
    }

    static String initials(String name) {
        StringBuilder s = new StringBuilder();
        // Takes the first character of each space-separated word, so "Lily Tan" becomes "LT". The
        // names must not contain an empty word.
        for (String w : name.split(" ")) s.append(w.charAt(0));
        return s.toString();
    }

    static void keys(View page, int... ids) {
        // The keys are clicked in the given order, so key_S then key_L types "SL".
        for (int id : ids) page.findViewById(id).performClick();
    }

    static View tag(View page, String label) {
        ViewGroup box = page.findViewById(R.id.tags_box);
        // Only direct children of tags_box are searched, and each is taken to be a TextView with
        // an exactly matching label.
        for (int i = 0; i < box.getChildCount(); i++)
            if (((TextView) box.getChildAt(i)).getText().toString().equals(label)) return box.getChildAt(i);
        throw new AssertionError("no tag " + label);
    }

    private boolean queued(String id) {
        // The loop runs over a copy of the queue, so a change made by another thread during the
        // scan does not disturb it.
        for (SongInfo s : new ArrayList<>(KtvConfig.selecteds)) if (s.SongId.equals(id)) return true;
        return false;
    }

    @Test
    public void keyboardSearchListsMatchingSongsInPages() throws Exception {
        View song = open(a, "Song", R.id.song_page);
        SupperPageView songPage = a.getPageObject(CommPages.Song);
        // left within 1.5 s of opening: its focus task does not act on the hidden page
        a.BackPage();
        // 1600 ms passes the 1.5 s mark of the focus task. It must not have set a focus on the
        // page that was left.
        TestApp.idle(1600);
        assertEquals(null, songPage.focusView);
        // Reopening shows the same page view, so the earlier reference to song stays valid.
        open(a, "Song", R.id.song_page);
        View box = song.findViewById(R.id.song_list_box);
        // The full list spans 6 pages of 6 rows, which is 36 songs.
        TestApp.waitFor(() -> pageText(song).equals("1/6") && items(box).size() == 6);

        String imgServer = KtvConfig.singer_img_server;
        // A second socket on a free port takes the picture requests. accept waits up to 5 s,
        // throws SocketTimeoutException if no request comes, and its connection is closed at once.
        try (ServerSocket img = new ServerSocket(0)) {
            // the result's singer pictures are fetched
            KtvConfig.singer_img_server = "http://127.0.0.1:" + img.getLocalPort();
            keys(song, R.id.key_S, R.id.key_L);
            TestApp.waitFor(() -> pageText(song).equals("1/1") && items(box).size() == 4);
            img.setSoTimeout(5000);
            img.accept().close();
        } finally {
            KtvConfig.singer_img_server = imgServer;
        }
        assertEquals("SL", ((TextView) song.findViewById(R.id.keyboard_kwd)).getText().toString());
        for (String name : texts(box, R.id.song_name)) assertTrue(name, initials(name).startsWith("SL"));

        // Back removes the last letter, turning "SL" into "S", which widens the result to 6 rows.
        keys(song, R.id.key_Back);
        TestApp.waitFor(() -> items(box).size() == 6);
        for (String name : texts(box, R.id.song_name)) assertTrue(name, initials(name).startsWith("S"));

        keys(song, R.id.key_Clear);
        TestApp.waitFor(() -> pageText(song).equals("1/6"));
        // p is copied into an effectively final local so the lambda can use it.
        for (int p = 2; p <= 6; p++) {
            TestApp.idle(200);
            song.findViewById(R.id.song_next_page).performClick();
            int page = p;
            TestApp.waitFor(() -> pageText(song).equals(page + "/6") && items(box).size() == 6);
        }
        // Page p shows the sort numbers 6(p−1)+1 to 6p, so page 6 holds 31 to 36.
        assertEquals(List.of("31", "32", "33", "34", "35", "36"), texts(box, R.id.song_sort));
        TestApp.idle(200);
        song.findViewById(R.id.song_prev_page).performClick();
        // Page 5 starts at 6×4+1 = 25.
        TestApp.waitFor(() -> pageText(song).equals("5/6") && texts(box, R.id.song_sort).get(0).equals("25"));

        // an entry taken out of the middle: a later one, focused, moves from its own place
        songPage.removeFocusView(song.findViewById(R.id.song_prev_page));
        // setFocusClickView puts the focus on key_S. DPAD_RIGHT must then reach key_T even though
        // an entry before it was removed.
        songPage.setFocusClickView(song.findViewById(R.id.key_S));
        songPage.inputKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(song.findViewById(R.id.key_T), songPage.focusView.view);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void tagPanelFiltersAndASecondClickOrBackClearsIt() throws Exception {
        // The "|type" tile opens the page with the tag panel showing and the keyboard hidden.
        View song = open(a, "Song|type", R.id.song_page);
        View box = song.findViewById(R.id.song_list_box);
        TestApp.waitFor(() -> pageText(song).equals("1/6"));
        assertEquals(View.VISIBLE, song.findViewWithTag("tags_layout").getVisibility());
        assertEquals(View.GONE, song.findViewById(R.id.page_keyborad_panel).getVisibility());
        assertEquals("Categories", ((TextView) song.findViewById(R.id.tags_title)).getText().toString());

        tag(song, "Duet").performClick();
        TestApp.waitFor(() -> pageText(song).equals("1/1") && items(box).size() == 6);
        // Every Duet row lists its singers joined by "/".
        for (String singers : texts(box, R.id.singer_name)) assertTrue(singers, singers.contains("/"));
        assertEquals(ScreenUtil.dp2px(16, a), ((TextView) tag(song, "Duet")).getTextSize(), 0.5f);
        // Clicking the selected tag again clears the filter and brings back all 6 pages.
        tag(song, "Duet").performClick();
        TestApp.waitFor(() -> pageText(song).equals("1/6"));

        tag(song, "Duet").performClick();
        TestApp.waitFor(() -> pageText(song).equals("1/1"));
        // Back with a tag selected only clears the tag. The focus stays on the Song page.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.waitFor(() -> pageText(song).equals("1/6"));
        assertEquals(CommPages.Song.ordinal(), a.focus_page_id);

        // left with a tag selected: the list behind is reset to all songs
        tag(song, "Duet").performClick();
        TestApp.waitFor(() -> pageText(song).equals("1/1"));
        // The reset happens while Home is showing. The reopened page must already read 1/6.
        a.OpenPage(CommPages.Home, null);
        TestApp.waitFor(() -> pageText(song).equals("1/6"));
        open(a, "Song|type", R.id.song_page);
        TestApp.waitFor(() -> pageText(song).equals("1/6"));

        // OK on the remote clicks the framed "Search by letters" and nothing else
        a.getPageObject(CommPages.Song).setFocusClickView(song.findViewById(R.id.tags_search));
        // DOWN then UP makes one whole press of OK. After a second the keyboard shows and the list
        // is still unfiltered at 1/6.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        TestApp.idle(1000);
        assertEquals(View.VISIBLE, song.findViewById(R.id.page_keyborad_panel).getVisibility());
        assertEquals("1/6", pageText(song));
    }

    @Test
    public void aSongPlaysNowAndItsActionsQueueAndRemoveIt() throws Exception {
        View song = open(a, "Song", R.id.song_page);
        View box = song.findViewById(R.id.song_list_box);
        TestApp.waitFor(() -> items(box).size() == 6);
        String first = texts(box, R.id.song_name).get(0);

        // Clicking a row plays the song at once. The Play page takes the focus, and the song also
        // becomes the first entry in selecteds.
        items(box).get(0).performClick();
        TestApp.waitFor(() -> a.focus_page_id == CommPages.Play.ordinal() && first.equals(KtvConfig.ktvStatus.PlayingName));
        TestApp.waitFor(() -> !KtvConfig.selecteds.isEmpty() && KtvConfig.selecteds.get(0).Name.equals(first));

        // The row's add action (shown on the Play page's list) toggles the song in the queue.
        View add = items(box).get(1).findViewById(R.id.song_add_btn);
        String second = texts(box, R.id.song_name).get(1);
        // With selected_count at 50, the click shows a toast whose text holds 50. The count is set
        // back to 0 before the click that is expected to queue the song.
        KtvConfig.selected_count = 50;
        add.performClick();
        TestApp.idle(100);
        assertTrue(((TextView) a.findViewById(R.id.toast_text)).getText().toString().contains("50"));
        KtvConfig.selected_count = 0;
        add.performClick();
        // A queued song is appended at the end of selecteds.
        TestApp.waitFor(() -> KtvConfig.selecteds.size() > 1 && KtvConfig.selecteds.get(KtvConfig.selecteds.size() - 1).Name.equals(second));
        // The id is kept so the removal can be checked on the same entry.
        String secondId = KtvConfig.selecteds.get(KtvConfig.selecteds.size() - 1).SongId;
        // A further click on the same add action takes the song out of the queue again.
        add.performClick();
        TestApp.waitFor(() -> !queued(secondId));

        // "history" lists what this client played; any other key lists all songs again.
        open(a, "Song|history", R.id.song_page);
        // History puts the song just played first and gives a different page index from the full
        // list.
        TestApp.waitFor(() -> !pageText(song).equals("1/6") && texts(box, R.id.song_name).indexOf(first) == 0);
        open(a, "Song", R.id.song_page);
        TestApp.waitFor(() -> pageText(song).equals("1/6"));
    }

    @Test
    public void emptyResultShowsNoDataAndATimeoutOffersRetry() throws Exception {
        View song = open(a, "Song", R.id.song_page);
        // arrows within 1.5 s of opening: the focus task blurs the entry moved to
        SupperPageView page = a.getPageObject(CommPages.Song);
        // 200 ms keeps the arrows inside the 1.5 s window. moved is the entry the two arrows
        // reached.
        TestApp.idle(200);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        View moved = page.focusView.view;
        TestApp.idle(1500);
        // After the focus task runs, the frame sits on song_next_page, and moved has the plain
        // keyborad_btn_corners background again.
        assertEquals(song.findViewById(R.id.song_next_page), page.focusView.view);
        assertEquals(R.drawable.keyborad_btn_corners, shadowOf(moved.getBackground()).getCreatedFromResId());
        View box = song.findViewById(R.id.song_list_box);
        View bar = song.findViewById(R.id.data_status_bar);
        TextView barText = (TextView) bar.findViewWithTag("nodata_txt");
        TestApp.waitFor(() -> pageText(song).equals("1/6"));

        // No song matches "Z". The index reads 0/0, the status bar says so, and the list box is
        // hidden.
        keys(song, R.id.key_Z);
        TestApp.waitFor(() -> pageText(song).equals("0/0"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("No data found", barText.getText().toString());
        assertEquals(View.GONE, box.getVisibility());
        TestApp.idle(200);
        // A page turn at 0/0 changes nothing.
        song.findViewById(R.id.song_next_page).performClick();
        TestApp.idle(200);
        assertEquals("0/0", pageText(song));
        assertEquals(View.GONE, box.getVisibility());

        String server = KtvConfig.song_server;
        try (ServerSocket silent = new ServerSocket(0)) {
            KtvConfig.song_server = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // Back removes "Z", so the page searches all songs against the silent port. The retry
            // text is still hidden at 9 s and shows by 10.1 s, which puts the timeout between the
            // two.
            keys(song, R.id.key_Back);
            TestApp.idle(9000);
            assertEquals(View.GONE, barText.getVisibility());
            TestApp.idle(1100);
            assertEquals(View.VISIBLE, barText.getVisibility());
            assertEquals("Loading timed out, tap to retry", barText.getText().toString());
            assertEquals(View.GONE, song.findViewById(R.id.data_status_over).getVisibility());
            assertEquals(View.GONE, box.getVisibility());
        } finally {
            // The address is restored before the retry, so the tap on the bar reaches the working
            // server.
            KtvConfig.song_server = server;
        }
        bar.performClick();
        // Tapping the bar retries the search. The rows come back and the bar hides.
        TestApp.waitFor(() -> items(box).size() == 6 && bar.getVisibility() == View.GONE);
    }
}
