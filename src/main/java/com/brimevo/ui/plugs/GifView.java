/*
 * An animated GIF view that can download an image through GifLoader and, when the bytes arrive
 * back on the UI thread, hand them to the base view with setBytes; exceptions in either step are
 * swallowed.
 */
package com.brimevo.ui.plugs;

import android.content.Context;
import android.util.AttributeSet;

import com.felipecsl.gifimageview.library.GifImageView;

public class GifView extends GifImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context) {
        super(context);
    }

    private void playUrl(String url) {
        try {
            stopAnimation();
            new GifLoader() {
                @Override
                protected void onPostExecute(byte[] data) {
                    playData(data);
                }
            }.execute(url);
        } catch (Exception ex) {

        }
    }

    private void playData(byte[] d) {
        try {
            setBytes(d);
            stopAnimation();
        } catch (Exception ex) {
        }
    }
}
