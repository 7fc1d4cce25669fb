// Stand-in for the line-printing API of the Sunmi built-in printer SDK (com.sunmi.printerx).
// Nothing is printed: each call is kept, in order, in the public `sent` list (a Bitmap for
// printBitmap, the String for printText, AUTO_OUT for autoOut) for a test run to read.
package com.sunmi.printerx;

import android.graphics.Bitmap;

import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineApi {
    /** The entry autoOut adds to `sent`. */
    public static final Object AUTO_OUT = new Object() {
        @Override
        public String toString() {
            return "AUTO_OUT";
        }
    };

    public final List<Object> sent = Collections.synchronizedList(new ArrayList<>());

    public void printBitmap(Bitmap bitmap, BitmapStyle style) {
        sent.add(bitmap);
    }

    public void printText(String text, TextStyle style) {
        sent.add(text);
    }

    public void autoOut() {
        sent.add(AUTO_OUT);
    }
}
