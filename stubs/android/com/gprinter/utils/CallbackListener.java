// Stand-in for the connection listener of the gprinter SDK (com.gprinter). UsbPort calls it:
// onConnecting then onSuccess (or onFailure) from openPort, onDisconnect from closePort.
package com.gprinter.utils;

import com.gprinter.bean.PrinterDevices;

public interface CallbackListener {
    void onConnecting();

    void onCheckCommand();

    void onSuccess(PrinterDevices printerDevices);

    void onReceive(byte[] data);

    void onFailure();

    void onDisconnect();
}
