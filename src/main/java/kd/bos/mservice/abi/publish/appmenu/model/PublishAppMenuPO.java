/*
 * Flat record of one app menu publish target, keyed by its own id and linked to a publish through
 * publishId. It holds the same cloud, app, first-level and second-level menu ids and numbers, plus
 * the image URL, that AppMenuPublishModel writes as XML attributes, so each of those attributes
 * has a matching field here. Accessors store and return values unchanged.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

public class PublishAppMenuPO {

    /**
     * The record's own identifier, kept apart from publishId, which points at the publish that the
     * target belongs to.
     */
    private String id;
    private String cloudId;
    private String cloudNumber;
    private String appId;
    private String appNumber;
    private String appMenuId;
    /**
     * Each menu level is kept as an id paired with its number: the first level here and the second
     * level below.
     */
    private String appMenuNumber;
    private String appMenuId2;
    private String appMenuNumber2;
    private String imgUrl;
    private String publishId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getAppMenuNumber() {
        return appMenuNumber;
    }

    public void setAppMenuNumber(String appMenuNumber) {
        this.appMenuNumber = appMenuNumber;
    }

    public String getAppMenuId2() {
        return appMenuId2;
    }

    public void setAppMenuId2(String appMenuId2) {
        this.appMenuId2 = appMenuId2;
    }

    public String getAppMenuNumber2() {
        return appMenuNumber2;
    }

    public void setAppMenuNumber2(String appMenuNumber2) {
        this.appMenuNumber2 = appMenuNumber2;
    }
}
