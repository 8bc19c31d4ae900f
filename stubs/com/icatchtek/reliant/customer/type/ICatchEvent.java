// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** One event from the camera: its id and the values that go with it (meaning depends on the id). */
public class ICatchEvent {
    private final int eventId;
    private final int intValue1;
    private final int intValue2;

    public ICatchEvent(int eventId, int intValue1, int intValue2) {
        this.eventId = eventId;
        this.intValue1 = intValue1;
        this.intValue2 = intValue2;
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
}
