/*
 * Loads a workbench's data sources with their cards and builds one text per source. The texts go
 * into the shared vector store under "workbench." plus the workbench id, replacing that
 * workbench's earlier texts. The three handles given to the constructor are passed to the data
 * source provider on every call.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.embedding.EmbeddingHelper;

/**
 * 工作台的向量数据：工作台的数据源及展示它们的卡片，存入向量库供问答检索
 */
public class EmbeddingGPTDomain {

	private static final String KEY_PREFIX = "workbench.";

	private ITransactionManagement tx;
	private IDBExecutor dbExecutor;
	private UserContext userContext;

	public EmbeddingGPTDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
		this.tx = tx;
		this.dbExecutor = dbExecutor;
		this.userContext = userContext;
	}

	/**
	 * 重新生成工作台的向量数据，每个数据源一段文本：名称及其卡片名称；返回存入的文本
	 */
	public List<String> embedding(String workbenchId) throws AbstractException, SQLException {
		List<WorkbenchDataSource> dataSources = WorkbenchDataSourceProvider.getWorkbenchDataSource(userContext, dbExecutor, tx)
				.getDataSourceByWorkbenchId(workbenchId);
		List<String> texts = new ArrayList<>(dataSources.size());
		for (WorkbenchDataSource dataSource : dataSources) {
			// Uses the source id when the source has no name; a source "Sales" with cards "Map"
			// and "Trend" gives "Sales Map Trend".
			StringBuilder text = new StringBuilder(dataSource.getName() == null ? dataSource.getId() : dataSource.getName());
			if (dataSource.getCards() != null) {
				for (WorkbenchCard card : dataSource.getCards()) {
					text.append(' ').append(card.getName());
				}
			}
			texts.add(text.toString());
		}
		// An empty source list still stores an empty entry, so contains becomes true for the key
		// while search finds nothing.
		EmbeddingHelper.embed(KEY_PREFIX + workbenchId, texts);
		return texts;
	}
}
