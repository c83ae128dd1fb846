// Stand-in for the host's part: starts the module as the platform does, then runs each request given on the command
// line (class, method, JSON: an object for a method of one Map, an array of the arguments in order, or nothing) as the
// engine's dispatcher would, with the user context (also the thread's current one), DB executor, transaction manager,
// schedule engine and the data-source creator of the request's "tag" injected (also into parameters of the first four
// types; a result handler parameter gets the rows as maps; a static method, such as a start hook, runs without an
// instance), and prints the result; a method without result prints its arguments as they stand after the call (null
// for the injected ones); a JSON object goes to a Map overload where there is one. A class is built, as the engine
// builds domains and handlers, through a constructor of injected parameters (the first four types) and of the arguments
// that follow the class name as a JSON array (e.g. Handler["appmenu"]), else through its no-arg one; a number given for
// a CountDownLatch is the latch's count.
// A service that answers with an iterator (the SSE service) has each event printed as it comes.
// In a request's JSON, @last stands for the "data" of the previous response (for example the id that a save returned),
// or for the last event of a streamed one, and @last.<key>.<key> for a value inside it (keys of objects, indexes of
// arrays).
// A chat-skill action is run as the platform's AI-skill runtime runs it: the JSON is the chat turn (pageId, rootPageId,
// sessionId, dialogId, skillId, input, params), the dialog's earlier actions' results join its params, check runs first,
// and invoke runs again while the action answers PROCESSING; each response is printed on its own line.
// A data-source creator that a request returns is read as the engine reads it: its fields and rows are printed.
package kd.bos.host;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;
import com.kingdee.abi.service.IExecutable;

import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class AbiHost {
	private static final Map<String, JSONObject> DIALOG_PARAMS = new HashMap<>();

	private static final List<Type> INJECTED = Arrays.asList(UserContext.class, IDBExecutor.class, ITransactionManagement.class, IScheduleEngine.class);

	public static void main(String[] args) {
		new ABIAppStarter().start();
		Object last = "";
		for (int i = 0; i + 1 < args.length; i += 3) {
			String json = i + 2 < args.length ? resolveLast(args[i + 2], last) : "";
			System.out.println("## " + args[i] + "." + args[i + 1] + " " + json);
			boolean[] streamed = { false };
			String result = call(args[i], args[i + 1], json, event -> {
				streamed[0] = true;
				System.out.println(event);
			});
			if (!streamed[0]) {
				System.out.println(result);
			}
			Object response = JSON.parse(result.substring(result.lastIndexOf('\n') + 1));
			last = streamed[0] ? response : response instanceof JSONObject ? ((JSONObject) response).get("data") : result;
		}
	}

	// @last.<key>.<key> stands for a value inside the previous data, @last for all of it.
	private static String resolveLast(String json, Object last) {
		Matcher matcher = Pattern.compile("@last((\\.[\\w-]+)+)").matcher(json);
		StringBuffer resolved = new StringBuffer();
		while (matcher.find()) {
			Object value = last;
			for (String key : matcher.group(1).substring(1).split("\\.")) {
				value = value instanceof JSONObject ? ((JSONObject) value).get(key)
						: value instanceof JSONArray && key.matches("\\d+") ? ((JSONArray) value).get(Integer.parseInt(key)) : null;
			}
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(String.valueOf(value)));
		}
		return matcher.appendTail(resolved).toString().replace("@last", String.valueOf(last));
	}

	public static String call(String className, String methodName, String json) {
		return call(className, methodName, json, null);
	}

	@SuppressWarnings("unchecked")
	private static String call(String className, String methodName, String json, Consumer<String> events) {
		try {
			JSONArray arguments = json.trim().isEmpty() ? new JSONArray()
					: json.trim().startsWith("[") ? JSON.parseArray(json) : new JSONArray().fluentAdd(JSON.parseObject(json));
			int bracket = className.indexOf('[');
			Class<?> clazz = Class.forName(bracket < 0 ? className : className.substring(0, bracket));
			Method method = findMethod(clazz, methodName, arguments.size(), json.trim().startsWith("{"));
			UserContext userContext = new IntegratedUserContext();
			UserContext.setCurrent(userContext);
			Object target = Modifier.isStatic(method.getModifiers()) ? null
					: newInstance(clazz, bracket < 0 ? new JSONArray() : JSON.parseArray(className.substring(bracket)), userContext);
			if (target instanceof AbstractGPTFormAction) {
				return runAction(target, arguments.getJSONObject(0));
			}
			if (target instanceof IUserContextable) {
				((IUserContextable) target).setUserContext(userContext);
			}
			if (target instanceof IDBAccessable) {
				((IDBAccessable) target).setDBExecutor(DBExecutorImpl.getInstance());
				((IDBAccessable) target).setTx(TransactionManagementImpl.getInstance());
			}
			if (target instanceof IExecutable) {
				String tag = arguments.size() == 1 && arguments.get(0) instanceof JSONObject ? arguments.getJSONObject(0).getString("tag") : null;
				((IExecutable) target).setDataSourceCreator(
						DataSourceCreatorFactory.getDataSourceCreator(userContext, DBExecutorImpl.getInstance(), tag));
			}
			if (target instanceof IScheduleEngineable) {
				((IScheduleEngineable) target).setScheduleEngine(new ScheduleEngine());
			}
			Type[] types = method.getGenericParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = types[i] == CountDownLatch.class ? new CountDownLatch(arguments.getIntValue(i))
						: INJECTED.contains(types[i]) ? injected(types[i], userContext)
						: method.getParameterTypes()[i] == ResultHandler.class ? (ResultHandler<List<Map<String, Object>>>) AbiHost::rows
						: JSON.parseObject(JSON.toJSONString(arguments.get(i)), types[i], Feature.SupportNonPublicField);
			}
			method.setAccessible(true);
			Object result = method.invoke(target, values);
			if (method.getReturnType() == void.class) {
				for (int i = 0; i < types.length; i++) {
					values[i] = INJECTED.contains(types[i]) ? null : values[i];
				}
				return JSON.toJSONString(values, new SerializeConfig(true));
			}
			if (result instanceof AbstractDomain.IDataSourceCreator) {
				result = read((AbstractDomain.IDataSourceCreator) result);
			}
			if (result instanceof Iterator) {
				return stream((Iterator<?>) result, events);
			}
			return result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : JSON.toJSONString(result);
		} catch (InvocationTargetException e) {
			return error(e.getCause());
		} catch (Exception e) {
			return error(e);
		}
	}

	private static String stream(Iterator<?> iterator, Consumer<String> events) {
		StringBuilder all = new StringBuilder();
		while (iterator.hasNext()) {
			String event = String.valueOf(iterator.next());
			if (events != null) {
				events.accept(event);
			}
			all.append(all.length() == 0 ? "" : "\n").append(event);
		}
		return all.toString();
	}

	private static String runAction(Object action, JSONObject turn) throws Exception {
		JSONObject params = DIALOG_PARAMS.computeIfAbsent(turn.getString("dialogId"), k -> new JSONObject());
		if (turn.containsKey("params")) {
			params.putAll(turn.getJSONObject("params"));
		}
		turn.put("params", params);
		Request request = JSON.parseObject(turn.toJSONString(), Request.class, Feature.SupportNonPublicField);
		UserContext.setCurrent(new IntegratedUserContext());
		SerializeConfig fields = new SerializeConfig(true);
		Object refusal = invoke(action, "check", request);
		if (refusal != null) {
			return JSON.toJSONString(refusal, fields);
		}
		StringBuilder out = new StringBuilder();
		JSONObject reply;
		do {
			reply = JSON.parseObject(JSON.toJSONString(invoke(action, "invoke", request), fields));
			params.putAll(reply.getJSONObject("results"));
			out.append(out.length() > 0 ? "\n" : "").append(reply.toJSONString());
		} while ("PROCESSING".equals(reply.getString("status")));
		return out.toString();
	}

	private static Object invoke(Object target, String methodName, Object argument) throws Exception {
		Method method = findMethod(target.getClass(), methodName, 1, false);
		method.setAccessible(true);
		return method.invoke(target, argument);
	}

	private static Object newInstance(Class<?> clazz, JSONArray constructorArguments, UserContext userContext) throws ReflectiveOperationException {
		for (Constructor<?> constructor : clazz.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length > 0 && Arrays.stream(types).filter(type -> !INJECTED.contains(type)).count() == constructorArguments.size()) {
				Object[] values = new Object[types.length];
				for (int i = 0, next = 0; i < types.length; i++) {
					values[i] = INJECTED.contains(types[i]) ? injected(types[i], userContext) : constructorArguments.getObject(next++, types[i]);
				}
				return constructor.newInstance(values);
			}
		}
		return clazz.getDeclaredConstructor().newInstance();
	}

	private static Object injected(Type type, UserContext userContext) {
		return type == UserContext.class ? userContext
				: type == IDBExecutor.class ? DBExecutorImpl.getInstance()
				: type == ITransactionManagement.class ? TransactionManagementImpl.getInstance() : new ScheduleEngine();
	}

	private static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		while (rs.next()) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
			}
			rows.add(row);
		}
		return rows;
	}

	private static Method findMethod(Class<?> clazz, String methodName, int parameterCount, boolean mapArgument) throws NoSuchMethodException {
		for (boolean mapOnly : new boolean[] { mapArgument, false }) {
			for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount && !method.isBridge()
							&& (!mapOnly || Map.class.isAssignableFrom(method.getParameterTypes()[0]))) {
						return method;
					}
				}
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with " + parameterCount + " arguments");
	}

	private static Map<String, Object> read(AbstractDomain.IDataSourceCreator creator) throws Exception {
		IDataSourceVisitor visitor = creator.createDataSourceVisitor();
		IDataIterator iterator = visitor.iterator();
		iterator.init(null, null, null);
		List<Object> rows = new ArrayList<>();
		while (iterator.hasNextRow()) {
			rows.add(iterator.nextRow().values());
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("fields", visitor.getMetaInfo().getFieldNames());
		data.put("rows", rows);
		return data;
	}

	private static String error(Throwable e) {
		return new String(ResponseUtil.output(e), StandardCharsets.UTF_8);
	}
}
