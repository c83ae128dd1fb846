/*
 * Pairs a published app-menu record with the display name of the person who published it. Lists of
 * these come from AppMenuHelper.getAppMenuPublish and are sent back by the loadAppmenuPublish
 * endpoints.
 */
package kd.bos.mservice.abi.dashboard;

import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuBO;

public class AppmenuPublishInfoWithPersonName {
    private PublishAppMenuBO publishAppMenuBO;
    private String publishPersonName;

    public String getPublishPersonName() {
        return publishPersonName;
    }

    public void setPublishPersonName(String publishPersonName) {
        this.publishPersonName = publishPersonName;
    }

    public PublishAppMenuBO getPublishAppMenuBO() {
        return publishAppMenuBO;
    }

    public void setPublishAppMenuBO(PublishAppMenuBO publishAppMenuBO) {
        this.publishAppMenuBO = publishAppMenuBO;
    }
}
