/*
 * Result of a generator: the loaded model, the tag under which its extracted data can be shared,
 * and the user whose data it reads.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.data.model.designtime.Box;

/**
 * 组件取数信息：取数的模型、共享取数的标识和数据所属用户
 */
public class BoxExtractDataInfo {
	private Box box;

	private String shareTag;

	private String ownerId;

	public BoxExtractDataInfo(Box box, String shareTag, String ownerId) {
		this.box = box;
		this.shareTag = shareTag;
		this.ownerId = ownerId;
	}

	public Box getBox() {
		return box;
	}

	public String getShareTag() {
		return shareTag;
	}

	public String getOwnerId() {
		return ownerId;
	}
}
