// Stand-in for the engine's model helpers: the owner name of each listed publish, from its user id.
package com.kingdee.abi.util;

import java.util.List;

import com.kingdee.abi.publish.model.PublishVO;

public class FillModelInfoUtils {
	public static void fixModelOwnerName(List<PublishVO> publishVOs) {
		for (PublishVO publishVO : publishVOs) {
			publishVO.setOwnerName(IntegratedHelper.getUserName(publishVO.getUserId()));
		}
	}
}
