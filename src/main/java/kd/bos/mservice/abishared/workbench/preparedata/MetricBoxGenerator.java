/*
 * Treats the reference id as a theme id and reads that theme's owning user. When no row is found
 * it throws a PrepareDataException before any model is loaded.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.preparedata.exception.PrepareDataException;

/**
 * 指标库：指标库建在主题上，其ID即主题ID，数据属于主题的所属用户
 */
public class MetricBoxGenerator extends AbstractBoxGenerator {

	@Override
	protected BoxExtractDataInfo generate(String metricLibId) throws Exception {
		String ownerId = dbExecutor.query("SELECT FUSERID FROM T_ABI_THEME WHERE FID = ?", new Object[] { metricLibId },
				rs -> rs.next() ? rs.getString(1) : null);
		if (ownerId == null) {
			throw new PrepareDataException("metric library not found: " + metricLibId);
		}
		return createBoxExtractDataInfo(metricLibId, metricLibId, ownerId);
	}
}
