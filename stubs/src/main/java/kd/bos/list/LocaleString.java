// Stand-in for the platform's multilingual text: the text of the current language.
package kd.bos.list;

public class LocaleString {
	private final String localeValue;

	public LocaleString(String localeValue) {
		this.localeValue = localeValue;
	}

	public String getLocaleValue() {
		return localeValue;
	}
}
