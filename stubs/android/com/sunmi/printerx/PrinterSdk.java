// Stand-in for the Sunmi built-in printer SDK (com.sunmi.printerx), which no reachable registry
// serves. There is no printer hardware here: getPrinter reports the printers in `printers`, which
// is empty unless a test run adds one, so by default the listener hears onPrinters with an empty
// list. A reported Printer keeps what it is sent in its LineApi's `sent` list.
package com.sunmi.printerx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();

    /** The printers this stand-in reports; empty unless a test run adds one. */
    public final List<Printer> printers = new CopyOnWriteArrayList<>();

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    /** Answers at once: the first printer as the default (if any), then the whole list. */
    public void getPrinter(Context context, PrinterListen listener) {
        List<Printer> found = new ArrayList<>(printers);
        if (!found.isEmpty()) {
            listener.onDefPrinter(found.get(0));
        }
        listener.onPrinters(found);
    }

    /** Nothing to release here. */
    public void destroy() {
    }

    public static class Printer {
        private final LineApi lineApi = new LineApi();

        public LineApi lineApi() {
            return lineApi;
        }
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }
}
