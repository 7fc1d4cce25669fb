// Stand-in for the port base class of the gprinter SDK (com.gprinter). UsbPort is the only
// port here; see it for what the stand-in does.
package com.gprinter.io;

import java.util.Vector;

public abstract class PortManager {
    public abstract boolean openPort();

    public abstract boolean closePort();

    public abstract boolean writeDataImmediately(Vector<Byte> data);

    public abstract boolean getConnectStatus();
}
