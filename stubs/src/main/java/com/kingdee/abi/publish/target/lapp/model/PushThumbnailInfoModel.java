// Stand-in for the engine's thumbnail setting of a light-app push: the part of the analysis that the thumbnail shows.
package com.kingdee.abi.publish.target.lapp.model;

public class PushThumbnailInfoModel {
	private String id;

	private int apeLeft;

	private int apeTop;

	private int apeWidth;

	private int apeHeight;

	private int scoLeft;

	private int scoTop;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getApeLeft() {
		return apeLeft;
	}

	public void setApeLeft(int apeLeft) {
		this.apeLeft = apeLeft;
	}

	public int getApeTop() {
		return apeTop;
	}

	public void setApeTop(int apeTop) {
		this.apeTop = apeTop;
	}

	public int getApeWidth() {
		return apeWidth;
	}

	public void setApeWidth(int apeWidth) {
		this.apeWidth = apeWidth;
	}

	public int getApeHeight() {
		return apeHeight;
	}

	public void setApeHeight(int apeHeight) {
		this.apeHeight = apeHeight;
	}

	public int getScoLeft() {
		return scoLeft;
	}

	public void setScoLeft(int scoLeft) {
		this.scoLeft = scoLeft;
	}

	public int getScoTop() {
		return scoTop;
	}

	public void setScoTop(int scoTop) {
		this.scoTop = scoTop;
	}
}
