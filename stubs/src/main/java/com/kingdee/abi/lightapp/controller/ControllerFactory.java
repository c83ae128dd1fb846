// Stand-in for the private light-app server's controllers: a controller class per path prefix, kept in a map; a new
// controller for each request, null for an unknown prefix.
package com.kingdee.abi.lightapp.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerFactory {
	private static final Map<String, Class<? extends AbstractController>> CONTROLLERS = new ConcurrentHashMap<>();

	public static void regist(String pathPrefix, Class<? extends AbstractController> controllerClass) {
		CONTROLLERS.put(pathPrefix, controllerClass);
	}

	public static AbstractController getController(String pathPrefix) {
		Class<? extends AbstractController> controllerClass = CONTROLLERS.get(pathPrefix);
		if (controllerClass == null) {
			return null;
		}
		try {
			return controllerClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
