package com.valmelia.booking.lib.services.merge;

/** Collects the update masks of one synchronisation's mergers; 0: nothing stored. */
public class MergeProcessor {

    private int updateCode;

    public void addUpdateCode(int mask) {
        updateCode |= mask;
    }

    public int getUpdateCode() {
        return updateCode;
    }
}
