/*
 * Composes overlay items, bitmaps and text, onto one transparent ARGB bitmap and sends it to the
 * caller's Handler as message 1. Items may carry a delayed start time and an end time. A
 * background thread polls every 100 ms and redraws once the scheduled refresh time is reached, and
 * _checkNextRefreashTime then picks the next time from the earliest pending start or end, at most
 * 5 s ahead. Nothing is drawn until a call with refresh set schedules the first time. The same
 * bitmap object is sent each time, so the receiver sees it change on later redraws.
 */
package com.welritro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.brimevo.comm.LogUnit;

import java.util.ArrayList;

public class OsdHelper {

    public static enum OsdItemType {
        Bitmap,
        Text,
    }

    public static class OsdItem {
        public boolean isshow = true;
        public OsdItemType Type;
        public Bitmap bitmap;
        private int show_time = 0;
        public long startime;
        public long endtime;
        public Paint paint;
        public float X;
        public float Y;
        public float Width;
        public float Height;
        public String Name;
        public String text;
        public String Group;

        public OsdItem(Bitmap _bitmap, Paint _paint, float x, float y, float width, float height, int showtime, String name) {
            Type = OsdItemType.Bitmap;
            if (_bitmap != null) {
                int bw = _bitmap.getWidth();
                int bh = _bitmap.getHeight();
                // Downscaled only when both target sizes are smaller, e.g. 400x300 into 200x100
                // scales by 0.5 and 1/3; otherwise the bitmap keeps its own size.
                if (width < bw && height < bh) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(width/bw, height/bh); //长和宽放大缩小的比例
                    bitmap = Bitmap.createBitmap(_bitmap, 0, 0,bw, bh, matrix, true);
                }else{
                    bitmap = _bitmap;
                }
            }
            paint = _paint;
            X = x;
            Y = y;
            Width = width;
            Height = height;
            Name = name;
            show_time = showtime;
            // With showtime 0 or less endtime stays 0, and the item never expires.
            setEndTime(showtime);
        }

        public OsdItem(String _text, Paint _paint, float x, float y, float width, float height, int showtime, String name) {
            Type = OsdItemType.Text;
            text = _text;
            if (_paint != null) {
                // The caller's Paint object itself is switched to anti-aliased.
                _paint.setAntiAlias(true);
            }
            paint = _paint;
            X = x;
            Y = y;
            Width = width;
            Height = height;
            Name = name;
            show_time = showtime;
            setEndTime(showtime);
        }

        public void setShow(boolean _isshow) {
            isshow = _isshow;
        }

        public void setStartTime(int ms) {
            if (ms < 0) return;
            // e.g. 3000 starts the item 3 s from now; endtime is then recomputed from that start.
            startime = System.currentTimeMillis() + ms;
            setEndTime(show_time);
        }

        /**
         * Counted from the delayed start if one is set, else from now: startime now+3000 and ms
         * 5000 end at now+8000. A non-positive ms leaves endtime unchanged.
         */
        public void setEndTime(int ms) {
            long start_time = System.currentTimeMillis();
            if (startime > 0) {
                start_time = startime;
            }
            if (ms > 0) {
                endtime = start_time + ms;
            }
        }

        public void setFontPaint(Paint _paint) {
            paint = _paint;
        }

        public void setAnim(OsdItemAnim anim) {
            this.anim = anim;
        }

        public OsdItemAnim anim;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing OsdHelper; holds start and end
     * geometry, a duration in seconds and alpha values.
     */
    public class OsdItemAnim {
        public int start_x;
        public int start_y;
        public int start_width;
        public int start_height;
        public int end_x;
        public int end_y;
        public int end_width;
        public int end_height;
        public int time_second;
        public float start_alpha = 1;
        public float end_alpha = 1;
    }

    private Bitmap _bitmap;
    private Canvas _canvas;
    /**
     * Canvas size in pixels, 1280x720 unless the sizing constructor is used.
     */
    private int _width = 1280;
    private int _height = 720;
    private Handler handler;
    private ArrayList<OsdItem> items;
    /**
     * 0 until the first refresh request; the thread draws only once a non-zero time has passed.
     */
    private long nextReflashTime = 0;

    public OsdHelper(int width, int height, Handler _handler) {
        handler = _handler;
        _width = width;
        _height = height;
        _init();
    }

    public OsdHelper(Handler _handler) {
        handler = _handler;
        _init();
    }

    private void _init() {
        _bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        _canvas = new Canvas(_bitmap);
        items = new ArrayList<>();
        // The loop runs until release() interrupts it; it polls every 100 ms, and a
        // nextReflashTime of 0 means nothing is scheduled.
        runthd = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        try {
                            long t_now = System.currentTimeMillis();
                            if (nextReflashTime > 0 && nextReflashTime <= t_now) {
                                refreash();
                                // The next time is recomputed after each draw, so with no timed
                                // items the loop still redraws every 5 s.
                                _checkNextRefreashTime();
                            }
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            LogUnit.printStackTrace(e);
                        }
                    }
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                }
            }
        };
        runthd.start();
    }

    private Thread runthd;

    /**
     * Ends the background thread, so a helper that is no longer used can be collected.
     */
    public void release() {
        runthd.interrupt();
    }

    private void _draw() {
        try {
            long t_now = System.currentTimeMillis();
            // Cleared to fully transparent because each refresh redraws all remaining items from
            // scratch.
            _canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (int i = 0; i < items.size(); i++) {
                // Caller threads change the list only while holding this helper's lock, as the
                // drawing does.
                if (i >= items.size()) break;
                OsdItem item = items.get(i);
                // Expired items are removed here, and i-- keeps the index on the element that
                // moved into this slot.
                if (item.endtime > 0 && item.endtime < t_now) {
                    items.remove(i);
                    i--;
                    continue;
                }
                // A non-zero startime is a start not yet due; _checkNextRefreashTime zeroes it
                // when due, which makes the item drawable.
                if (!item.isshow || item.startime != 0) continue;
                if (item.Type == OsdItemType.Bitmap) {
                    _drawBitmap(item);
                } else if (item.Type == OsdItemType.Text) {
                    _drawText(item);
                }
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

    private void _drawBitmap(OsdItem item) {
        try {
            if (item.bitmap != null)
                _canvas.drawBitmap(item.bitmap, item.X, item.Y, item.paint);
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

    private void _drawText(OsdItem item) {
        try {
            if (item.text != null) {
                // Multi-line text wraps at item.Width with 1.3 line spacing into a temporary
                // bitmap, drawn over a translucent black box at least half of item.Height tall,
                // reaching 5 px above and left and 10 px past the right and bottom.
                if (item.text.contains("\n")) {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(item.paint.getColor());
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(item.paint.getTextSize());
                    StaticLayout layout = new StaticLayout(item.text, textPaint, (int) (item.Width), Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, true);
                    int width = layout.getWidth();
                    int height = layout.getHeight();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    Canvas cas = new Canvas(bitmap);//将StaticLayout画在自定义的一个Bitmap上面
                    cas.translate(0, 0);
                    layout.draw(cas);
                    Paint bg_paint = new Paint();
                    bg_paint.setColor(Color.parseColor("#50000000"));
                    if (height < item.Height / 2f) {
                        height = (int) item.Height / 2;
                    }
                    _canvas.drawRect(item.X - 5, item.Y - 5, item.X + width + 10, item.Y + height + 10, bg_paint);
                    _canvas.drawBitmap(bitmap, item.X, item.Y, null);
                } else {
                    // Single-line text uses Y as the baseline, whereas the multi-line path uses Y
                    // as the top edge.
                    _canvas.drawText(item.text, item.X, item.Y, item.paint);
                }
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * Draws, then sends message 1 carrying the shared bitmap; any exception, such as from a null
     * handler, is dropped without a message.
     */
    private synchronized void refreash() {
        try {
            _draw();
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = _bitmap;
            handler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    public synchronized void clearAllItems() {
        items.clear();
        refreash();
        _checkNextRefreashTime();
    }

    /**
     * Removes only items whose start is not pending and returns how many; an item with a null Name
     * throws, which ends the scan early with no refresh and returns the count so far.
     */
    public synchronized int removeItem(String name, boolean refresh) {
        int count = 0;
        try {
            for (int i = 0; i < items.size(); i++) {
                OsdItem item = items.get(i);
                if (item.Name.equals(name)) {
                    if (item.startime != 0) continue;
                    items.remove(i);
                    i--;
                    count++;
                }
            }
            if (count > 0 && refresh) {
                refreash();
                _checkNextRefreashTime();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * First item with this name, including one still waiting to start; null if none.
     */
    public synchronized OsdItem getItem(String name) {
        try {
            for (int i = 0; i < items.size(); i++) {
                OsdItem item = items.get(i);
                if (item.Name.equals(name)) {
                    return item;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public synchronized void addItem(OsdItem item, boolean refresh) {
        // An item with a delayed start is added beside same-named items, any other replaces them;
        // the removal skips its own refresh because one follows.
        if (item.Name != null && item.startime == 0) {
            removeItem(item.Name, false);
        }
        items.add(item);
        if (refresh) {
            refreash();
            _checkNextRefreashTime();
        }
    }

    private synchronized void _checkNextRefreashTime() {
        try {
            //默认5秒刷新一次
            long next_time = System.currentTimeMillis() + 5000;
            for (int i = 0; i < items.size(); i++) {
                OsdItem item = items.get(i);
                if (!item.isshow) continue;
                // Items with neither time set, and hidden items, do not pull the refresh earlier.
                if (item.endtime <= 0 && item.startime <= 0) continue;

                long time = item.endtime;
                if (item.startime > 0) {
                    // For a start at now+2000 and an end at now+7000 the start is taken; once the
                    // start has passed, time becomes now and startime is cleared, so the next poll
                    // draws the item.
                    time = item.endtime > 0 ? Math.min(item.startime, time) : item.startime;
                    long t_now = System.currentTimeMillis();
                    if (item.startime <= t_now) {
                        time = t_now;
                        item.startime = 0;
                    }
                }
                next_time = Math.min(time, next_time);
            }
            nextReflashTime = next_time;
        } catch (Exception e) {
        }
    }
}
