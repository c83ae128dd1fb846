// Stand-in for the engine's folder of the workbench's directory: a group with its sub-folders and published entries.
package com.kingdee.abi.workbench.model;

import java.util.List;

public class GroupFolderNode<T extends AbstractMenuNode> {
	private String groupId;

	private String groupName;

	private String parentId;

	private int level;

	private boolean hideInDirectory;

	private List<GroupFolderNode<T>> children;

	private List<T> publishedList;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isHideInDirectory() {
		return hideInDirectory;
	}

	public void setHideInDirectory(boolean hideInDirectory) {
		this.hideInDirectory = hideInDirectory;
	}

	public List<GroupFolderNode<T>> getChildren() {
		return children;
	}

	public void setChildren(List<GroupFolderNode<T>> children) {
		this.children = children;
	}

	public List<T> getPublishedList() {
		return publishedList;
	}

	public void setPublishedList(List<T> publishedList) {
		this.publishedList = publishedList;
	}
}
