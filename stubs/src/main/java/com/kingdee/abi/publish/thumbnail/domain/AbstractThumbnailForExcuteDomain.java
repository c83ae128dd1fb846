// Stand-in for the engine's thumbnail refresh of light-app analyses (T_ABI_LAPP_ANALYSIS): a new mobile image from
// the publish's data replaces an analysis's thumbnail; the module gives the data source of a publish.
package com.kingdee.abi.publish.thumbnail.domain;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.target.lapp.exception.LappException;
import com.kingdee.abi.publish.thumbnail.ThumbnailHelper;
import com.kingdee.abi.publish.thumbnail.model.ThumbnailInfo;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractThumbnailForExcuteDomain {
	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected AbstractThumbnailForExcuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
	}

	protected abstract AbstractDomain.IDataSourceCreator getDataSource(String tag, String publishId) throws AbstractException;

	public void singleGenerateAndUpdateMobileImage(String analysisId, boolean updateLapp, LappUserContext lappUserContext)
			throws AbstractException, SQLException, IOException {
		String publishId = dbExecutor.query("SELECT FPUBLISHID FROM T_ABI_LAPP_ANALYSIS WHERE FID = ?", new Object[] { analysisId },
				rs -> rs.next() ? rs.getString(1) : null);
		if (publishId == null) {
			throw new LappException("light-app analysis not found: " + analysisId);
		}
		String thumbnail = generate(getDataSource(UUID.randomUUID().toString(), publishId), publishId);
		if (updateLapp) {
			updateThumbnail(analysisId, thumbnail);
		}
	}

	/**
	 * Refreshes the thumbnails of every light-app analysis whose source is the subject, from the given data.
	 */
	public void batchGenerateAndUpdateMobileImage(AbstractDomain.IDataSourceCreator dataSourceCreator, String subjectId, LappUserContext lappUserContext)
			throws AbstractException, SQLException, IOException {
		List<String[]> analyses = dbExecutor.query("SELECT FID, FPUBLISHID FROM T_ABI_LAPP_ANALYSIS WHERE FTAGID = ?",
				new Object[] { subjectId }, rs -> {
					List<String[]> rows = new ArrayList<>();
					while (rs.next()) {
						rows.add(new String[] { rs.getString(1), rs.getString(2) });
					}
					return rows;
				});
		for (String[] analysis : analyses) {
			updateThumbnail(analysis[0], generate(dataSourceCreator, analysis[1]));
		}
	}

	private String generate(AbstractDomain.IDataSourceCreator dataSourceCreator, String publishId) throws AbstractException, IOException {
		ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
		thumbnailInfo.setPublishId(publishId);
		thumbnailInfo.setApertureWidth(720);
		thumbnailInfo.setApertureHeight(360);
		return ThumbnailHelper.upload(ThumbnailHelper.generateMobileImage(null, dataSourceCreator, userContext.getIi18nContext(), thumbnailInfo));
	}

	private void updateThumbnail(String analysisId, String thumbnail) throws AbstractException, SQLException {
		dbExecutor.execute("UPDATE T_ABI_LAPP_ANALYSIS SET FTHUMBNAIL = ? WHERE FID = ?", new Object[] { thumbnail, analysisId });
	}
}
