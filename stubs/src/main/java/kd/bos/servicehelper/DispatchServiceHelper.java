// Stand-in for the platform's calls to the services of other apps: each service is a stand-in class of the same name in
// kd.bos.servicehelper.dispatch whose static method of that name is run with the arguments; a service of the module
// itself (the AI call-back QingService) is its class, called on a new instance.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;

public class DispatchServiceHelper {
	private static final Map<String, String> MODULE_SERVICES = Collections.singletonMap("QingService",
			"kd.bos.mservice.abi.aianalysis.QingService");

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) {
		return invokeBizService("bos", appId, serviceName, methodName, paras);
	}

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
		try {
			Class<?> service = Class.forName(MODULE_SERVICES.getOrDefault(serviceName, "kd.bos.servicehelper.dispatch." + serviceName));
			for (Method method : service.getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
					return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : service.getDeclaredConstructor().newInstance(), paras);
				}
			}
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		throw new IllegalArgumentException("no service " + cloudId + "." + appId + "." + serviceName + "." + methodName);
	}
}
