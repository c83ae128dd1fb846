// Stand-in for the engine's publish of a dashboard in a package.
package com.kingdee.abi.imexport.model.publish.dashboard;

import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.imexport.model.publish.target.PublishToLapp;

public class DsbPublishObject extends AbstractPublishObject<PublishToLapp> {
	private DsbPublishObject() {
		super(null);
	}
}
