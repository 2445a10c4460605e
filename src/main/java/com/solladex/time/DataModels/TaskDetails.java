/*
 * Holds task details as one string. The no-argument constructor starts it empty rather than null,
 * and the setter replaces it.
 */
package com.solladex.time.DataModels;

public class TaskDetails {

    String taskdetails;

    public TaskDetails() {
        this.taskdetails = "";
    }

    public TaskDetails(String taskdetails) {
        this.taskdetails = taskdetails;
    }

    public String getTaskdetails() {
        return taskdetails;
    }

    public void setTaskdetails(String taskdetails) {
        this.taskdetails = taskdetails;
    }
}
