/*
 * Scheduled task that calls the service's onTimer on each timer tick.
 */
package com.talrator.statistics;

class TimerRunnable implements Runnable {

    final MGStatService service;

    TimerRunnable(MGStatService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.onTimer();
    }
}
