/*
 * Holds time sheet settings tied to an organization id: a start and end time, durations for lunch
 * and for morning, afternoon and night breaks, and a before-time value and a paid flag for each of
 * those three breaks. Times and durations are kept as strings and are neither parsed nor checked
 * here. The no-argument constructor sets every string to empty and every flag to false, while the
 * full constructor copies its thirteen arguments as given.
 */
package com.solladex.time.DataModels;

public class TimeSheetDetails {

    /**
     * Nothing here parses these ten strings, so a value that is not a valid time or duration stays
     * exactly as it was set.
     */
    String organizationId, startTime, endTime, breakNightDuration, lunchDuration, breakAMduration, breakPMduration,
            breakAmBeforeTimeAndMinutes, breakPmBeforeTimeAndMinutes, breakNightBeforeTimeAndMinutes;
    /**
     * There is one paid flag for each break that has a before-time. Lunch has neither a paid flag
     * nor a before-time here.
     */
    boolean breakAmPaid, breakPmPaid, breakNightPaid;

    /**
     * Uses empty strings rather than null, so string methods called on a fresh instance's values
     * do not throw.
     */
    public TimeSheetDetails() {
        this.organizationId = "";
        this.startTime = "";
        this.endTime = "";
        this.breakNightDuration = "";
        this.lunchDuration = "";
        this.breakAMduration = "";
        this.breakPMduration = "";
        this.breakAmBeforeTimeAndMinutes = "";
        this.breakAmPaid = false;
        this.breakPmBeforeTimeAndMinutes = "";
        this.breakPmPaid = false;
        this.breakNightBeforeTimeAndMinutes = "";
        this.breakNightPaid = false;
    }

    /**
     * The argument order differs from the field declarations. The four durations come before the
     * before-times, and each before-time is followed by its own paid flag. Swapping two
     * neighbouring String arguments still compiles but stores each value in the wrong field.
     */
    public TimeSheetDetails(String organizationId, String startTime, String endTime, String breakNightDuration,
                            String lunchDuration, String breakAMduration, String breakPMduration, String breakAmBeforeTimeAndMinutes,
                            boolean breakAmPaid, String breakPmBeforeTimeAndMinutes, boolean breakPmPaid,
                            String breakNightBeforeTimeAndMinutes, boolean breakNightPaid) {
        this.organizationId = organizationId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.breakNightDuration = breakNightDuration;
        this.lunchDuration = lunchDuration;
        this.breakAMduration = breakAMduration;
        this.breakPMduration = breakPMduration;
        this.breakAmBeforeTimeAndMinutes = breakAmBeforeTimeAndMinutes;
        this.breakAmPaid = breakAmPaid;
        this.breakPmBeforeTimeAndMinutes = breakPmBeforeTimeAndMinutes;
        this.breakPmPaid = breakPmPaid;
        this.breakNightBeforeTimeAndMinutes = breakNightBeforeTimeAndMinutes;
        this.breakNightPaid = breakNightPaid;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBreakNightDuration() {
        return breakNightDuration;
    }

    public void setBreakNightDuration(String breakNightDuration) {
        this.breakNightDuration = breakNightDuration;
    }

    public String getLunchDuration() {
        return lunchDuration;
    }

    public void setLunchDuration(String lunchDuration) {
        this.lunchDuration = lunchDuration;
    }

    public String getBreakAMduration() {
        return breakAMduration;
    }

    public void setBreakAMduration(String breakAMduration) {
        this.breakAMduration = breakAMduration;
    }

    public String getBreakPMduration() {
        return breakPMduration;
    }

    public void setBreakPMduration(String breakPMduration) {
        this.breakPMduration = breakPMduration;
    }

    /**
     * Pairs with isBreakAmPaid, and the full constructor takes these two values next to each
     * other.
     */
    public String getBreakAmBeforeTimeAndMinutes() {
        return breakAmBeforeTimeAndMinutes;
    }

    public void setBreakAmBeforeTimeAndMinutes(String breakAmBeforeTimeAndMinutes) {
        this.breakAmBeforeTimeAndMinutes = breakAmBeforeTimeAndMinutes;
    }

    public boolean isBreakAmPaid() {
        return breakAmPaid;
    }

    public void setBreakAmPaid(boolean breakAmPaid) {
        this.breakAmPaid = breakAmPaid;
    }

    public String getBreakPmBeforeTimeAndMinutes() {
        return breakPmBeforeTimeAndMinutes;
    }

    public void setBreakPmBeforeTimeAndMinutes(String breakPmBeforeTimeAndMinutes) {
        this.breakPmBeforeTimeAndMinutes = breakPmBeforeTimeAndMinutes;
    }

    public boolean isBreakPmPaid() {
        return breakPmPaid;
    }

    public void setBreakPmPaid(boolean breakPmPaid) {
        this.breakPmPaid = breakPmPaid;
    }

    public String getBreakNightBeforeTimeAndMinutes() {
        return breakNightBeforeTimeAndMinutes;
    }

    public void setBreakNightBeforeTimeAndMinutes(String breakNightBeforeTimeAndMinutes) {
        this.breakNightBeforeTimeAndMinutes = breakNightBeforeTimeAndMinutes;
    }

    public boolean isBreakNightPaid() {
        return breakNightPaid;
    }

    public void setBreakNightPaid(boolean breakNightPaid) {
        this.breakNightPaid = breakNightPaid;
    }
}
