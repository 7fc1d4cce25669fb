// Stand-in for the printer command-set choice of the gprinter SDK (com.gprinter). Here it is
// only recorded by PrinterDevices.Build.
package com.gprinter.utils;

public enum Command {
    ESC
}
