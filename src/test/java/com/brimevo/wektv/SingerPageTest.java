/*
 * Drives the Singer page of a launched UIActivity with clicks and key events, and waits on the
 * main looper between steps because the server's answers arrive on other threads. It reads the
 * page through the static helpers of SongPageTest (items, texts, pageText, tag, keys, initials).
 * The single test runs as one ordered story, and each step starts from the state the previous step
 * left. The grid loads, one singer's songs open, and a tag brings the grid back for paging. A
 * search then times out, and the page is filtered by Female and by keyword. Back keeps the
 * keyword, and the story ends with a song playing.
 */
package com.brimevo.wektv;

import static com.brimevo.wektv.SongPageTest.initials;
import static com.brimevo.wektv.SongPageTest.items;
import static com.brimevo.wektv.SongPageTest.pageText;
import static com.brimevo.wektv.SongPageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brimevo.base.comm.SupperPageView.CommPages;
import com.brimevo.core.KtvConfig;
import com.brimevo.ui.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Singer page: the grid by sex and keyword with pictures and pages, a singer's songs. */
@RunWith(RobolectricTestRunner.class)
public class SingerPageTest {

    /**
     * Looks only at the rows the grid shows now, which is the current page, and returns the first
     * row whose singer name equals name exactly. A singer on another page fails with
     * AssertionError.
     */
    private static View cell(View grid, String name) {
        for (View item : items(grid))
            if (((TextView) item.findViewById(R.id.singer_name)).getText().toString().equals(name)) return item;
        throw new AssertionError("no singer " + name);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void gridFiltersBySexAndKeywordAndASingerListsItsSongs() throws Exception {
        TestApp.useServer();
        TestApp.mediaLasts(60000);
        ActivityController<UIActivity> ui = TestApp.launch();
        UIActivity a = ui.get();
        View singer = SongPageTest.open(a, "Singer|star", R.id.singer_page);
        View grid = singer.findViewById(R.id.singer_list_box);
        View songs = singer.findViewById(R.id.song_list_box);

        // The first page is full with 12 rows out of two pages. Both conditions must hold
        // together, because the index text can change before the rows are bound.
        TestApp.waitFor(() -> pageText(singer).equals("1/2") && items(grid).size() == 12);
        // Polls until each of the twelve pictures carries a tag starting with "@http". A single
        // row without one returns false, and the wait goes on.
        TestApp.waitFor(() -> {
            for (View item : items(grid))
                if (!String.valueOf(item.findViewById(R.id.area_img).getTag()).startsWith("@http")) return false;
            return true;
        });
        // a new search while a singer's songs show brings back the grid, free to turn
        String first = texts(grid, R.id.singer_name).get(0);
        cell(grid, first).findViewById(R.id.area_img).performClick();
        // The click on the picture hides the grid and fills the song list with that singer's
        // songs. The names are joined so that one check covers every row.
        TestApp.waitFor(() -> grid.getVisibility() == View.GONE && String.join(",", texts(songs, R.id.singer_name)).contains(first));
        // A new filter given while the songs are showing must make the grid visible again on page
        // 1.
        SongPageTest.tag(singer, "Male").performClick();
        TestApp.waitFor(() -> pageText(singer).equals("1/2") && items(grid).size() == 12);
        TestApp.idle(200);
        singer.findViewById(R.id.singer_next_page).performClick();
        // Page 2 holds 2 rows, so the Male set is 12 + 2 = 14 singers.
        TestApp.waitFor(() -> pageText(singer).equals("2/2") && items(grid).size() == 2);
        // the chunk this turn fetches ahead has come back, so it cannot end the search below early
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("page").stream().anyMatch(l -> l.msg.startsWith("load:1,")));

        // Under +xhdpi the density is 2, so 16 dp is 32 px. The 0.5 tolerance absorbs float
        // rounding. Female is the unselected tag here.
        assertEquals(ScreenUtil.dp2px(16, a), ((TextView) SongPageTest.tag(singer, "Female")).getTextSize(), 0.5f);
        // a timed-out search leaves the retry bar, with the loading overlay gone
        String server = KtvConfig.song_server;
        // A socket bound to port 0 takes connections but never answers, so the search can only end
        // by the page's own timeout. The test expects that within 5.1 s of the click.
        try (ServerSocket silent = new ServerSocket(0)) {
            KtvConfig.song_server = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            SongPageTest.tag(singer, "Male").performClick();
            TestApp.idle(5100);
            assertEquals("Loading timed out, tap to retry", ((TextView) singer.findViewWithTag("nodata_txt")).getText().toString());
            assertEquals(View.GONE, singer.findViewById(R.id.data_status_over).getVisibility());
        } finally {
            // Restoring the static server address in finally keeps the later steps on the working
            // server even when an assertion above fails.
            KtvConfig.song_server = server;
        }
        SongPageTest.tag(singer, "Female").performClick();
        TestApp.waitFor(() -> pageText(singer).equals("1/1") && items(grid).size() == 6);
        // The names are compared as a set, so the order of the rows does not matter.
        assertEquals(Set.of("Ada Lin", "Mira Sol", "Lu Yanqi", "Ho Wing Sze", "Nora Vale", "Lily Tan"),
                new HashSet<>(texts(grid, R.id.singer_name)));

        singer.findViewById(R.id.tags_search).performClick();
        assertEquals(View.VISIBLE, singer.findViewById(R.id.page_keyborad_panel).getVisibility());
        // The keyword is matched against each name's initials. "Lily Tan" gives "LT".
        SongPageTest.keys(singer, R.id.key_L);
        TestApp.waitFor(() -> items(grid).size() == 2);
        for (String name : texts(grid, R.id.singer_name)) assertTrue(name, initials(name).startsWith("L"));

        cell(grid, "Lily Tan").findViewById(R.id.area_img).performClick();
        TestApp.waitFor(() -> items(songs).size() == 3 && grid.getVisibility() == View.GONE);
        assertEquals("Songs by Lily Tan", ((TextView) singer.findViewById(R.id.singer_song_title)).getText().toString());
        for (String name : texts(songs, R.id.singer_name)) assertTrue(name, name.contains("Lily Tan"));

        // Back from the song list returns to the filtered grid and leaves the typed keyword in
        // place.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.waitFor(() -> items(grid).size() == 2 && songs.getVisibility() == View.GONE);
        assertEquals("L", ((TextView) singer.findViewById(R.id.keyboard_kwd)).getText().toString());

        cell(grid, "Lily Tan").findViewById(R.id.area_img).performClick();
        TestApp.waitFor(() -> items(songs).size() == 3);
        // The names are read before the click, while the song list is still showing.
        List<String> names = texts(songs, R.id.song_name);
        items(songs).get(0).performClick();
        TestApp.waitFor(() -> a.focus_page_id == CommPages.Play.ordinal() && names.get(0).equals(KtvConfig.ktvStatus.PlayingName));
        // Tears down the activity, because this class has no @After.
        ui.pause().stop().destroy();
    }
}
