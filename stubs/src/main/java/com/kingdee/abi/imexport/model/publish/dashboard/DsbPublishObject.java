// Stand-in for the engine's publish of a dashboard in a package.
package com.kingdee.abi.imexport.model.publish.dashboard;

import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;

public class DsbPublishObject extends AbstractPublishObject {
	private DsbPublishObject() {
		super(null);
	}
}
