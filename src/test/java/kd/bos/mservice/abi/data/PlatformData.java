package kd.bos.mservice.abi.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

/**
 * The platform's metadata and rows of the tests (platform-data.sql, loaded once), and requests to the subject-modelling
 * service, whose parameters are texts: a JSON value is passed as its JSON text.
 */
public final class PlatformData {
	public static final String ERP = "{\"type\":\"ERPCloudEntity\",\"name\":\"erp\"}";

	private static boolean loaded;

	private PlatformData() {
	}

	public static synchronized void load() {
		new ABIAppStarter().start();
		if (!loaded) {
			DB.update(DBRoute.meta, "RUNSCRIPT FROM 'classpath:/platform-data.sql'", null);
			loaded = true;
		}
	}

	/**
	 * The associate name of an entity of app a1 (cloud c1).
	 */
	public static String associateName(String entityNumber) {
		return new JSONObject(true).fluentPut("entityPath", "c1\u0001a1\u0001" + entityNumber).fluentPut("entryEntityName", entityNumber).toJSONString();
	}

	public static JSONObject call(String method, Object... keyValues) {
		JSONObject params = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			params.put((String) keyValues[i], value instanceof String ? value : JSON.toJSONString(value));
		}
		return JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.subject.SubjectModelingService", method, params.toJSONString()));
	}
}
