/*
 * Reaches the module's database executor by class and method name through the host, passing the
 * arguments as a JSON array. query adds a trailing null third argument and parses the answer as a
 * JSON array.
 */
package kd.bos.mservice.abi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.host.AbiHost;

/**
 * Rows of the module's database, written and read through the example host as a request would.
 */
public class HostDB {
	private static final String DB = "kd.bos.mservice.abishared.common.db.DBExecutorImpl";

	public static void execute(String sql, Object... params) {
		AbiHost.call(DB, "execute", JSON.toJSONString(new Object[] { sql, params }));
	}

	public static JSONArray query(String sql, Object... params) {
		return JSON.parseArray(AbiHost.call(DB, "query", JSON.toJSONString(new Object[] { sql, params, null })));
	}
}
