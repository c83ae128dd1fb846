// Stand-in for the engine's publish in a package: the publish, its light-app target and its viewers.
package com.kingdee.abi.imexport.model.publish;

import java.util.List;

import com.kingdee.abi.imexport.model.publish.target.PublishToLapp;
import com.kingdee.abi.publish.model.PermissionObject;
import com.kingdee.abi.publish.model.PublishPO;

public abstract class AbstractPublishObject {
	private PublishPO publishPO;

	private PublishToLapp publishTarget;

	private List<PermissionObject> permissionObjs;

	protected AbstractPublishObject(PublishPO publishPO) {
		this.publishPO = publishPO;
	}

	public PublishPO getPublishPO() {
		return publishPO;
	}

	public PublishToLapp getPublishTarget() {
		return publishTarget;
	}

	public List<PermissionObject> getPermissionObjs() {
		return permissionObjs;
	}
}
