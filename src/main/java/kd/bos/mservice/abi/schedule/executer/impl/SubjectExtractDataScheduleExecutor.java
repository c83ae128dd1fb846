/*
 * Runs a scheduled data extraction for one subject and then regenerates that subject's mobile
 * thumbnails. regist maps the job type "extractThemeData" to this executor class and to a creator
 * that turns a raw parameter map into a ThemeExtractJobParam. The scheduler then calls execute
 * with a SchedulePO whose source id is the subject id. execute guards each subject-and-user pair
 * with a non-blocking lock and builds a prepare-data context tagged with a fresh UUID. It runs the
 * extraction on the calling thread and reuses that tag to get the data source for thumbnail
 * generation.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.datasource.spec.mult.MultiDataThreadLocalUtil;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.exception.SubjectNotFoundPrepareDataException;
import com.kingdee.abi.preparedata.preparedatacontext.SubjectPrepareDataContext;
import com.kingdee.abi.preparedata.task.DataExtractTask;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.publish.lapp.domain.LappContextDomain;
import kd.bos.mservice.abi.publish.thumbnail.ThumbnailDomainForExcuteDomain;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.JobParamFactory;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;
import kd.bos.mservice.abishared.common.schedule.model.ThemeExtractJobParam;

public class SubjectExtractDataScheduleExecutor extends AbstractABIScheduleExecutor {
	/**
	 * Prefix of the lock key. execute appends the subject id, a dot and the current user id, so
	 * runs of the same subject by different users do not block each other.
	 */
	public static final String SUBJECT_EXTRACT_DATA_SCHEDULE = "subject.extract.data.schedule.lock.";

	private LappContextDomain lappContextDomain;

	public static void regist() {
		ScheduleExecuterFactory.register("extractThemeData",
				SubjectExtractDataScheduleExecutor.class);
		JobParamFactory.register("extractThemeData", new ExtractThemeDataJobParamCreator());
	}
	
	/**
	 * Created on first use from the inherited user context, executor, transaction and engine, then
	 * reused by later calls on the same instance.
	 */
	private LappContextDomain getLappContextDomain() {
		if (lappContextDomain == null) {
			lappContextDomain = new LappContextDomain(userContext, dbExecutor, tx, scheduleEngine);
		}
		return lappContextDomain;
	}

	/**
	 * Returns SCHEDULE_ALREADY_EXECUTING when another run holds the lock. Otherwise it returns
	 * SUCCESS, including when the subject is gone and its job is deleted. Any other failure leaves
	 * as PrepareDataException.
	 */
	public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> context)
			throws AbstractException, SQLException {
		String subjectId = schedulePO.getSourceID();
		// Resolved before the try block, so a failure loading the Lapp context propagates
		// unwrapped and does not reach the finally cleanup.
		LappUserContext lappCtx = this.getLappContextDomain().getLappContext();
		ILock subejctScheduleLock = null;
		try {
			// Sets a thread-local flag. The finally block removes it so the setting does not stay
			// on this thread after the job.
			MultiDataThreadLocalUtil.setAsyncJoin(false);
			// 加锁
			subejctScheduleLock = LockFactory
					.createLock(SUBJECT_EXTRACT_DATA_SCHEDULE + subjectId + "." + RequestContext.get().getCurrUserId());
			// tryLock does not wait, so a concurrent run for the same key returns at once instead
			// of queuing.
			boolean isLock = subejctScheduleLock.tryLock();
			if (!isLock) {
				// Held by another run, so not this run's to release.
				subejctScheduleLock = null;
				return ExecuteStateEnum.SCHEDULE_ALREADY_EXECUTING;
			} else {
				// A fresh tag per run. The same tag is later passed to DataSourceCreatorFactory,
				// so the thumbnail step is bound to the tag of this extraction.
				String tag = UUID.randomUUID().toString();
				SubjectPrepareDataContext subjectPrepareDataContext = new SubjectPrepareDataContext();
				subjectPrepareDataContext.setUserContext(userContext);
				subjectPrepareDataContext.setDBExecutor(dbExecutor);
				subjectPrepareDataContext.setTx(tx);
				subjectPrepareDataContext.setTag(tag);
				subjectPrepareDataContext.setTimeStamp(System.currentTimeMillis());
				subjectPrepareDataContext.setFromType(FromType.subject);
				subjectPrepareDataContext.setDealProgresss(false);
				subjectPrepareDataContext.setStartBySchedule(true);
				subjectPrepareDataContext.setThemeId(subjectId);
				subjectPrepareDataContext.setSaveMode(true);

				DataExtractTask dataExtractTask = new DataExtractTask(subjectPrepareDataContext);
				// Called directly rather than submitted, so extraction completes on this thread
				// before thumbnail generation starts.
				dataExtractTask.call();

				// 抽数之后
				AbstractDomain.IDataSourceCreator dataSourceCreator = DataSourceCreatorFactory
						.getDataSourceCreator(userContext, tag);
				ThumbnailDomainForExcuteDomain thumbnailDomainForExcuteDomain = new ThumbnailDomainForExcuteDomain(
						userContext, tx, dbExecutor, scheduleEngine);
				thumbnailDomainForExcuteDomain.batchGenerateAndUpdateMobileImage(dataSourceCreator, subjectId, lappCtx);
			}
		} catch (SubjectNotFoundPrepareDataException e) {
			// A missing subject removes this schedule by its primary key, and the method then
			// falls through to SUCCESS.
			deleteJob(schedulePO.getPkId());
		} catch (PrepareDataException e) {
			// Rethrown as is so the broader catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new PrepareDataException(e);
		} finally {
			MultiDataThreadLocalUtil.remove();
			// Null when tryLock failed, so only the run that acquired the lock releases it.
			if (subejctScheduleLock != null) {
				subejctScheduleLock.unlock();
			}
		}
		return ExecuteStateEnum.SUCCESS;
	}

	/**
	 * JobType, pkId, name and themeId are read with toString, so any of them absent from the map
	 * throws NullPointerException. userId and spaceId are copied into the schedule params as
	 * given.
	 */
	static class ExtractThemeDataJobParamCreator implements JobParamFactory.IJobParamCreator {

		@Override
		public AbstractJobParam createJobParam(Map<String, Object> params) {
			String jobType = params.get("JobType").toString();
			ThemeExtractJobParam jobParam = new ThemeExtractJobParam();
			jobParam.setPkId(params.get("pkId").toString());
			jobParam.setSourceName(params.get("name").toString());
			jobParam.setSourceId(params.get("themeId").toString());
			jobParam.setMethodName(jobType);
			Map<String, Object> scheduleParams = jobParam.getScheduleParams();
			scheduleParams.put("creatorId", params.get("userId"));
			scheduleParams.put("spaceId", params.get("spaceId"));
			return jobParam;
		}
	}

	@Override
	public List<String> getNotifyUserIds(SchedulePO schedulePO, Map<String, Object> context) {
		// A non-empty creatorId in the run context makes the creator the only notified user;
		// otherwise the base class chooses.
		String creatorId = (String) context.get("creatorId");
		if (StringUtils.isNotEmpty(creatorId)) {
			return Collections.singletonList(creatorId);
		} else {
			return super.getNotifyUserIds(schedulePO, context);
		}
	}

	/**
	 * Delegates to the shared licence checker's theme check for the given id.
	 */
	public LicenseCheckResult checkLicense(String themeID, long currUserId) {
		ILicenceChecker qingLicenseChecker = LicenseCheckerUtil.getLicenseChecker();
		LicenseCheckResult result = qingLicenseChecker.checkLicenseForTheme(themeID);
		return result;
	}
}
