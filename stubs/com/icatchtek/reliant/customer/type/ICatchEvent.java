// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** One event from the camera: its id and the values that go with it (meaning depends on the id). */
public class ICatchEvent {
    private final int eventId;
    private final int intValue1;
    private final int intValue2;
    private final double doubleValue1;

    public ICatchEvent(int eventId, int intValue1, int intValue2, double doubleValue1) {
        this.eventId = eventId;
        this.intValue1 = intValue1;
        this.intValue2 = intValue2;
        this.doubleValue1 = doubleValue1;
    }

    public int getEventID() {
        return eventId;
    }

    public int getIntValue1() {
        return intValue1;
    }

    public int getIntValue2() {
        return intValue2;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }
}
