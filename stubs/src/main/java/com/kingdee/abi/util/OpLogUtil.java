// Stand-in for the engine's operation log: each entry is written to the log "oplog".
package com.kingdee.abi.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.kingdee.abi.oplog.model.OpLogBO;

public class OpLogUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger("oplog");

	public static void addLog(OpLogBO opLog) {
		LOGGER.info("{} {}", opLog.getActionType(), opLog.getDescription());
	}
}
