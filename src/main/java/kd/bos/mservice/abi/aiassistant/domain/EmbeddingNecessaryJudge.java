/*
 * Decides whether the assistant should be embedded in a page: yes only when the page's bill form
 * has a chat record created within the last seven days, or when that check itself fails.
 */
package kd.bos.mservice.abi.aiassistant.domain;

import com.kingdee.abi.util.LogUtil;

import kd.bos.mservice.abi.aiassistant.dao.ChatRecordDao;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.listmeta.data.IEmbeddingNecessary;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 *	智能问数嵌入必要性判断
 */
public class EmbeddingNecessaryJudge implements IEmbeddingNecessary {

	@Override
	public boolean isNecessary(String pageId) {
		ChatRecordDao chatRecordDao = new ChatRecordDao(DBExecutorImpl.getInstance(), new IntegratedUserContext());
		String bizTag = AssistantUtils.getBillFormId(pageId);
		try {
			// 获取该业务表单的最近一条记录创建时间
			Long createdTime = chatRecordDao.getLatestRecordCreatedTime(bizTag);
			// No record at all for this form means nothing to embed.
			if (createdTime == null) {
				return false;
			}
			// 超过一周未使用，不需要嵌入
			if (System.currentTimeMillis() - createdTime > 7 * 24 * 60 * 60 * 1000L) {
				return false;
			}
			return true;
		} catch (Exception e) {
			// Lookup errors are logged and answered with true, so embedding stays on when the
			// record's age cannot be read.
			LogUtil.error(e);
			return true;
		}
	}
}
