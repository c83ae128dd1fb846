/*
 * Display view of one app menu publish record. It adds cloud, app and menu names to the ids and
 * numbers, and it carries the publish name, the target type and a handed-over flag. Its one
 * derived value is the full path name, which is built on first request from the ids through
 * AppMenuUtil and then cached for the life of the object. All other accessors store and return
 * values unchanged.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.util.IPublishDetailProvider;
import com.kingdee.abi.util.StringUtils;

import kd.bos.mservice.abi.publish.appmenu.util.AppMenuUtil;

public class PublishAppMenuVO implements IPublishDetailProvider {

    private String publishId; // 记录id
    private String cloudId;
    private String cloudNumber;
    /**
     * The names are for display only, because getFullPathName builds the path from the ids and
     * never from these fields.
     */
    private String cloudName;
    private String appId;
    private String appNumber;
    private String appName;
    private String appMenuId; // app_menu_id
    private String appMenuNumber;
    private String appMenuName;
    private String appMenuId2;
    private String appMenuNumber2;
    private String appMenuName2;
    private String imgUrl;
    private String publishName;
    /**
     * A plain int that holds Java's default of 0 until it is set; this class gives its values no
     * meaning.
     */
    private int publishTargetType;
    private String fullPathName;
    /**
     * Defaults to false and is read through isHasBeenHandedOver.
     */
    private boolean hasBeenHandedOver;

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppMenuId() {
        return appMenuId;
    }

    public void setAppMenuId(String appMenuId) {
        this.appMenuId = appMenuId;
    }

    public String getAppMenuName() {
        return appMenuName;
    }

    public void setAppMenuName(String appMenuName) {
        this.appMenuName = appMenuName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getAppMenuName2() {
        return appMenuName2;
    }

    public void setAppMenuName2(String appMenuName2) {
        this.appMenuName2 = appMenuName2;
    }

    /**
     * Built lazily: when the field is empty according to StringUtils.isEmpty, the path is taken
     * from the four ids alone and the field then keeps it. Ids changed afterwards therefore do not
     * change the result, and the label language is fixed at the first call.
     */
    public String getFullPathName() {
        if (StringUtils.isEmpty(fullPathName)) {
            fullPathName = AppMenuUtil.getPublishFullPathNameWithoutTailSeparator(
                    this.cloudId, this.appId, this.appMenuId, this.appMenuId2);
            // Puts the localized appMenu label in front with " : " between, so if the label
            // resolves to L and the helper returns P, the result is "L : P".
            fullPathName = Messages.getMLS("appMenu", "应用菜单", Messages.ProjectName.ABI_THEME) + " : " + fullPathName;
        }
        return fullPathName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishTargetType(int publishTargetType) {
        this.publishTargetType = publishTargetType;
    }

    public int getPublishTargetType() {
        return publishTargetType;
    }

    public void setHasBeenHandedOver(boolean hasBeenHandedOver) {
        this.hasBeenHandedOver = hasBeenHandedOver;
    }

    public boolean isHasBeenHandedOver() {
        return this.hasBeenHandedOver;
    }
}
