// Stand-in for the platform's multi-language text: one language here.
package kd.bos.dataentity.entity;

public class LocaleString {
	private final String value;

	public LocaleString(String value) {
		this.value = value;
	}

	public String getLocaleValue() {
		return value;
	}
}
