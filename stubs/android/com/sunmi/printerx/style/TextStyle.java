// Stand-in for the text style of the Sunmi built-in printer SDK (com.sunmi.printerx). Here it
// carries no settings: getStyle() just gives an instance to pass to LineApi.printText.
package com.sunmi.printerx.style;

public class TextStyle {
    public static TextStyle getStyle() {
        return new TextStyle();
    }
}
