// Stand-in for the label (TSPL) command builder of the gprinter SDK (com.gprinter). The app uses
// only its FOOT enum, to pick the cash-drawer pin for EscCommand.addGeneratePlus, so that is all
// it has; F2 is drawer pin 2 (the m = 0 of ESC p).
package com.gprinter.command;

public class LabelCommand {
    public enum FOOT {
        F2(0);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
