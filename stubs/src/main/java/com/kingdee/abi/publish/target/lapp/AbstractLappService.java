// Stand-in for the engine's light-app publish service base: the injected context and the light-app domains; the
// engine's dispatcher calls the request methods.
package com.kingdee.abi.publish.target.lapp;

import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.publish.dao.PublishInfoDao;

public abstract class AbstractLappService extends AbstractInjectedService {
	protected LappDomain getPublishManageDomain() {
		return new LappDomain(userContext, tx, dbExecutor, scheduleEngine);
	}

	protected LappSyncDomain getLappSyncDomain() {
		return new LappSyncDomain(userContext, tx, dbExecutor);
	}

	protected PublishInfoDao getPublishInfoDao() {
		return new PublishInfoDao(dbExecutor);
	}

	public abstract byte[] getLappContext(Map<String, String> params);

	public abstract byte[] getLappContextsByIds(Map<String, String> params);

	public abstract byte[] getAllLappContextsByUserIds(Map<String, String> params);

	public abstract byte[] getLappContextToken(Map<String, String> params);

	public abstract byte[] getShareContext(Map<String, String> params);

	public abstract byte[] loadPushContext(Map<String, String> params);

	public abstract byte[] loadThirdPartyConfig(Map<String, String> params);

	public abstract byte[] checkSameSource(Map<String, String> params);

	public abstract byte[] doPush(Map<String, String> params);

	public abstract byte[] getServerTimeStamp(Map<String, String> params);

	public abstract byte[] getServerTimeStampForDoPush(Map<String, String> params);

	/**
	 * Users mapped to a third-party app: the authorized ones and the ones that failed.
	 */
	public static class LappContextResult {
		private boolean success = true;

		private List<String> failedUserIds;

		private List<String> failedUserNames;

		private List<Map<String, String>> authorizedUsers;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public List<String> getFailedUserIds() {
			return failedUserIds;
		}

		public void setFailedUserIds(List<String> failedUserIds) {
			this.failedUserIds = failedUserIds;
		}

		public List<String> getFailedUserNames() {
			return failedUserNames;
		}

		public void setFailedUserNames(List<String> failedUserNames) {
			this.failedUserNames = failedUserNames;
		}

		public List<Map<String, String>> getAuthorizedUsers() {
			return authorizedUsers;
		}

		public void setAuthorizedUsers(List<Map<String, String>> authorizedUsers) {
			this.authorizedUsers = authorizedUsers;
		}
	}
}
