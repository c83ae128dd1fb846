/*
 * Pairs a lapp user id with its user type as two independent strings, with no validation or link
 * between them.
 */
package kd.bos.mservice.abi.publish.lapp.model;

public class LappUser {

    private String lappUserId;

    private String lappUserType;

    public String getLappUserId() {
        return lappUserId;
    }

    public void setLappUserId(String lappUserId) {
        this.lappUserId = lappUserId;
    }

    public String getLappUserType() {
        return lappUserType;
    }

    public void setLappUserType(String lappUserType) {
        this.lappUserType = lappUserType;
    }

}
