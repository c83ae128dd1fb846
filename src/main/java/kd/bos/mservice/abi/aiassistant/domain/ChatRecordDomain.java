/*
 * Stores and reads AI assistant chat records for the current user, and turns a chart answer into a
 * saved schema. Reads go through getRecord and writes through saveOrUpdateRecord, and both compare
 * the record's creator with the user in userContext. The same userContext, dbExecutor and tx feed
 * a lazily built SchemaDomain and ChatRecordDao, which handle schema references and persistence.
 * The chart methods load a record, change or convert its ChartContent, then save it or pass it on
 * to SchemaDomain.
 */
package kd.bos.mservice.abi.aiassistant.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.publish.exception.MapNotFoundException;
import com.kingdee.abi.schema.domain.SchemaDomain;
import com.kingdee.abi.schema.model.SchemaAttrVO;
import com.kingdee.abi.schema.model.SchemaVO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

import kd.bos.mservice.abi.aiassistant.dao.ChatRecordDao;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;
import kd.bos.mservice.abi.aiassistant.model.content.ChartContent;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;

/**
 *	单据AI助手信息落库
 */
public class ChatRecordDomain {

	private final UserContext userContext;
	private final IDBExecutor dbExecutor;
	private final ITransactionManagement tx;
	/**
	 * Both lazy fields stay null until their getter first runs, so always reach them through
	 * getSchemaDomain and getChatRecordDao.
	 */
	private SchemaDomain schemaDomain;
	private ChatRecordDao chatRecordDao;

	public ChatRecordDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
		this.tx = tx;
	}

	private SchemaDomain getSchemaDomain() {
		if (schemaDomain == null) {
			schemaDomain = new SchemaDomain();
			schemaDomain.setUserContext(userContext);
			schemaDomain.setDBExecutor(dbExecutor);
			schemaDomain.setTx(tx);
		}
		return schemaDomain;
	}

	private ChatRecordDao getChatRecordDao() {
		if (chatRecordDao == null) {
			chatRecordDao = new ChatRecordDao(dbExecutor, userContext);
		}
		return chatRecordDao;
	}

	/**
	 * An empty id means a new record, which goes to saveRecord. Otherwise only the creator may
	 * update it. A GPTFlowException is rethrown as is, so code 5200002 reaches the caller
	 * unchanged. Any other exception is wrapped in a new GPTFlowException.
	 */
	public void saveOrUpdateRecord(ChatRecord record) throws GPTFlowException {
		try {
			if (StringUtils.isEmpty(record.getId())) {
				getChatRecordDao().saveRecord(record);
			} else {
				String userId = userContext.getUserId();
				if (!record.getCreatorId().equals(userId)) {
					throw new GPTFlowException("No permission to update", 5200002);
				}
				getChatRecordDao().updateRecord(record);
			}

		} catch (Exception e) {
			if (e instanceof GPTFlowException) {
				throw (GPTFlowException) e;
			}
			throw new GPTFlowException(e);
		}
	}

	/**
	 * Loads the record for one dialog and content type. A missing record or missing content gives
	 * code 5200001, and another user's record gives 5200002. For chart content that has outside
	 * references, the references go to setOutSideRefName first and then to fixReferences on the
	 * schema content, so the returned schema is processed with them.
	 */
	public ChatRecord getRecord(String dialogId, AbstractContent.ContentType type) throws GPTFlowException {
		try {
			ChatRecord chatRecord = getChatRecordDao().getRecordByDialogId(dialogId, type);
			if (chatRecord == null || chatRecord.getContent() == null) {
				throw new GPTFlowException(5200001);
			}
			String userId = userContext.getUserId();
			if (!chatRecord.getCreatorId().equals(userId)) {
				throw new GPTFlowException("No permission to access", 5200002);
			}
			if (chatRecord.getContent() instanceof ChartContent) {
				ChartContent chartContent = (ChartContent) chatRecord.getContent();
				List<OutsideReference> outsideRefs = chartContent.getOutsideRefs();
				if (CollectionUtils.isNotEmpty(outsideRefs)) {
					getSchemaDomain().setOutSideRefName(outsideRefs);
					ModelBook schemaContent = chartContent.getSchemaContent();
					schemaContent.fixReferences(outsideRefs);
				}
			}
			return chatRecord;
		} catch (Exception e) {
			if (e instanceof GPTFlowException) {
				throw (GPTFlowException) e;
			}
			throw new GPTFlowException(e);
		}
	}

	/**
	 * 获取图表数据
	 *
	 * @param dialogId 会话ID
	 * @return 图表内容
	 * @throws AbstractException 平台异常
	 */
	public ChartContent getChartContent(String dialogId) throws AbstractException {
		ChatRecord record = getRecord(dialogId, AbstractContent.ContentType.CHART);
		return (ChartContent) record.getContent();
	}

	/**
	 * 更新图表结构
	 *
	 * @param dialogId      会话ID
	 * @param schemaContent 结构内容
	 * @throws AbstractException 平台异常
	 */
	public void updateChartContentSchema(String dialogId, ModelBook schemaContent)
			throws AbstractException, SQLException {
		// getRecord also checks that the caller created the record, so only the owner reaches the
		// schema change below.
		ChatRecord record = getRecord(dialogId, AbstractContent.ContentType.CHART);
		ChartContent chartContent = (ChartContent) record.getContent();
		// 图表结构
		chartContent.setSchemaContent(schemaContent);
		// 由于图表结构包含引用关系，则需要从结构内部获取引用
		List<OutsideReference> outsideReferences = getOutsideReferences(schemaContent);
		// The references are taken again from the new schema, not kept from the old content. If
		// checkSchemaRef throws, the method ends before anything is saved.
		chartContent.setOutsideRefs(outsideReferences);
		record.setContent(chartContent);
		// A record with a non-empty id takes the update branch, which repeats the creator check
		// before updateRecord.
		this.saveOrUpdateRecord(record);
	}

	/**
	 * 根据图表结构获取外部引用
	 *
	 * @param schemaContent 结构内容
	 */
	private List<OutsideReference> getOutsideReferences(ModelBook schemaContent) throws MapNotFoundException,
			AbstractIntegratedException, SQLException {
		// pickReferences collects the references from the schema. checkSchemaRef runs on them
		// before they are returned, and its exceptions propagate up to updateChartContentSchema.
		List<OutsideReference> outsideReferences = schemaContent.pickReferences();
		getSchemaDomain().checkSchemaRef(outsideReferences);
		return outsideReferences;
	}

	/**
	 * 保存图表为结构
	 *
	 * @param dialogId 聊天ID
	 * @throws AbstractException 平台异常
	 */
	public void saveChartGenerateSchema(String dialogId) throws AbstractException {
		ChatRecord record = getRecord(dialogId, AbstractContent.ContentType.CHART);
		SchemaVO schemaVo = createSchemaVo(record);
		// 创建结构
		getSchemaDomain().saveChartGenerateSchema(record.getBizTag(), userContext.getUserId(), schemaVo);
	}

	/**
	 * 根据会话记录创建结构对象
	 *
	 * @param record 会话记录
	 * @return SchemaVO
	 */
	private SchemaVO createSchemaVo(ChatRecord record) throws GPTFlowException {
		ChartContent chartContent = (ChartContent) record.getContent();
		ModelBook schemaContent = chartContent.getSchemaContent();
		// A chart without schema content reuses code 5200001, the same code getRecord gives for a
		// missing record.
		if (schemaContent == null) {
			throw new GPTFlowException(5200001);
		}
		// 此处默认只取第一个视图的标题作为结构的名称
		View view = (View) chartContent.getViews().get(0);
		String schemaName = view.getTitle();
		SchemaAttrVO schemaAttr = new SchemaAttrVO();
		schemaAttr.setSchemaName(schemaName);
		schemaAttr.setSchemaType(1);
		schemaAttr.setSource(1);
		// 不设为默认结构
		schemaAttr.setIsDefault(false);
		SchemaVO schemaVO = new SchemaVO();
		schemaVO.setSchemaAttr(schemaAttr);
		schemaVO.setSchemaContent(schemaContent);
		return schemaVO;
	}
}
