/*
 * Both public generate overloads reduce their input to one reference id and hand it to the
 * subclass. The subclass finds the theme and owner and calls createBoxExtractDataInfo. The three
 * setters must be called first, because loading the model uses those fields.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.manage.domain.impl.SubjectManageDomain;
import com.kingdee.abi.workbench.model.ReferenceMap;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 按工作台组件引用的内容生成取数模型：引用内容所在主题的模型，按引用内容和数据所属用户共享取数
 */
public abstract class AbstractBoxGenerator {
	protected IDBExecutor dbExecutor;

	protected UserContext userContext;

	protected ITransactionManagement tx;

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public BoxExtractDataInfo generate(ReferenceMap referenceMap) throws Exception {
		return generate(referenceMap.getRefToId());
	}

	/**
	 * 参数refToId为引用内容的ID
	 */
	public BoxExtractDataInfo generate(Map<String, String> params) throws Exception {
		// A missing refToId entry reaches the subclass as null.
		return generate(params.get("refToId"));
	}

	protected abstract BoxExtractDataInfo generate(String refToId) throws Exception;

	protected BoxExtractDataInfo createBoxExtractDataInfo(String refToId, String themeId, String ownerId) throws Exception {
		SubjectManageDomain subjectManageDomain = new SubjectManageDomain(userContext, tx, dbExecutor, null);
		// MD5 hex of "simple class name.refToId.ownerId", e.g. "RptBoxGenerator.P1.U1". The same
		// reference and owner give the same tag, and the two subclasses give different tags for
		// the same id.
		String shareTag = DigestUtils.md5Hex(getClass().getSimpleName() + "." + refToId + "." + ownerId);
		return new BoxExtractDataInfo(subjectManageDomain.loadModel(themeId), shareTag, ownerId);
	}
}
