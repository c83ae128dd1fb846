/*
 * Tests email publishing: an immediate push through EmailManageService and scheduled runs through
 * EmailPublishScheduleExecutor. config inserts a sender row and an email configuration that share
 * one id. Sent mails are read back from EmailSenderFactory.getSentEmails, and every attempt is
 * checked in the send-log table, with sendLog returning the newest row for a configuration. The
 * tests cover a successful send, a refused repeated request, a warning rule that blocks sending,
 * failures caused by the sender or the receivers, an empty run, and a job whose configuration no
 * longer exists.
 */
package kd.bos.mservice.abi.publish.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.push.email.model.SendEmailBO;
import com.kingdee.abi.push.email.sender.EmailSenderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class EmailPushTest {
	private static final String SERVICE = "kd.bos.mservice.abi.publish.email.EmailManageService";

	private static final String EXECUTOR = "kd.bos.mservice.abi.schedule.executer.impl.EmailPublishScheduleExecutor";

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	private static void config(String id, String smtpHost, String receivers, String warningRule) {
		// The sender row uses the configuration's id, and FSENDERID links the two; smtpHost and
		// receivers are the inputs the failure test varies.
		HostDB.execute("INSERT INTO T_ABI_EMAIL_SENDER (FID, FSENDTYPE, FSMTPHOST, FPORT, FISSSL, FACCOUNT, FPWD) VALUES (?, ?, ?, ?, ?, ?, ?)", id, 0, smtpHost, 25, false, "bi@corp.local", "pw");
		// The name Sales becomes the mail subject. A non-null warningRule names a rule that is
		// looked up in T_ABI_PUSH_SCHEMA under the same id.
		HostDB.execute("INSERT INTO T_ABI_PUB_EMAIL_CONF (FID, FNAME, FNAMERULE, FSERIALNUM, FSENDERID, FRECEIVERS, FCONTENT, FWARNINGRULENAME,"
				+ " FSOURCETYPE, FSPACEID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, "Sales", null, 1, id, receivers, "see", warningRule, "subject", "space1");
	}

	private static JSONObject runScheduled(String configId) {
		// execute takes an array of two objects: the job, whose sourceID names the configuration,
		// and the run parameters carrying publishedRuntimeUrl.
		return JSON.parseObject(AbiHost.call(EXECUTOR, "execute", "[{\"pkId\":\"job-" + configId + "\",\"sourceID\":\"" + configId
				+ "\"},{\"publishedRuntimeUrl\":\"http://host/p\"}]"));
	}

	private static JSONObject sendLog(String configId) {
		// Ordered by send time descending, so element 0 is the latest attempt for that
		// configuration.
		return HostDB.query("SELECT * FROM T_ABI_PUB_EMAIL_SEND_LOG WHERE FCONFIGID = ? ORDER BY FSENDTIME DESC", configId).getJSONObject(0);
	}

	@Test
	void pushNowSendsTheMailWithItsRuntimeLinkOnce() {
		config("ec-1", "smtp.local", "a@corp.local;b@corp.local", null);
		// The timestamp comes from the server because doPush only accepts a timestamp it handed
		// out.
		String timeStamp = JSON.parseObject(AbiHost.call(SERVICE, "getServerTimeStampForDoPush", "{}")).getString("data");
		String request = "{\"configId\":\"ec-1\",\"timeStamp\":\"" + timeStamp
				+ "\",\"publishedRuntimeUrl\":\"http%3A%2F%2Fhost%2Fp%3Fid%3D(publishId)%26acct%3D(accountId)\"}";
		assertEquals(true, JSON.parseObject(AbiHost.call(SERVICE, "doPush", request)).getBoolean("success"));
		List<SendEmailBO> sent = EmailSenderFactory.getSentEmails();
		SendEmailBO mail = sent.get(sent.size() - 1);
		JSONObject log = sendLog("ec-1");
		assertEquals("Sales", mail.getSubject());
		assertEquals("a@corp.local;b@corp.local", mail.getReceivers());
		assertEquals("http://host/p?id=" + log.getString("FPUBLISHID") + "&acct=abi_account&timedPush=true", mail.getRuntimeUrl());
		assertEquals(1, log.getIntValue("FSTATUS"));
		assertEquals(true, log.getBoolean("FISTEST"));
		// Sending the same request again with the used timestamp is refused with this message, so
		// each timestamp allows only one push.
		assertEquals("java.lang.Exception: unauthorized request!", JSON.parseObject(AbiHost.call(SERVICE, "doPush", request)).getString("errorMsg"));
	}

	@Test
	void scheduledRunSendsOnlyWhenTheWarningRuleMatches() {
		config("ec-2", "smtp.local", "a@corp.local", "low");
		HostDB.execute("INSERT INTO T_ABI_PUSH_SCHEMA VALUES (?, ?)", "ec-2",
				"{\"pages\":[{\"model\":{\"warningRules\":{\"low\":{\"value\":9,\"operator\":\"<\",\"threshold\":5}}}}]}");
		// A blocked send gives errorCode 3006003 and a log row with status 4 and an empty publish
		// id. It also writes an exception-log entry of type EMAIL_TIMING_PUSH keyed by the
		// send-log id.
		assertEquals(3006003, runScheduled("ec-2").getIntValue("errorCode"));
		JSONObject log = sendLog("ec-2");
		assertEquals(4, log.getIntValue("FSTATUS"));
		assertEquals("", log.getString("FPUBLISHID"));
		assertEquals("EMAIL_TIMING_PUSH", HostDB.query("SELECT FBIZTYPE FROM T_ABI_EXCEPTION_LOG WHERE FBIZID = ?", log.getString("FID"))
				.getJSONObject(0).getString("FBIZTYPE"));
		// Replacing 9 with 1 makes 1 < 5 true, so the next run, which has no pkId, succeeds.
		HostDB.execute("UPDATE T_ABI_PUSH_SCHEMA SET FCONTENT = REPLACE(FCONTENT, '9', '1') WHERE FID = ?", "ec-2");
		assertEquals("\"SUCCESS\"", AbiHost.call(EXECUTOR, "execute", "[{\"sourceID\":\"ec-2\"},{\"publishedRuntimeUrl\":\"http://host/p\"}]"));
	}

	@Test
	void failedSendsAreLoggedByTheirCause() {
		// An empty SMTP host fails with 3006002 and logs status 0.
		config("ec-3", "", "a@corp.local", null);
		assertEquals(3006002, runScheduled("ec-3").getIntValue("errorCode"));
		assertEquals(0, sendLog("ec-3").getIntValue("FSTATUS"));
		// A receiver of "nobody" fails differently, with 1902 and status 2.
		config("ec-4", "smtp.local", "nobody", null);
		assertEquals(1902, runScheduled("ec-4").getIntValue("errorCode"));
		assertEquals(2, sendLog("ec-4").getIntValue("FSTATUS"));
	}

	@Test
	void runEmptyOnlyLogsAndAGoneConfigurationDeletesItsJob() {
		config("ec-5", "smtp.local", "a@corp.local", null);
		String engine = "kd.bos.mservice.abishared.common.schedule.ScheduleEngine";
		AbiHost.call(engine, "createJob", "{\"JobType\":\"emailPublishExecute\",\"pkId\":\"ej-5\",\"sourceId\":\"ec-5\",\"sourceName\":\"Sales\","
				+ "\"publishedRuntimeUrl\":\"http://host/p\"}");
		// Running the job with the flag true ends in RUN_EMPTY, and the only effect checked is a
		// send log with status 3.
		assertEquals("RUN_EMPTY", JSON.parseObject(AbiHost.call(engine, "runJob", "[\"ej-5\", true]")).getString("state"));
		assertEquals(3, sendLog("ec-5").getIntValue("FSTATUS"));
		AbiHost.call(engine, "createJob", "{\"JobType\":\"emailPublishExecute\",\"pkId\":\"ej-6\",\"sourceId\":\"gone\",\"sourceName\":\"Gone\","
				+ "\"publishedRuntimeUrl\":\"http://host/p\"}");
		// No configuration has the id "gone". execute still answers SUCCESS and removes job ej-6
		// from the schedule table.
		assertEquals("\"SUCCESS\"", AbiHost.call(EXECUTOR, "execute", "[{\"pkId\":\"ej-6\",\"sourceID\":\"gone\"},{}]"));
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_SCHEDULE WHERE FID = ?", "ej-6").size());
	}
}
