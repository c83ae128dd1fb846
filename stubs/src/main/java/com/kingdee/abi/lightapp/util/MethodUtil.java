// Stand-in for the private light-app server's method lookup: the public method of that name, null if none.
package com.kingdee.abi.lightapp.util;

import java.lang.reflect.Method;

public class MethodUtil {
	public static Method reflectGetMethod(Class<?> clazz, String methodName) {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		return null;
	}
}
