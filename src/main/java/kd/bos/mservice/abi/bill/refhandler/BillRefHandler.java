/*
 * Builds the cache tag for published bill data and hands creation of published carry-data sources
 * to the base class's bill routine. The tag combines the biz id, the published bill's ctr key and
 * an MD5 of its stored filter content. Two publishes with equal values in all three therefore get
 * the same tag.
 */
package kd.bos.mservice.abi.bill.refhandler;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.AbstractPublishPrepareDataHandler;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.preparedata.exception.PublishedPrepareDataException;
import com.kingdee.abi.preparedata.exception.SubjectModelParseException;
import com.kingdee.abi.publish.dao.BillManagerDao;
import com.kingdee.abi.publish.model.BillModel;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishSourceEnum;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.codec.digest.DigestUtils;

public class BillRefHandler extends AbstractPublishPrepareDataHandler {
	private BillManagerDao billManagerDao;
	
	/**
	 * Created on first use from the inherited dbExecutor, so that executor must already be set
	 * when either override runs.
	 */
	protected BillManagerDao getBillManagerDao(){
		if(billManagerDao == null){
			billManagerDao = new BillManagerDao(dbExecutor);
		}
		return billManagerDao;
	}
	

	@Override
	public String getPublishPrepareDataTag(String tag, String publishId, String bizId) throws AbstractIntegratedException, SQLException {
		BillModel billModel = getBillManagerDao().findBillByPublishId(publishId);
		if(billModel != null){
			byte[] filterContent = getBillManagerDao().loadFilterContent(publishId);
			// md5Hex gives 32 lowercase hex characters, so filter content of any size adds a
			// fixed-length part to the key. With tag "t", bizId "b" and ctrKey "c", the result is
			// "t_bill_b_c_" followed by the hash.
			String code = DigestUtils.md5Hex(filterContent);
			String key = bizId  + "_" + billModel.getCtrKey() + "_" + code;
			return tag + "_" + PublishSourceEnum.bill.name() +"_" + key;
		}
		// Returns null when no bill model is found for the publish id.
		return null;
	}

	@Override
	public void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap) throws SubjectModelParseException, PublishedPrepareDataException, ModelParseException, AbstractIntegratedException, SQLException, IOException {
		super.createPublishedCarryDataDataBillSource(tag, publishPO, referenceMap);
	}


}
