/*
 * Carries one published menu between layers: its own id and name, the app and the one- or
 * two-level app menu it is placed under, an icon URL, the form number and parameters it opens
 * with, a preset flag and a path. Each setter stores its value as given, with no checks and no
 * defaults beyond those of Java.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

import java.util.Map;

public class PublishAppMenuBO {
    private String qingMenuId;
    private String appId;
    private String appMenuId;
    private String appMenuId2;
    private String qingMenuName;
    private String imgUrl;
    private String formNumber;
    /**
     * Defaults to false and is exposed through isPreset and setPreset.
     */
    private boolean isPreset;

    /**
     * The setter keeps the caller's map itself, so later changes made by the caller show through
     * getFormParams, and a null map stays null.
     */
    private Map<String, String> formParams;


    /**
     * Set and read only through setPath and getPath; nothing in this class derives it.
     */
    private String path;


    public String getQingMenuId() {
        return qingMenuId;
    }

    public void setQingMenuId(String qingMenuId) {
        this.qingMenuId = qingMenuId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppMenuId() {
        return appMenuId;
    }

    public void setAppMenuId(String appMenuId) {
        this.appMenuId = appMenuId;
    }

    public String getQingMenuName() {
        return qingMenuName;
    }

    public void setQingMenuName(String qingMenuName) {
        this.qingMenuName = qingMenuName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public String getAppMenuId2() {
        return appMenuId2;
    }

    public void setAppMenuId2(String appMenuId2) {
        this.appMenuId2 = appMenuId2;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
