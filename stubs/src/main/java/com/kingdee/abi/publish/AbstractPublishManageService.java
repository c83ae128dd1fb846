// Stand-in for the engine's publish service base: takes the request's user context, transaction manager and DB
// executor and schedule engine; each publish type's service gives its manage domain. The dispatcher reaches
// the subclass's own methods and these: save (params tag, publishInfo, overwrite), update (tag, publishInfo) and delete
// (publishId) of a publish, and the export (publishId) and import (file, targetType, themeId, themeType, nameSpace) of a
// theme package, kept in the engine's file folder (system property abi.file.dir).
package com.kingdee.abi.publish;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.publish.exception.PublishNotFoundException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.AbstractPublishTargetImexportDomain;
import com.kingdee.abi.publish.target.PublishTargetImexportDomainFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractPublishManageService extends AbstractInjectedService {
	protected abstract AbstractPublishManageDomain getPublishManageDomain();

	/**
	 * Marks the response for the engine's behaviour statistics, which this stand-in does not keep.
	 */
	protected void interestInBehavior(ResponseSuccessWrap wrap, long time, String behavior) {
	}

	public byte[] savePublish(Map<String, String> params) {
		try {
			PublishPO publishPO = JSON.parseObject(params.get("publishInfo"), PublishPO.class);
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().savePublish(params.get("tag"), publishPO,
					Boolean.parseBoolean(params.get("overwrite")))));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] updatePublish(Map<String, String> params) {
		try {
			PublishPO publishPO = JSON.parseObject(params.get("publishInfo"), PublishPO.class);
			getPublishManageDomain().updatePublish(params.get("tag"), publishPO);
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().getPublishVO(publishPO.getId())));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] deletePublish(Map<String, String> params) {
		try {
			getPublishManageDomain().deletePublish(params.get("publishId"));
			return ResponseUtil.output(new ResponseSuccessWrap(params.get("publishId")));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] exportPublish(Map<String, String> params) {
		try {
			PublishPO publishPO = new PublishInfoDao(dbExecutor).getPublishInfoByInfoId(params.get("publishId"));
			if (publishPO == null) {
				throw new PublishNotFoundException(params.get("publishId"));
			}
			File folder = new File(System.getProperty("abi.file.dir", System.getProperty("java.io.tmpdir") + "/abi"), "export");
			folder.mkdirs();
			File zipFile = new File(folder, publishPO.getId() + ".zip");
			Map<String, Object> result = new HashMap<>();
			result.put("publishTarget", getImexportDomain(publishPO.getPublishTargetType()).exportPublish(publishPO, zipFile));
			result.put("file", zipFile.getPath());
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] importPublish(Map<String, String> params) {
		try {
			AbstractThemeImportModel model = getImexportDomain(Integer.parseInt(params.get("targetType")))
					.importPublish(new File(params.get("file")), params.get("themeId"), params.get("themeType"), params.get("nameSpace"));
			Map<String, Object> result = new HashMap<>();
			result.put("imported", model.getImportAppmenuPathAndId());
			result.put("conflicts", model.getConfilctPublishList());
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	private AbstractPublishTargetImexportDomain getImexportDomain(int type) throws ReflectiveOperationException {
		return PublishTargetImexportDomainFactory.getPublishTargetDomain(type, userContext, tx, dbExecutor, scheduleEngine);
	}
}
