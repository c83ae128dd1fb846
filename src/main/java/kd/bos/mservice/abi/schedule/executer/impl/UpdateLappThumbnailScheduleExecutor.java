/*
 * Regenerates the mobile thumbnail of one published analysis for the current Lapp user on a
 * schedule. regist binds the job type "updateLappThumbnail" to this executor and to a creator that
 * maps analysisId, publishId and publishName into a ThumbnailJobParam. execute takes the analysis
 * id from the SchedulePO primary key and delegates to ThumbnailDomainForExcuteDomain, wrapping any
 * failure in AbstractScheduleExecuteException.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.datasource.spec.mult.MultiDataThreadLocalUtil;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.util.LogUtil;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.publish.lapp.domain.LappContextDomain;
import kd.bos.mservice.abi.publish.thumbnail.ThumbnailDomainForExcuteDomain;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.JobParamFactory;
import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;
import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;
import kd.bos.mservice.abishared.common.schedule.model.ThumbnailJobParam;

public class UpdateLappThumbnailScheduleExecutor extends AbstractABIScheduleExecutor {

	/**
	 * Built lazily by getLappContextDomain and kept for later calls on this instance.
	 */
	private LappContextDomain lappContextDomain;

	public static void regist() {
		ScheduleExecuterFactory.register("updateLappThumbnail",
				UpdateLappThumbnailScheduleExecutor.class);
		JobParamFactory.register("updateLappThumbnail", new UpdateLappThumbnailJobParamCreator());
	}
	
	private LappContextDomain getLappContextDomain() {
		if (lappContextDomain == null) {
			lappContextDomain = new LappContextDomain(userContext, dbExecutor, tx, scheduleEngine);
		}
		return lappContextDomain;
	}

	public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> context)
			throws AbstractException, SQLException {
		// Resolved outside the try, so a failure loading the Lapp context is neither wrapped nor
		// followed by the thread-local cleanup.
		LappUserContext lappCtx = this.getLappContextDomain().getLappContext();
		LogUtil.info("进入轻应用缩略图调度，轻应用用户id：" + lappCtx.getLappUserId());

		// The primary key holds the analysis id, because the creator below sets pkId from
		// analysisId.
		String analysisId = schedulePO.getPkId();
		// This local engine, not the inherited field, goes to the thumbnail domain; the Lapp
		// context domain above was built with the inherited one.
		ScheduleEngine scheduleEngine = new ScheduleEngine();
		ThumbnailDomainForExcuteDomain thumbnailDomainForExcuteDomain = new ThumbnailDomainForExcuteDomain(userContext,
				tx, dbExecutor, scheduleEngine);
		try {
			// Cleared again in the finally block so the flag does not stay on the thread after
			// this job.
			MultiDataThreadLocalUtil.setAsyncJoin(false);
			thumbnailDomainForExcuteDomain.singleGenerateAndUpdateMobileImage(analysisId, true, lappCtx);
		} catch (Exception e) {
			// Every exception, checked or unchecked, leaves as AbstractScheduleExecuteException,
			// so the scheduler sees a single type.
			throw new AbstractScheduleExecuteException(e);
		} finally {
			MultiDataThreadLocalUtil.remove();
		}

		return ExecuteStateEnum.SUCCESS;
	}

	/**
	 * A missing JobType, analysisId, publishId or publishName throws NullPointerException from
	 * toString. spaceId is copied as given.
	 */
	static class UpdateLappThumbnailJobParamCreator implements JobParamFactory.IJobParamCreator {

		@Override
		public AbstractJobParam createJobParam(Map<String, Object> params) {
			String jobType = params.get("JobType").toString();
			ThumbnailJobParam jobParam = new ThumbnailJobParam();
			jobParam.setPkId(params.get("analysisId").toString());
			jobParam.setMethodName(jobType);
			jobParam.setSourceId(params.get("publishId").toString());
			jobParam.setSourceName(params.get("publishName").toString());
			jobParam.getScheduleParams().put("spaceId", params.get("spaceId"));
			return jobParam;
		}
	}

	/**
	 * Uses the publish licence check keyed by the publish id, where the extraction executor checks
	 * by theme.
	 */
	public LicenseCheckResult checkLicense(String publishId, long currUserId) {
		ILicenceChecker qingLicenseChecker = LicenseCheckerUtil.getLicenseChecker();
		return qingLicenseChecker.checkLicenseForPublish(publishId);
	}
}
