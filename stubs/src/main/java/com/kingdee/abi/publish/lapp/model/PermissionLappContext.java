// Stand-in for the engine's light-app users allowed to see one publish.
package com.kingdee.abi.publish.lapp.model;

import java.util.List;
import java.util.Map;

public class PermissionLappContext {
	private String publishId;

	private List<Map<String, String>> authorizedUsers;

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public List<Map<String, String>> getAuthorizedUsers() {
		return authorizedUsers;
	}

	public void setAuthorizedUsers(List<Map<String, String>> authorizedUsers) {
		this.authorizedUsers = authorizedUsers;
	}
}
