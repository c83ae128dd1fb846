// Stand-in for the host's part: starts the module as the platform does, then runs each request given on the command
// line (class, method, JSON: an object for a method of one Map, an array of the arguments in order, or nothing) as the
// engine's dispatcher would, with the user context, DB executor and transaction manager injected (a static method,
// such as a start hook, runs without an instance), and prints the result.
// In a request's JSON, @last stands for the "data" of the previous response (for example the id that a save returned),
// @last.<key> for one field of it.
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.response.ResponseUtil;

import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class AbiHost {
	public static void main(String[] args) {
		new ABIAppStarter().start();
		Object last = "";
		for (int i = 0; i + 1 < args.length; i += 3) {
			String json = i + 2 < args.length ? resolveLast(args[i + 2], last) : "";
			System.out.println("## " + args[i] + "." + args[i + 1] + " " + json);
			String result = call(args[i], args[i + 1], json);
			System.out.println(result);
			Object response = JSON.parse(result);
			last = response instanceof JSONObject ? ((JSONObject) response).get("data") : result;
		}
	}

	// @last.<key> stands for one field of the previous data, @last for all of it.
	private static String resolveLast(String json, Object last) {
		Matcher matcher = Pattern.compile("@last\\.([\\w-]+)").matcher(json);
		StringBuffer resolved = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(String.valueOf(((JSONObject) last).get(matcher.group(1)))));
		}
		return matcher.appendTail(resolved).toString().replace("@last", String.valueOf(last));
	}

	public static String call(String className, String methodName, String json) {
		try {
			JSONArray arguments = json.trim().isEmpty() ? new JSONArray()
					: json.trim().startsWith("[") ? JSON.parseArray(json) : new JSONArray().fluentAdd(JSON.parseObject(json));
			Class<?> clazz = Class.forName(className);
			Method method = findMethod(clazz, methodName, arguments.size());
			Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
			if (target instanceof IUserContextable) {
				((IUserContextable) target).setUserContext(new IntegratedUserContext());
			}
			if (target instanceof IDBAccessable) {
				((IDBAccessable) target).setDBExecutor(DBExecutorImpl.getInstance());
				((IDBAccessable) target).setTx(TransactionManagementImpl.getInstance());
			}
			Type[] types = method.getGenericParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = arguments.getObject(i, types[i]);
			}
			method.setAccessible(true);
			Object result = method.invoke(target, values);
			return result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : JSON.toJSONString(result);
		} catch (InvocationTargetException e) {
			return error(e.getCause());
		} catch (Exception e) {
			return error(e);
		}
	}

	private static Method findMethod(Class<?> clazz, String methodName, int parameterCount) throws NoSuchMethodException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount && !method.isBridge()) {
					return method;
				}
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with " + parameterCount + " arguments");
	}

	private static String error(Throwable e) {
		return new String(ResponseUtil.output(e), StandardCharsets.UTF_8);
	}
}
