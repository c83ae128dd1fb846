// Stand-in for the platform's parameter of a form to show: form id, caption, custom parameters, open style, and the
// app and root page it belongs to.
package kd.bos.form;

import java.util.Map;

public class FormShowParameter {
	private String formId;

	private String caption;

	private Map<String, Object> customParams;

	private final OpenStyle openStyle = new OpenStyle();

	private String rootPageId;

	private String appId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
