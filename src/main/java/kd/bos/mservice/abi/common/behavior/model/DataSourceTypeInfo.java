/*
 * Plain holder for a page data source's kind and its tag; the getters and setters add no checks,
 * so either field stays null until it is set.
 */
package kd.bos.mservice.abi.common.behavior.model;

/**
 * 页面数据源的类型：主题或嵌入式表单，以及主题ID或表单标识
 */
public class DataSourceTypeInfo {

	public enum SourceType {
		THEME, EMBEDED
	}

	public enum DetailSourceType {
		PRESET_THEME, THEME, CUSTOM_EMBEDED, STANDARD_EMBEDED
	}

	private SourceType sourceType;

	private String bizTag;

	public SourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public String getBizTag() {
		return bizTag;
	}

	public void setBizTag(String bizTag) {
		this.bizTag = bizTag;
	}
}
