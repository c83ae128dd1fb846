// Stand-in for the engine's macro service base: saving a macro needs the subclass's permission check;
// the macros a source uses come from the registered collector.
package com.kingdee.abi.macro.service;

import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.data.model.designtime.ModelDecoder;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.macro.dao.MacroManageDao;
import com.kingdee.abi.macro.domain.ICollectBizMetaSourceRefMacro;
import com.kingdee.abi.macro.model.vo.Macro;
import com.kingdee.abi.response.ResponseErrorWrap;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractMacroService extends AbstractInjectedService {
	protected abstract boolean checkMacroPermImpl(Map<String, String> params);

	public byte[] saveMacro(Map<String, String> params) throws Exception {
		if (!checkMacroPermImpl(params)) {
			return ResponseUtil.output(new ResponseErrorWrap(-1, "no macro permission"));
		}
		Macro macro = new Macro();
		macro.setName(params.get("name"));
		macro.setContent(params.get("content"));
		String id = new MacroManageDao(dbExecutor).saveMacro(macro, userContext.getUserId());
		return ResponseUtil.output(new ResponseSuccessWrap(id));
	}

	public byte[] collectSourceRefMacros(Map<String, String> params) {
		AbstractBizMetaSource source = ModelDecoder.decode(params.get("source"), AbstractBizMetaSource.class);
		ICollectBizMetaSourceRefMacro collector = CustomStrategyRegistrar.getStrategy(ICollectBizMetaSourceRefMacro.class);
		String sourceName = params.get("sourceName");
		List<String> macroIds = sourceName == null ? collector.collectMacroUId(source) : collector.collectMacroUId(source, sourceName);
		return ResponseUtil.output(new ResponseSuccessWrap(macroIds));
	}
}
