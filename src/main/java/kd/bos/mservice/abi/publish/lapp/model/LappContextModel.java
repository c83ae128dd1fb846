/*
 * Holds per-request context for publishing a lapp: user and tenant identifiers, host URLs,
 * permission flags, publish URL settings and the lapp publish configs. It is a plain bean with no
 * logic: every field is read and written only through its getter and setter, and nothing is
 * checked or derived on set.
 */
package kd.bos.mservice.abi.publish.lapp.model;

import com.kingdee.abi.publish.lapp.model.PublishLappConfigVO;

import java.util.List;
import java.util.Map;

public class LappContextModel {

    //场景
    private String scene;

    //集团用户
    private String eid;

    //轻应用用户
    private String lappUserId;

    //轻应用用户类型
    private String lappUserType;

    //用户名称
    private String userName;

    //用户头像属性
    private String userPictureField;

    //账号
    private String accountId;

    //访问域名
    private String serverHostUrl;

    //轻应用id
    private String appId;

    //移动域名
    private String mobileServerHostUrl;

    /**
     * Stored as given; no format or blank check is applied.
     */
    private String datacenterUUID;

    /**
     * Starts false, so it stays false until setDatacenterEditor(true) is called.
     */
    private boolean isDatacenterEditor = false;

    /**
     * Starts false; only setQingAdminRole changes it.
     */
    private boolean isQingAdminRole = false;

    /**
     * Starts false; read through isHasLappManagePermission, whose name keeps the field's "has"
     * prefix.
     */
    private boolean hasLappManagePermission = false;

    /**
     * Set independently of isQingAdminRole; nothing here keeps the two consistent.
     */
    private String qingAdminRoleUserId;

    /**
     * Plain string; nothing here joins it with extraPublishUrlParamMap.
     */
    private String configuredPublishUrlPrefix;

    /**
     * The setter keeps the caller's map reference as is, so later changes the caller makes to that
     * map show through the getter. A null map is stored and returned unchanged.
     */
    private Map<String, String> extraPublishUrlParamMap;

    /**
     * Like the map, the list reference is stored and returned without copying, so callers share
     * one list instance.
     */
    private List<PublishLappConfigVO> publishLappConfigs;

    /**
     * Starts false. The accessors are named isPrivate and setPrivate, dropping the "is" prefix
     * from the setter.
     */
    private boolean isPrivate = false;

    /**
     * Returns the raw field, which is null until setScene is called; the same holds for every
     * String getter below.
     */
    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPictureField() {
        return userPictureField;
    }

    public void setUserPictureField(String userPictureField) {
        this.userPictureField = userPictureField;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getServerHostUrl() {
        return serverHostUrl;
    }

    public void setServerHostUrl(String serverHostUrl) {
        this.serverHostUrl = serverHostUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMobileServerHostUrl() {
        return mobileServerHostUrl;
    }

    public void setMobileServerHostUrl(String mobileServerHostUrl) {
        this.mobileServerHostUrl = mobileServerHostUrl;
    }

    public String getDatacenterUUID() {
        return datacenterUUID;
    }

    public void setDatacenterUUID(String datacenterUUID) {
        this.datacenterUUID = datacenterUUID;
    }

    public boolean isDatacenterEditor() {
        return isDatacenterEditor;
    }

    public void setDatacenterEditor(boolean datacenterEditor) {
        isDatacenterEditor = datacenterEditor;
    }

    public boolean isQingAdminRole() {
        return isQingAdminRole;
    }

    public void setQingAdminRole(boolean qingAdminRole) {
        isQingAdminRole = qingAdminRole;
    }

    public boolean isHasLappManagePermission() {
        return hasLappManagePermission;
    }

    public void setHasLappManagePermission(boolean hasLappManagePermission) {
        this.hasLappManagePermission = hasLappManagePermission;
    }

    public String getQingAdminRoleUserId() {
        return qingAdminRoleUserId;
    }

    public void setQingAdminRoleUserId(String qingAdminRoleUserId) {
        this.qingAdminRoleUserId = qingAdminRoleUserId;
    }

    public String getConfiguredPublishUrlPrefix() {
        return configuredPublishUrlPrefix;
    }

    public void setConfiguredPublishUrlPrefix(String configuredPublishUrlPrefix) {
        this.configuredPublishUrlPrefix = configuredPublishUrlPrefix;
    }

    public Map<String, String> getExtraPublishUrlParamMap() {
        return extraPublishUrlParamMap;
    }

    public void setExtraPublishUrlParamMap(Map<String, String> extraPublishUrlParamMap) {
        this.extraPublishUrlParamMap = extraPublishUrlParamMap;
    }

    public List<PublishLappConfigVO> getPublishLappConfigs() {
        return publishLappConfigs;
    }

    public void setPublishLappConfigs(List<PublishLappConfigVO> publishLappConfigs) {
        this.publishLappConfigs = publishLappConfigs;
    }

    /**
     * Boolean getters return the field directly, so an untouched model reports false for all four
     * flags.
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

}
