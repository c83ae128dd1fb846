// Stand-in for the platform's kinds of third-party apps.
package kd.bos.dto;

public enum AppTypeEnum {
	QYWX("qywx");

	private final String type;

	AppTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
