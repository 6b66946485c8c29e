package com.brimevo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brimevo.comm.ImageHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads images by address and keeps them in memory; defimg is shown until one arrives.
 */
public class ImagesLoader {
    private static final long CACHE_TIMEOUT = 5 * 60 * 1000;

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl, int count);
    }

    public Drawable defimg;
    private Context context;
    private HashMap<String, Drawable> caches = new HashMap<String, Drawable>();
    private HashMap<String, Long> usedTimes = new HashMap<String, Long>();

    public ImagesLoader(Drawable defimg, Context context) {
        this.defimg = defimg;
        this.context = context;
    }

    public synchronized Drawable getCache(String url) {
        Drawable d = caches.get(url);
        if (d != null) usedTimes.put(url, System.currentTimeMillis());
        return d;
    }

    private synchronized void putCache(String url, Drawable d) {
        caches.put(url, d);
        usedTimes.put(url, System.currentTimeMillis());
    }

    /**
     * Runs on the caller's thread (not the UI one): each image comes from the cache or is loaded
     * at about w x h, and the callback gets it (null when it failed) with the count done so far.
     */
    public void loadCaches(List<String> urls, ImageCallback callback, int w, int h) {
        int count = 0;
        for (String url : urls) {
            Drawable d = getCache(url);
            if (d == null) {
                d = ImageHelper.loadImageFromUrl(url, context, w, h);
                if (d != null) putCache(url, d);
            }
            count++;
            if (callback != null) callback.imageLoaded(d, url, count);
        }
    }

    /**
     * Drops the images unused for CACHE_TIMEOUT, except those in keep (may be null).
     */
    public synchronized void clearTimeoutCaches(List<String> keep) {
        long now = System.currentTimeMillis();
        Iterator<String> it = usedTimes.keySet().iterator();
        while (it.hasNext()) {
            String url = it.next();
            if (now - usedTimes.get(url) > CACHE_TIMEOUT && (keep == null || !keep.contains(url))) {
                caches.remove(url);
                it.remove();
            }
        }
    }
}
