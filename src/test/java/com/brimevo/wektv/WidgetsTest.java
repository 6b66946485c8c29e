/*
 * Runs three Robolectric tests against the app's own widgets and services: icon fonts, the
 * language switch, comma-split tab titles and indicator margins in a live UIActivity; scrolling,
 * tag wrapping, singer clicks and GIF decoding in a bare Activity; and the delayed relaunch by
 * killSelfService. TestApp helpers set up the app and advance the main looper, so each check that
 * follows an idle depends on that time having passed. The first test replaces the static
 * KtvConfig.controler, so that global state changes for the rest of the run.
 */
package com.brimevo.wektv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;

import com.brimevo.base.comm.FontManager;
import com.brimevo.base.comm.SupperPageView.CommPages;
import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvControl;
import com.brimevo.model.KtvMsg;
import com.brimevo.ui.killSelfService;
import com.brimevo.ui.plugs.*;
import com.brimevo.ui.plugs.TagFlowView.TagFlowAdapter;
import com.brimevo.ui.plugs.TagFlowView.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Widgets, the language switch and killSelfService as the app and callers use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void iconFontLanguageAndTabsInApp() throws Exception {
        TestApp.useServer();
        TestApp.mediaLasts(60000);
        // The controller is kept so that the end of the test can run pause, stop and destroy in
        // that order.
        ActivityController<UIActivity> ui = TestApp.launch();
        UIActivity activity = ui.get();

        IconText toast = activity.findViewById(R.id.toast_text);
        // assertSame passes only if FontManager hands back the same Typeface instance for the same
        // font name.
        assertSame(FontManager.getTypeface(activity, FontManager.FA_SOLID), toast.getTypeface());
        // The iconFont attribute names the regular font, so the button should take it in place of
        // the font the layout gave the toast.
        IconButton button = new IconButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconFont, FontManager.FA_REGULAR).build());
        assertSame(FontManager.getTypeface(activity, FontManager.FA_REGULAR), button.getTypeface());
        assertNotSame(toast.getTypeface(), button.getTypeface());

        List<KtvMsg> sent = new CopyOnWriteArrayList<>();
        // The fake controller only records each message, so the test can read what
        // setLocaleLanguage sends without a server.
        KtvConfig.controler = new KtvControl("", 0, null) {
            @Override
            public void Send(KtvMsg msg, Handler callbackHandler) {
                sent.add(msg);
            }
        };
        activity.setLocaleLanguage("zh");
        assertEquals("zh", activity.getResources().getConfiguration().locale.getLanguage());
        // If nothing was sent, get(0) throws before this assertion runs. The expected message is
        // type 103 carrying the bare language code.
        assertEquals(103, sent.get(0).type);
        assertEquals("zh", sent.get(0).data);

        // comm_date_timeout holds a comma: two tab titles
        TabLayout tabs = new TabLayout(activity);
        ViewPager pager = new ViewPager(activity);
        // A generated id gives the pager a container id, which fragment-based adapters use when
        // they add their pages.
        pager.setId(View.generateViewId());
        activity.mainLayout.addView(tabs);
        activity.mainLayout.addView(pager);
        SupperList list = new SupperList(tabs, R.string.comm_date_timeout) {
            @Override
            public Fragment getItem(int position) {
                return new SupperItem();
            }
        };
        pager.setAdapter(list);
        tabs.setupWithViewPager(pager);
        // Idling lets the fragment and tab layout work that the adapter posts reach the views.
        TestApp.idle(100);
        assertEquals(2, tabs.getTabCount());
        // The second title keeps the space after the comma, which shows the string is split
        // without trimming.
        assertEquals(" tap to retry", tabs.getTabAt(1).getText().toString());
        list.setIndicator(5, 5);
        // This is 5 dp in pixels, which is 5 px at Robolectric's default mdpi density; the test
        // expects setIndicator to use the same conversion.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, Resources.getSystem().getDisplayMetrics());
        // TabLayout's first child is its internal strip, which holds one view per tab, so its
        // children carry the margins.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) strip.getChildAt(i).getLayoutParams();
            assertEquals(px, lp.leftMargin);
            assertEquals(px, lp.rightMargin);
        }

        // a preload search of the queue panel has no handler and shows nothing
        SelectedAdapter queue = new SelectedAdapter(CommPages.Play.ordinal(), activity.findViewById(R.id.play_already_page), new Handler());
        queue.ispreload = true;
        queue.Search();
        // One Search call is expected to use up the preload flag.
        assertFalse(queue.ispreload);
        ui.pause().stop().destroy();
    }

    @Test
    public void scrollTagsAndGifViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        OHorizontalScrollView hs = new OHorizontalScrollView(activity);
        View wide = new View(activity), tall = new View(activity);
        // The horizontal viewport is 300 px over 2000 px of content, and the vertical one 300 px
        // over 2000 px, so each can scroll up to 1700 px.
        wide.setMinimumWidth(2000);
        tall.setMinimumHeight(2000);
        hs.addView(wide, new FrameLayout.LayoutParams(2000, 50));
        root.addView(hs, new FrameLayout.LayoutParams(300, 50));
        OVerticalScrollView vs = new OVerticalScrollView(activity);
        vs.addView(tall, new FrameLayout.LayoutParams(50, 2000));
        root.addView(vs, new FrameLayout.LayoutParams(50, 300));
        TagFlowLayout tags = new TagFlowLayout(activity);
        root.addView(tags, new FrameLayout.LayoutParams(300, 400));
        OVerticalScrollView outer = new OVerticalScrollView(activity);
        OHorizontalScrollView inner = new OHorizontalScrollView(activity);
        inner.addView(new View(activity), new FrameLayout.LayoutParams(2000, 2000));
        outer.addView(inner, new FrameLayout.LayoutParams(300, 2000));
        root.addView(outer, new FrameLayout.LayoutParams(300, 300));
        TestApp.idle(100);

        hs.scrollToX(0, 600, 300);
        // This second call arrives while the first 300 ms scroll is still running, and the
        // assertions show it does not replace the first target of 600.
        hs.scrollToX(0, 100, 300);
        vs.scrollToY(0, 700, 300);
        // 400 ms is longer than both 300 ms scrolls, so both have finished and isScrolling has
        // cleared.
        TestApp.idle(400);
        assertEquals(600, hs.getScrollX());
        assertFalse(hs.isScrolling);
        assertEquals(700, vs.getScrollY());
        // a vertical drag that starts on the horizontal scroller scrolls the vertical one around it
        for (int y = 250; y >= 50; y -= 50)
            outer.dispatchTouchEvent(MotionEvent.obtain(0, 250 - y, y == 250 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        // The loop sends DOWN at y 250 and then MOVEs at 200, 150, 100 and 50, at x 100 inside the
        // inner scroller. The finger rises 200 px, so the outer scroll position must grow.
        assertTrue(outer.getScrollY() > 0);

        // an empty entry starts a new row, after a row that wrapped
        tags.setAdapter(new TagFlowAdapter(Arrays.asList("lan|cn|A", "lan|en|B", "lan|jp|C", "", "lan|kr|D")) {
            @Override
            public View getView(int position, String item) {
                TextView v = new TextView(activity);
                v.setLayoutParams(new RelativeLayout.LayoutParams(120, 40));
                return v;
            }
        }, 10, 10);
        TestApp.idle(1500);
        // Tags are 120 px wide with 10 px gaps in a 300 px row. A is at 0 and B at 130, and C
        // would end at 380, so it wraps to y 40+10=50. The empty entry adds no child but forces a
        // new row, so child 3 is D at y 100.
        int[][] at = {{0, 0}, {130, 0}, {0, 50}, {0, 100}};
        for (int i = 0; i < 4; i++) {
            assertEquals("left of " + i, at[i][0], tags.getChildAt(i).getLeft());
            assertEquals("top of " + i, at[i][1], tags.getChildAt(i).getTop());
        }

        // with no page to take focus entries (sub-index -1) a singer cell still sends its click
        RelativeLayout cells = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.part_singer_list_page, null);
        List<String> clicked = new ArrayList<>();
        // Sub-index -1 means no focus page. The handler records the "singer" string from each
        // message it receives.
        SingerItems singers = new SingerItems(0, -1, cells, null, new Handler(Looper.getMainLooper(), m -> clicked.add(m.getData().getString("singer"))));
        // The list and the map are copied into ArrayList and HashMap because List.of and Map.of
        // give immutable collections.
        singers.bindData(0, new ArrayList<>(List.of(new HashMap<>(Map.of("name", "Ada Lin")))), false);
        cells.getChildAt(0).performClick();
        // The click result arrives through the main-looper handler, so the looper must run before
        // the list is checked.
        TestApp.idle(10);
        assertEquals(List.of("Ada Lin"), clicked);

        BufferedImage img = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // Desktop ImageIO encodes a real 6 by 4 GIF in memory, since the JVM test has no image
        // files to load.
        ImageIO.write(img, "gif", gif);
        GifView gifView = new GifView(activity);
        gifView.setBytes(gif.toByteArray());
        // The view is expected to show the first frame as a BitmapDrawable at the GIF's own size.
        Bitmap frame = ((BitmapDrawable) gifView.getDrawable()).getBitmap();
        assertEquals(6, frame.getWidth());
        assertEquals(4, frame.getHeight());
    }

    @Test
    public void killSelfServiceStartsLaunchActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, killSelfService.class)
                .putExtra("PackageName", app.getPackageName()).putExtra("Delayed", 1000L);
        // startCommand is given flags 0 and start id 1, with a relaunch delay of 1000 ms.
        ServiceController<killSelfService> service = Robolectric.buildService(killSelfService.class, intent).create().startCommand(0, 1);
        TestApp.idle(900);
        // At 900 ms the delay has not yet passed, so no activity may have started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // 200 ms more brings the total to 1100 ms, which is past the 1000 ms delay.
        TestApp.idle(200);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // restarted by the system after the process died: no intent, nothing to relaunch
        killSelfService restarted = Robolectric.buildService(killSelfService.class).create().get();
        // The command is called directly with a null intent, with flags 0 and start id 2.
        restarted.onStartCommand(null, 0, 2);
        // With no intent the service is expected to stop itself rather than relaunch anything.
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
