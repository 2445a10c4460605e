/*
 * Plain holder with a getter and a setter for each of its eight fields and no other logic: setters
 * store values as given, with no range or null check. Setting the start or end time leaves
 * duration unchanged, so callers keep the three consistent themselves.
 */
package com.solladex.time.DataModels;

/**
 * One punch of the day as the punch clock screen lists it: number, times, duration and the
 * project details; numbers are 0 and texts empty until set.
 */
public class PunchClock {

    /**
     * These fields are package-private, so code in the DataModels package can read or write them
     * without the accessors.
     */
    int punchNumber = 0;
    int startTime = 0;
    int endTime = 0;
    String duration = "";
    String project = "";
    String activity = "";
    String task = "";
    String subTask = "";

    public int getPunchNumber() {
        return punchNumber;
    }

    public void setPunchNumber(int punchNumber) {
        this.punchNumber = punchNumber;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Start and end are plain ints, and nothing here checks that the end is not before the start.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getSubTask() {
        return subTask;
    }

    public void setSubTask(String subTask) {
        this.subTask = subTask;
    }
}
