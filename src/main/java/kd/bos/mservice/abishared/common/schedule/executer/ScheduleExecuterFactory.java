/*
 * Keeps a registry of executor classes keyed by job type, and builds a new instance for each run.
 */
package kd.bos.mservice.abishared.common.schedule.executer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按作业类型登记调度作业的执行类，每次执行新建一个执行器
 */
public class ScheduleExecuterFactory {
	/**
	 * Concurrent map; registering a type again replaces the earlier class.
	 */
	private static final Map<String, Class<? extends AbstractScheduleExecutor>> EXECUTERS = new ConcurrentHashMap<>();

	public static void register(String jobType, Class<? extends AbstractScheduleExecutor> executerClass) {
		EXECUTERS.put(jobType, executerClass);
	}

	public static AbstractScheduleExecutor newExecuter(String jobType) throws ReflectiveOperationException {
		Class<? extends AbstractScheduleExecutor> executerClass = EXECUTERS.get(jobType);
		if (executerClass == null) {
			throw new IllegalArgumentException("no executer for job type: " + jobType);
		}
		// Needs an accessible no-argument constructor; otherwise a ReflectiveOperationException is
		// thrown.
		return executerClass.getDeclaredConstructor().newInstance();
	}
}
