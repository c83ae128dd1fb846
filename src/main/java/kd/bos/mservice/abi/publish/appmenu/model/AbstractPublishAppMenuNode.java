/*
 * Base for app menu nodes that records where a node sits: the cloud, the app, the first-level menu
 * and the second-level menu ids, plus the name to show. Subclasses inherit plain getters and
 * setters that store values as given with no checks, so any of the five fields may be null.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

public abstract class AbstractPublishAppMenuNode {


    // 云id
    private String cloudId;
    // 应用id
    private String appId;
    // 应用菜单
    private String appMenuId;
    // 二级菜单
    private String appMenuId2;
    // 显示名称
    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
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


    public String getAppMenuId2() {
        return appMenuId2;
    }

    public void setAppMenuId2(String appMenuId2) {
        this.appMenuId2 = appMenuId2;
    }

}
