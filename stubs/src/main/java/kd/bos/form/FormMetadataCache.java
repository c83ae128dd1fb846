// Stand-in for the platform's form metadata: the forms named in the system property abi.form.custom (comma-separated)
// are custom forms, every other form is a standard one.
package kd.bos.form;

import java.util.Arrays;

public class FormMetadataCache {
	public static FormConfig getFormConfig(String formId) {
		return new FormConfig(Arrays.asList(System.getProperty("abi.form.custom", "").split(",")).contains(formId));
	}
}
