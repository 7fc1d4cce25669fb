// Stand-in for the bitmap style of the Sunmi built-in printer SDK (com.sunmi.printerx). Here it
// carries no settings: getStyle() just gives an instance to pass to LineApi.printBitmap.
package com.sunmi.printerx.style;

public class BitmapStyle {
    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }
}
