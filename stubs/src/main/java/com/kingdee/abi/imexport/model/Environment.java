// Stand-in for the engine's package environment: the product, the client and server systems, the user's system
// variables and the account a package was made with.
package com.kingdee.abi.imexport.model;

import java.util.Map;

public class Environment {
	private final Product product = new Product();

	private final Client client = new Client();

	private final Server server = new Server();

	private final UserContext userContext = new UserContext();

	private final Account account = new Account();

	public Product getProduct() {
		return product;
	}

	public Client getClient() {
		return client;
	}

	public Server getServer() {
		return server;
	}

	public UserContext getUserContext() {
		return userContext;
	}

	public Account getAccount() {
		return account;
	}

	public static class Product {
		private String version;

		private String serialNo;

		private String name;

		public void setVersion(String version) {
			this.version = version;
		}

		public void setSerialNo(String serialNo) {
			this.serialNo = serialNo;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Client {
		private String browser;

		private String browserVersion;

		private String clientOS;

		public void setBrowser(String browser) {
			this.browser = browser;
		}

		public void setBrowserVersion(String browserVersion) {
			this.browserVersion = browserVersion;
		}

		public void setClientOS(String clientOS) {
			this.clientOS = clientOS;
		}
	}

	public static class Server {
		private String serverOS;

		private String serverOSVersion;

		public void setServerOS(String serverOS) {
			this.serverOS = serverOS;
		}

		public void setServerOSVersion(String serverOSVersion) {
			this.serverOSVersion = serverOSVersion;
		}
	}

	public static class UserContext {
		private Map<String, String> systemVars;

		public void setSystemVars(Map<String, String> systemVars) {
			this.systemVars = systemVars;
		}
	}

	public static class Account {
		private String id;

		private String name;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
