// Stand-in for the engine's operating-environment message: client address, browser and systems.
package com.kingdee.abi.behavior.model;

public class OperatingEnvMessage {
	private String ip;

	private String browser;

	private String browserVersion;

	private String clientOS;

	private long time;

	private String serverOS;

	private String serverOSVersion;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public String getClientOS() {
		return clientOS;
	}

	public void setClientOS(String clientOS) {
		this.clientOS = clientOS;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getServerOS() {
		return serverOS;
	}

	public void setServerOS(String serverOS) {
		this.serverOS = serverOS;
	}

	public String getServerOSVersion() {
		return serverOSVersion;
	}

	public void setServerOSVersion(String serverOSVersion) {
		this.serverOSVersion = serverOSVersion;
	}
}
