// Stand-in for the USB port of the gprinter SDK (com.gprinter), which no reachable registry
// serves. No USB I/O happens: openPort "connects" at once when the PrinterDevices names a USB
// device (listener: onConnecting, then onSuccess; with no device: onFailure), and each
// writeDataImmediately on an open port adds its bytes, one entry a write, to the public static
// `written` list for a test run to read. Writing to a closed port returns false.
package com.gprinter.io;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class UsbPort extends PortManager {
    /** Every write to any UsbPort, in order. */
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());

    private final PrinterDevices devices;
    private volatile boolean open;

    public UsbPort(PrinterDevices devices) {
        this.devices = devices;
    }

    @Override
    public boolean openPort() {
        CallbackListener listener = devices.getCallbackListener();
        if (listener != null) {
            listener.onConnecting();
        }
        if (devices.getUsbDevice() == null) {
            if (listener != null) {
                listener.onFailure();
            }
            return false;
        }
        open = true;
        if (listener != null) {
            listener.onSuccess(devices);
        }
        return true;
    }

    @Override
    public boolean closePort() {
        boolean wasOpen = open;
        open = false;
        CallbackListener listener = devices.getCallbackListener();
        if (wasOpen && listener != null) {
            listener.onDisconnect();
        }
        return true;
    }

    @Override
    public boolean writeDataImmediately(Vector<Byte> data) {
        if (!open) {
            return false;
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        written.add(bytes);
        return true;
    }

    @Override
    public boolean getConnectStatus() {
        return open;
    }
}
