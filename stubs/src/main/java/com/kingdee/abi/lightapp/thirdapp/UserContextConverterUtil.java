// Stand-in for the private light-app server's user-id conversion: the converter that the module installs.
package com.kingdee.abi.lightapp.thirdapp;

public class UserContextConverterUtil {
	private static IUserContextConverter impl;

	public static void setImpl(IUserContextConverter converter) {
		impl = converter;
	}

	public static IUserContextConverter getImpl() {
		return impl;
	}
}
