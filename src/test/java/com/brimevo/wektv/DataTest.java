/*
 * Tests KtvData's song and singer queries against the local song server that TestApp.useServer
 * starts, and the failure result when no server answers. Each query is asynchronous: the
 * DataHandler from handler stores the JsonResult in an AtomicReference, and TestApp.waitFor polls
 * until it is set. setUp calls useServer before KtvConfig.InitRegistConfig initialises KtvConfig
 * from the application.
 */
package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimevo.comm.DataHandler;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvData;
import com.brimevo.model.JsonResult;
import com.brimevo.model.SongInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The data path: the app's settings point KtvData at the song server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void setUp() throws Exception {
        TestApp.useServer();
        KtvConfig.InitRegistConfig(RuntimeEnvironment.getApplication());
    }

    /**
     * Asks for page 1 with 6 rows in "hot" order for the keyword and blocks until the callback
     * fires. The unreachable-server test shows a result also arrives on failure, so this returns
     * there too.
     */
    private JsonResult songs(String kwd) throws Exception {
        AtomicReference<JsonResult> answer = new AtomicReference<>();
        KtvData.QuerySong(1, 6, "", "", "hot", kwd, "abc", handler(answer));
        TestApp.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void songsAreParsedAndAKeywordNarrowsThem() throws Exception {
        JsonResult all = songs("");
        ArrayList<SongInfo> list = (ArrayList<SongInfo>) all.data;
        // With no keyword the page holds exactly 6 songs while count is the total number of
        // matches, so count above 6 shows paging is applied.
        assertEquals(6, list.size());
        assertTrue(all.count > 6);
        SongInfo first = list.get(0);
        assertTrue(!first.SongId.isEmpty() && !first.Name.isEmpty() && !first.Actor.isEmpty());
        // ActorImg is built from singer_img_server followed by a slash.
        assertTrue(first.ActorImg.startsWith(KtvConfig.singer_img_server + "/"));

        JsonResult s = songs("s");
        JsonResult sl = songs("sl");
        // A longer prefix must narrow the matches: "s" gives fewer than all songs, "sl" fewer than
        // "s", and still at least one.
        assertTrue(s.count < all.count && sl.count < s.count && sl.count > 0);
        for (SongInfo song : (ArrayList<SongInfo>) sl.data) {
            // Each "sl" hit has at least two words, the first starting with S and the second with
            // L, so the keyword matches word initials in order.
            String[] words = song.Name.split(" ");
            assertTrue(song.Name, words[0].startsWith("S") && words[1].startsWith("L"));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void singersAreParsedAndFilteredBySex() throws Exception {
        AtomicReference<JsonResult> all = new AtomicReference<>(), women = new AtomicReference<>();
        // Both queries run at once, with sex filter "0" and "2"; the wait below holds until both
        // callbacks have fired.
        KtvData.QuerySinger(1, 50, "0", "hot", "", "abc", handler(all));
        KtvData.QuerySinger(1, 50, "2", "hot", "", "abc", handler(women));
        TestApp.waitFor(() -> all.get() != null && women.get() != null);

        ArrayList<HashMap<String, Object>> singers = (ArrayList<HashMap<String, Object>>) all.get().data;
        // At 50 rows per page the whole singer list fits on one page, so the total count equals
        // the number of rows returned.
        assertEquals(all.get().count, singers.size());
        assertTrue(singers.get(0).get("imgsrc").toString().startsWith(KtvConfig.singer_img_server + "/"));
        // Filter "2" returns a non-empty set that is strictly smaller than the unfiltered one.
        assertTrue(women.get().count > 0 && women.get().count < all.get().count);
    }

    @Test
    public void anUnreachableServerEndsInTheFailurePath() throws Exception {
        // Port 0 binds any free port, and closing the socket right away leaves that port with no
        // listener, so the request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            KtvConfig.song_server = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        JsonResult result = songs("");
        // The failure result has status 0 and null data.
        assertEquals(0, result.status);
        assertNull(result.data);
    }

    /**
     * Also used by PlayTest to collect query results.
     */
    static DataHandler handler(AtomicReference<JsonResult> answer) {
        return new DataHandler() {
            @Override
            public void onCallback(JsonResult result) {
                answer.set(result);
            }
        };
    }
}
