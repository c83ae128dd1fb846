// Stand-in for the engine's helper handed to the third-party app contexts.
package com.kingdee.abi.publish.lapp.util;

import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;

public interface ILappContextHelper {
	ThirdPartyConfig getThirdPartyConfig();
}
