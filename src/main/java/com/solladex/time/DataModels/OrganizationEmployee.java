/*
 * Holds organization information as a single string with a getter and setter. The no-argument
 * constructor sets it to empty, so a fresh instance returns an empty string rather than null.
 */
package com.solladex.time.DataModels;

public class OrganizationEmployee {

    String organizationInfo;


    public OrganizationEmployee() {
        this.organizationInfo = "";
    }
    public OrganizationEmployee(String organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public String getOrganizationInfo() {
        return organizationInfo;
    }

    public void setOrganizationInfo(String organizationInfo) {
        this.organizationInfo = organizationInfo;
    }
}
