// Stand-in for the QR code encoder library, which no registry serves: the encoding itself is
// done by com.google.zxing:core; this draws its matrix into a Bitmap with the chosen colours,
// padding and centre image.
package com.github.yoojia.qrcode.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeEncoder {
    private final Builder b;

    private QRCodeEncoder(Builder builder) {
        this.b = builder;
    }

    public Bitmap encode(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, b.marginPt);
            hints.put(EncodeHintType.ERROR_CORRECTION, b.centerImage != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
            int w = b.width - 2 * b.paddingPx, h = b.height - 2 * b.paddingPx;
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[b.width * b.height];
            for (int y = 0; y < b.height; y++) {
                for (int x = 0; x < b.width; x++) {
                    int mx = x - b.paddingPx, my = y - b.paddingPx;
                    boolean on = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                    pixels[y * b.width + x] = on ? b.pointColor : b.backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, b.width, b.height, Bitmap.Config.ARGB_8888);
            if (b.centerImage != null) {
                Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                int size = Math.min(b.width, b.height) / 5;
                int left = (b.width - size) / 2, top = (b.height - size) / 2;
                new Canvas(mutable).drawBitmap(b.centerImage, null, new Rect(left, top, left + size, top + size), null);
                bitmap = mutable;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Builder {
        private int width = 256;
        private int height = 256;
        private int paddingPx = 0;
        private int marginPt = 0;
        private int pointColor = 0xFF000000;
        private int backgroundColor = 0xFFFFFFFF;
        private Bitmap centerImage;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder paddingPx(int paddingPx) {
            this.paddingPx = paddingPx;
            return this;
        }

        public Builder marginPt(int marginPt) {
            this.marginPt = marginPt;
            return this;
        }

        public Builder pointColor(int pointColor) {
            this.pointColor = pointColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder centerImage(Bitmap centerImage) {
            this.centerImage = centerImage;
            return this;
        }

        public QRCodeEncoder build() {
            return new QRCodeEncoder(this);
        }
    }
}
