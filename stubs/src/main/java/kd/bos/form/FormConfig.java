// Stand-in for the platform's form configuration: whether the form is a custom one.
package kd.bos.form;

public class FormConfig {
	private final boolean customForm;

	public FormConfig(boolean customForm) {
		this.customForm = customForm;
	}

	public boolean isCustomForm() {
		return customForm;
	}
}
