/*
 * Holds two logging flags, one for current-day-only logging and one for current-day-only updates,
 * each with its own getter and setter.
 */
package com.solladex.time.DataModels;

public class LogDetails {
    boolean currentDayOnlyLog, currentDayOnlyUpdate;

    /**
     * There is no no-argument constructor, so both flags must be given when an instance is built.
     */
    public LogDetails(boolean currentDayOnlyLog,
                      boolean currentDayOnlyUpdate) {
        this.currentDayOnlyLog = currentDayOnlyLog;
        this.currentDayOnlyUpdate = currentDayOnlyUpdate;
    }

    public boolean isCurrentDayOnlyLog() {
        return currentDayOnlyLog;
    }

    public void setCurrentDayOnlyLog(boolean currentDayOnlyLog) {
        this.currentDayOnlyLog = currentDayOnlyLog;
    }

    public boolean isCurrentDayOnlyUpdate() {
        return currentDayOnlyUpdate;
    }

    public void setCurrentDayOnlyUpdate(boolean currentDayOnlyUpdate) {
        this.currentDayOnlyUpdate = currentDayOnlyUpdate;
    }
}
