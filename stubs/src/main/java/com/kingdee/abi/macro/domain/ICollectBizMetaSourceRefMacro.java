// Stand-in for the engine's collector of the macros that a business-metadata source uses.
package com.kingdee.abi.macro.domain;

import java.util.List;

import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

public interface ICollectBizMetaSourceRefMacro {
	List<String> collectMacroUId(AbstractBizMetaSource bizMetaSource, String sourceName);

	List<String> collectMacroUId(AbstractBizMetaSource bizMetaSource);
}
