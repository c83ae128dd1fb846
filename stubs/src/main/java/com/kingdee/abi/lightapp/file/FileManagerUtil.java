// Stand-in for the private light-app server's file access: the file manager that the module installs.
package com.kingdee.abi.lightapp.file;

public class FileManagerUtil {
	private static IFileManager impl;

	public static void setImpl(IFileManager fileManager) {
		impl = fileManager;
	}

	public static IFileManager getImpl() {
		return impl;
	}
}
