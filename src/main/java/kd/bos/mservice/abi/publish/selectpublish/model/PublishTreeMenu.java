/*
 * Holds two menu trees side by side: a list of center groups and one app-menu folder root. Getters
 * hand back whatever references were last set, and either stays null until its setter is called.
 */
package kd.bos.mservice.abi.publish.selectpublish.model;

import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterGroupVO;

import java.util.List;

import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuFolderNode;

public class PublishTreeMenu {
	List<QingCenterGroupVO> centerTree;
	PublishAppMenuFolderNode appMenuTree;

	public List<QingCenterGroupVO> getCenterTree() {
		return centerTree;
	}

	public PublishAppMenuFolderNode getAppMenuTree() {
		return appMenuTree;
	}

	public void setAppMenuTree(PublishAppMenuFolderNode appMenuTree) {
		this.appMenuTree = appMenuTree;
	}

	public void setCenterTree(List<QingCenterGroupVO> centerTree) {
		this.centerTree = centerTree;
	}

}
