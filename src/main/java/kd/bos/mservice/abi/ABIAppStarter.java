/*
 * Runs the shared ABI initialization when the framework starts the application.
 */
package kd.bos.mservice.abi;

import com.kingdee.abi.common.init.InitializeHelper;

import kd.bos.framework.lifecycle.appstart.AppStarter;

public class ABIAppStarter implements AppStarter {
	@Override
	public void start() {
		InitializeHelper.initializeOnStart();
	}
}
