/*
 * Manages the stored links between card controls on forms and published reports. Instance methods
 * build a CardCtrlDao and a CommonPublishDomain lazily, from the context, transaction and executor
 * given at construction, and mostly delegate to the DAO. loadRefName chains two lookups, and
 * loadRefInfoByCtrlId also checks the form's design metadata. The static import works on a
 * separate executor: it inserts refs whose ids are not yet stored, re-points stored refs whose
 * target publish is absent there, and returns the input models that were written.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishNotFoundException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlAP;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlRefPO;
import kd.bos.mservice.abi.publish.card.cardctrl.model.CardRefImExportModel;

public class CardCtrlDomain {
	private UserContext userContext;
	private ITransactionManagement tx;
	private IDBExecutor dbExecutor;

	private CardCtrlDao devCtrlCardDao;
	private CommonPublishDomain commonPublishDomain;

	public CardCtrlDomain(UserContext userContext,
			ITransactionManagement tx,
			IDBExecutor dbExecutor) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
	}

	/**
	 * Created on first use and then reused for the life of this domain.
	 */
	private CardCtrlDao getDevCtrlCardDao() {
		if (devCtrlCardDao == null) {
			devCtrlCardDao = new CardCtrlDao(dbExecutor);
		}

		return devCtrlCardDao;
	}
	
	private CommonPublishDomain getCommonPublishDomain() {
		if (commonPublishDomain == null) {
			commonPublishDomain = new CommonPublishDomain(userContext, tx, dbExecutor);
		}
		
		return commonPublishDomain;
	}

	public String loadRefToId(String devCtrlRefId) throws AbstractIntegratedException, SQLException {
		return getDevCtrlCardDao().loadRefToId(devCtrlRefId);
	}

	/**
	 * Resolves the ref id to a publish id through the DAO, then reads the name from the runtime
	 * publish info; exceptions other than the not-found case propagate to the caller.
	 */
	public String loadRefName(String devCtrlRefId) throws AbstractIntegratedException, SQLException, PublishException {
		String publishId = loadRefToId(devCtrlRefId);

		try {
			Map<String,String> runtimePublishInfo = getCommonPublishDomain().getRuntimePublishInfo(publishId, false);
			return runtimePublishInfo.get("publishName");
		} catch (PublishNotFoundException e) {
			// 引用的发布报表不存在时显示Id
			return publishId;
		}
	}

	/**
	 * Binds a fresh DAO to externaldbExecutor instead of this instance's executor, and stamps each
	 * converted PO with the current user as creator. Example: importing A, B and C where B and C
	 * are already stored and only C's current target is missing from the target database inserts
	 * A, updates C, and returns models A and C; B is neither written nor returned.
	 */
	public static List<CardRefImExportModel> importCardCtrlRef(final UserContext userContext, IDBExecutor externaldbExecutor,
			List<CardRefImExportModel> imExportModels) throws AbstractIntegratedException, SQLException {
		CardCtrlDao dao = new CardCtrlDao(externaldbExecutor);

		List<CardCtrlRefPO> refPOs = new ArrayList<>(imExportModels.size());
		//需要检查的Id
		List<String> fids = new ArrayList<>(imExportModels.size());

		for (CardRefImExportModel imExportModel : imExportModels) {
			CardCtrlRefPO po = imExportModel.toPO();
			po.setCreatorId(userContext.getUserId());
			fids.add(imExportModel.getId());
			refPOs.add(po);
		}
		List<CardCtrlRefPO> refsAlreadyExist = dao.loadRefInfos(fids);
		//表中还没有的ctrlref
		List<CardCtrlRefPO> refsToInsert = excludePOs(refPOs, refsAlreadyExist);

		// New refs are written in one batch before the stored ones are checked.
		dao.batchInsertCardCtrlRef(refsToInsert);

		PublishInfoDao publishDao = new PublishInfoDao(externaldbExecutor);
		List<CardCtrlRefPO> refsToUpdate =  new ArrayList<>(10);
		//检查已经存在的pubilsh是不是在目标环境中存在
		for (CardCtrlRefPO refAlreayExist : refsAlreadyExist) {
			// Looks up the target of the stored row, not the imported one; when it is absent, the
			// imported PO with its own target id is queued for update.
			PublishPO publishPO = publishDao.getPublishInfoByInfoId(refAlreayExist.getRefToId());
			//如果目标环境中不存在对应的发布报表、那么直接更新CtrlRef的pulishId
			if (publishPO == null) {
				for(CardCtrlRefPO refPO: refPOs) {
					if(refPO.getId().equals(refAlreayExist.getId())) {
						refPO.setModifierId(userContext.getUserId());
						refsToUpdate.add(refPO);
						break;
					}
				}
			}
		}

		// update for CtrlRef which has not been published in target env.
		dao.batchUpdateCardRefPublish(refsToUpdate);

		// Inserted refs come before updated ones, and collectSuccessImportModels keeps this order.
		List<CardCtrlRefPO> successImportPOs = new ArrayList<>(refsToUpdate.size() + refsToInsert.size());
		successImportPOs.addAll(refsToInsert);
		successImportPOs.addAll(refsToUpdate);
		return collectSuccessImportModels(imExportModels, successImportPOs);
	}

	public List<CardCtrlRefPO> loadRefByRefToIds(List<String> publishIds) throws AbstractIntegratedException, SQLException {
		return getDevCtrlCardDao().loadRefByRefToIds(publishIds);
	}

	/**
	 * Returns an empty map when no ref is stored for the form and control, or when the control's
	 * Qing source in metadata is empty. If reading the metadata throws, the error is only logged
	 * and the stored ref is still reported.
	 */
	public Map<String, String> loadRefInfoByCtrlId(String formId, String ctrlId) throws AbstractIntegratedException, SQLException {
		Map<String, String> refInfoMap = new HashMap<>();
		CardCtrlRefPO refPO = getDevCtrlCardDao().loadRefInfoByCtrlId(formId, ctrlId);

		if(refPO != null) {
			boolean refExistInMeta = true;
			try {
				CardCtrlAP cardCtrlAP = FormMetaUtil.getCardCtrlPropFromMeta(formId, ctrlId);
				if(StringUtils.isEmpty(cardCtrlAP.getQingSource())) {
					refExistInMeta = false;
				}
			} catch (Exception e) {
				LogUtil.error("get refinfo in meta failed");
			}

			if(refExistInMeta) {
				refInfoMap.put("ctrlRefId", refPO.getId());
				refInfoMap.put("publishId", refPO.getRefToId());
			}
		}

		return refInfoMap;
	}

	/**
	 * Returns an empty map when the ref id is unknown; otherwise it holds the four keys below.
	 */
	public Map<String, String> loadRefInfoByRefId(String refId) throws AbstractIntegratedException, SQLException {
		Map<String, String > refInfoMap = new HashMap<>();
		CardCtrlRefPO refPO = getDevCtrlCardDao().loadRefInfoByRefId(refId);

		if(refPO != null) {
			refInfoMap.put("ctrlRefId", refPO.getId());
			refInfoMap.put("publishId", refPO.getRefToId());
			refInfoMap.put("ctrlId", refPO.getCtrlId());
			refInfoMap.put("formId", refPO.getFormId());
		}

		return refInfoMap;
	}

	public List<CardCtrlRefPO> loadAllRefs() throws AbstractIntegratedException, SQLException {
		return getDevCtrlCardDao().loadAllRefs();
	}

	public void batchDeleteRefs(List<String> refIds) throws AbstractIntegratedException, SQLException {
		getDevCtrlCardDao().batchDeleteRefs(refIds);
	}

	/**
	 * An id-based difference in nested loops, O(n·m), that keeps the order of rawRefPOs;
	 * duplicates within rawRefPOs are kept.
	 */
	private static List<CardCtrlRefPO> excludePOs(List<CardCtrlRefPO> rawRefPOs, List<CardCtrlRefPO> poToRemoveList) {
		List<CardCtrlRefPO> refsNeedImport = new ArrayList<>(10);
		//从rawRefPOs中剔除poToRemoveList中已经存在的
		for (CardCtrlRefPO refPO : rawRefPOs) {
			boolean exist = false;
			for (CardCtrlRefPO poToRemove : poToRemoveList) {
				if (poToRemove.getId().equals(refPO.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				refsNeedImport.add(refPO);
			}
		}

		return refsNeedImport;
	}

	/** 收集导入成功的Model **/
	private static List<CardRefImExportModel> collectSuccessImportModels(List<CardRefImExportModel> rawImportList, List<CardCtrlRefPO> successImportPOs) {
		// Each successful PO is paired with the first input model of the same id, so the result
		// follows successImportPOs' order, not input order.
		List<CardRefImExportModel> successImportModels = new ArrayList<>(rawImportList.size());
		for (CardCtrlRefPO refPO : successImportPOs) {
			for (CardRefImExportModel imExportModel : rawImportList) {
				if (refPO.getId().equals(imExportModel.getId())) {
					successImportModels.add(imExportModel);
					break;
				}
			}
		}

		return successImportModels;
	}
}
