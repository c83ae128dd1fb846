/*
 * Runs the subject data-extraction and light-app thumbnail executors directly through
 * AbiHost.call, each with a [params, {}] argument pair. Seeded analyses start with the thumbnail
 * "old.png", so a refreshed row is seen as a changed value. The tests check which analyses get
 * refreshed, that a job for a missing subject is deleted, that a subject lock held elsewhere is
 * reported and left alone, and the error code for an unknown analysis.
 */
package kd.bos.mservice.abi.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class ThemeAndThumbnailJobsTest {
	private static final String THEME_EXECUTOR = "kd.bos.mservice.abi.schedule.executer.impl.SubjectExtractDataScheduleExecutor";

	private static final String THUMBNAIL_EXECUTOR = "kd.bos.mservice.abi.schedule.executer.impl.UpdateLappThumbnailScheduleExecutor";

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	/**
	 * Every analysis starts with thumbnail "old.png"; an executor that refreshes it leaves a
	 * different value behind.
	 */
	private static void analysis(String id, String publishId, String tagId) {
		HostDB.execute("INSERT INTO T_ABI_LAPP_ANALYSIS (FID, FPUBLISHID, FTAGID, FTHUMBNAIL) VALUES (?, ?, ?, ?)", id, publishId, tagId, "old.png");
	}

	private static String thumbnail(String analysisId) {
		return HostDB.query("SELECT FTHUMBNAIL FROM T_ABI_LAPP_ANALYSIS WHERE FID = ?", analysisId).getJSONObject(0).getString("FTHUMBNAIL");
	}

	@Test
	void extractionRefreshesTheThumbnailsOfTheSubjectsAnalyses() {
		// Two analyses are tagged with subject tt-1 and one with another tag, so only the first
		// two should change.
		HostDB.execute("INSERT INTO T_ABI_THEME (FID, FNAME, FTYPE) VALUES (?, ?, ?)", "tt-1", "Sales", "0");
		analysis("tt-an1", "tt-p1", "tt-1");
		analysis("tt-an2", "tt-p2", "tt-1");
		analysis("tt-an3", "tt-p3", "tt-other");
		assertEquals("\"SUCCESS\"", AbiHost.call(THEME_EXECUTOR, "execute", "[{\"pkId\":\"tt-job\",\"sourceID\":\"tt-1\"},{}]"));
		assertNotEquals("old.png", thumbnail("tt-an1"));
		assertNotEquals("old.png", thumbnail("tt-an2"));
		assertEquals("old.png", thumbnail("tt-an3"));
	}

	@Test
	void goneSubjectDeletesItsJob() {
		// A job for a subject that does not exist; running it still returns SUCCESS and removes
		// the job's schedule row.
		AbiHost.call("kd.bos.mservice.abishared.common.schedule.ScheduleEngine", "createJob",
				"{\"JobType\":\"extractThemeData\",\"pkId\":\"tt-gone\",\"name\":\"Gone\",\"themeId\":\"tt-none\"}");
		assertEquals("\"SUCCESS\"", AbiHost.call(THEME_EXECUTOR, "execute", "[{\"pkId\":\"tt-gone\",\"sourceID\":\"tt-none\"},{}]"));
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_SCHEDULE WHERE FID = ?", "tt-gone").size());
	}

	@Test
	void runOfALockedSubjectLeavesTheLockToItsHolder() throws Exception {
		// The lock key is the subject id followed by the user id 100001. It is taken on a separate
		// thread so that the executor, running on this thread, finds it held by someone else.
		ILock lock = LockFactory.createLock("subject.extract.data.schedule.lock.tt-2.100001");
		ExecutorService holder = Executors.newSingleThreadExecutor();
		try {
			assertEquals(true, holder.submit(() -> lock.tryLock()).get());
			assertEquals("\"SCHEDULE_ALREADY_EXECUTING\"", AbiHost.call(THEME_EXECUTOR, "execute", "[{\"pkId\":\"tt-job2\",\"sourceID\":\"tt-2\"},{}]"));
			// The lock is still held after the run, so the executor left it to its holder rather
			// than releasing it.
			assertEquals(false, LockFactory.createLock("subject.extract.data.schedule.lock.tt-2.100001").tryLock());
		} finally {
			// Unlock is submitted to the same single thread that took the lock.
			holder.submit(lock::unlock).get();
			holder.shutdown();
		}
	}

	@Test
	void thumbnailJobRefreshesOneAnalysis() {
		// Both analyses belong to publish tt-p4; the job id names one analysis, so only tt-an4
		// changes.
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTAGID) VALUES (?, ?, ?)", "tt-p4", "Sales", "tt-4");
		analysis("tt-an4", "tt-p4", "tt-4");
		analysis("tt-an5", "tt-p4", "tt-4");
		assertEquals("\"SUCCESS\"", AbiHost.call(THUMBNAIL_EXECUTOR, "execute", "[{\"pkId\":\"tt-an4\"},{}]"));
		assertNotEquals("old.png", thumbnail("tt-an4"));
		assertEquals("old.png", thumbnail("tt-an5"));
		// An analysis id with no row gives error code 4300100 instead of SUCCESS.
		assertEquals(4300100, JSON.parseObject(AbiHost.call(THUMBNAIL_EXECUTOR, "execute", "[{\"pkId\":\"tt-none\"},{}]")).getIntValue("errorCode"));
	}
}
