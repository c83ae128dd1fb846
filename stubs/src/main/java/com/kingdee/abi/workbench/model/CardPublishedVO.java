// Stand-in for the engine's card entry of the workbench's directory: a published entry with the card's image.
package com.kingdee.abi.workbench.model;

public class CardPublishedVO extends PublishedNodeVO {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
