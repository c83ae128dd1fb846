// Stand-in for the engine's publish in a package: the publish, its target (where it shows, as its exporter describes
// it; the kind of target is the subclass's, e.g. a light-app target) and its viewers.
package com.kingdee.abi.imexport.model.publish;

import java.util.List;

import com.kingdee.abi.publish.model.PermissionObject;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishTarget;

public abstract class AbstractPublishObject<T extends PublishTarget> {
	private PublishPO publishPO;

	private T publishTarget;

	private List<PermissionObject> permissionObjs;

	protected AbstractPublishObject(PublishPO publishPO) {
		this.publishPO = publishPO;
	}

	public PublishPO getPublishPO() {
		return publishPO;
	}

	public T getPublishTarget() {
		return publishTarget;
	}

	public void setPublishTarget(T publishTarget) {
		this.publishTarget = publishTarget;
	}

	public List<PermissionObject> getPermissionObjs() {
		return permissionObjs;
	}
}
