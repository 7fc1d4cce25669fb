// Stand-in for the connection-kind choice of the gprinter SDK (com.gprinter). Here it is only
// recorded by PrinterDevices.Build and read back by the callers.
package com.gprinter.utils;

public enum ConnMethod {
    USB
}
