// Stand-in for the engine's thumbnail request: the publish and the part of its analysis (the aperture) to show.
package com.kingdee.abi.publish.thumbnail.model;

public class ThumbnailInfo {
	private String publishId;

	private String schemaId;

	private int apertureLeft;

	private int apertureTop;

	private int apertureWidth;

	private int apertureHeight;

	private int scrollLeft;

	private int scrollTop;

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public void setApertureLeft(int apertureLeft) {
		this.apertureLeft = apertureLeft;
	}

	public void setApertureTop(int apertureTop) {
		this.apertureTop = apertureTop;
	}

	public int getApertureWidth() {
		return apertureWidth;
	}

	public void setApertureWidth(int apertureWidth) {
		this.apertureWidth = apertureWidth;
	}

	public int getApertureHeight() {
		return apertureHeight;
	}

	public void setApertureHeight(int apertureHeight) {
		this.apertureHeight = apertureHeight;
	}

	public void setScrollLeft(int scrollLeft) {
		this.scrollLeft = scrollLeft;
	}

	public void setScrollTop(int scrollTop) {
		this.scrollTop = scrollTop;
	}
}
