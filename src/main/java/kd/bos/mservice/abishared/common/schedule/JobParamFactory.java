/*
 * Keeps a registry of job parameter builders keyed by job type. createJobParam picks one by the
 * "JobType" entry of the request map.
 */
package kd.bos.mservice.abishared.common.schedule;

import com.kingdee.abi.schedule.model.AbstractJobParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按作业类型登记作业参数的构造器，由请求参数中的JobType选用
 */
public class JobParamFactory {
	/**
	 * Concurrent, so registration and lookup may happen on different threads; registering a type
	 * again replaces the earlier creator.
	 */
	private static final Map<String, IJobParamCreator> CREATORS = new ConcurrentHashMap<>();

	public static void register(String jobType, IJobParamCreator creator) {
		CREATORS.put(jobType, creator);
	}

	public static AbstractJobParam createJobParam(Map<String, Object> params) {
		Object jobType = params.get("JobType");
		// toString lets a non-string JobType match a key with the same text.
		IJobParamCreator creator = jobType == null ? null : CREATORS.get(jobType.toString());
		if (creator == null) {
			// Thrown both when JobType is absent and when no creator is registered for it.
			throw new IllegalArgumentException("unknown job type: " + jobType);
		}
		return creator.createJobParam(params);
	}

	public interface IJobParamCreator {
		AbstractJobParam createJobParam(Map<String, Object> params);
	}
}
