package com.talrator.statistics;

/** The statistics service's upload timer, run now rather than after its delay. */
public final class StatTimer {
    private StatTimer() {
    }

    public static void tick() {
        MGStatService.getInstance().onTimer();
    }
}
