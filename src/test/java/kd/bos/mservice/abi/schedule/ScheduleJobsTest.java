/*
 * Creates one job of each registered type through ScheduleEngine, runs it and checks that each
 * stops at the licence check with state NO_LICENSE. It also checks which users each job notifies,
 * that an unknown job type is refused, and how PushScheduleExecutor maps a failure to an
 * ExecuteStateEnum by error code and cause chain. The app is started again before every test.
 */
package kd.bos.mservice.abi.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceNoSpaceException;
import com.kingdee.abi.filesystem.exception.QingFileStorageLimitException;
import com.kingdee.abi.publish.target.email.exception.EmailWarningRuleUnMatchedException;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.schedule.executer.impl.PushScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;

class ScheduleJobsTest {
	private static final String ENGINE = "kd.bos.mservice.abishared.common.schedule.ScheduleEngine";

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	/**
	 * createJob returns the job id as a JSON string, which must equal the id field the job type
	 * uses. runJob is then called with that id and false, and its reply is parsed for state and
	 * notification fields.
	 */
	private static JSONObject createAndRun(String jobParams, String jobId) {
		assertEquals("\"" + jobId + "\"", AbiHost.call(ENGINE, "createJob", jobParams));
		return JSON.parseObject(AbiHost.call(ENGINE, "runJob", "[\"" + jobId + "\", false]"));
	}

	@Test
	void eachRegisteredJobTypeRunsUpToTheLicenceRefusal() {
		// The email job reports licence code 1 and notifies the current user, 100001.
		JSONObject email = createAndRun("{\"JobType\":\"emailPublishExecute\",\"pkId\":\"sj-mail\",\"sourceId\":\"c1\",\"sourceName\":\"Mail\","
				+ "\"publishedRuntimeUrl\":\"http://localhost/p\"}", "sj-mail");
		assertEquals("NO_LICENSE", email.getString("state"));
		assertEquals(1, email.getIntValue("licenseCode"));
		assertEquals("[\"100001\"]", email.getString("notifyUserIds"));
		assertEquals("NO_LICENSE", createAndRun("{\"JobType\":\"pushExecute\",\"pkId\":\"sj-push\",\"sourceId\":\"p1\",\"sourceName\":\"Push\"}", "sj-push")
				.getString("state"));
		// The thumbnail job takes its id from analysisId rather than pkId.
		assertEquals("NO_LICENSE", createAndRun("{\"JobType\":\"updateLappThumbnail\",\"analysisId\":\"sj-an\",\"publishId\":\"p\",\"publishName\":\"P\"}",
				"sj-an").getString("state"));
		// The theme job notifies the userId given in its parameters (100007) rather than the
		// current user.
		JSONObject theme = createAndRun("{\"JobType\":\"extractThemeData\",\"pkId\":\"sj-theme\",\"name\":\"T\",\"themeId\":\"t1\",\"userId\":\"100007\"}",
				"sj-theme");
		assertEquals("[\"100007\"]", theme.getString("notifyUserIds"));
	}

	@Test
	void unknownJobTypeIsRefused() {
		JSONObject response = JSON.parseObject(AbiHost.call(ENGINE, "createJob", "{\"JobType\":\"nothing\",\"pkId\":\"x\"}"));
		assertEquals(false, response.getBoolean("success"));
	}

	@Test
	void failuresAreClassifiedByTheirCause() {
		PushScheduleExecutor executor = new PushScheduleExecutor();
		assertEquals(ExecuteStateEnum.NOFILESTORAGE, executor.handleException(new Exception(new DataSourcePersistenceNoSpaceException("full"))));
		assertEquals(ExecuteStateEnum.NOFILESTORAGE,
				executor.handleException(new Exception(new RuntimeException(new QingFileStorageLimitException("limit")))));
		assertEquals(ExecuteStateEnum.WARNINGRULE_UNMATCHED,
				executor.handleException(new AbstractScheduleExecuteException(3006003, new EmailWarningRuleUnMatchedException())));
		assertEquals(ExecuteStateEnum.PUSH_PART_ERROR, executor.handleException(new AbstractScheduleExecuteException(4300114, new Exception("part"))));
		assertEquals(ExecuteStateEnum.EXCEPTION, executor.handleException(new AbstractScheduleExecuteException(new Exception("other"))));
		assertEquals(ExecuteStateEnum.EXCEPTION, executor.handleException(new Exception(new Exception(new Exception(new QingFileStorageLimitException("deep"))))));
	}
}
