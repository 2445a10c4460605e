/*
 * Holds one employee's information as a single string, which the no-argument constructor sets to
 * empty rather than leaving null.
 */
package com.solladex.time.DataModels;

public class Employee {

    String employeeInfo;

    public Employee() {
        this.employeeInfo = "";
    }

    public Employee(String employeeInfo) {
        this.employeeInfo = employeeInfo;
    }

    public String getEmployeeInfo() {
        return employeeInfo;
    }

    public void setEmployeeInfo(String employeeInfo) {
        this.employeeInfo = employeeInfo;
    }
}
