/*
 * Carries one card control reference between import/export and storage. toXml writes its five
 * fields as attributes of a CardCtrlRef node, and toPO copies the same fields into a
 * CardCtrlRefPO.
 */
package kd.bos.mservice.abi.publish.card.cardctrl.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;

public class CardRefImExportModel {
	/**
	 * 主键
	 */
	private String id;

	/**
	 * 引用中的控件关联报表Id
	 */
	private String formId;

	/**
	 * 引用中的控件Id
	 */
	private String ctrlId;

	/**
	 * 引用标志ID
	 */
	private String refToId;
	/**
	 * 引用类型
	 */
	private CardCtrlRefType refType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getRefToId() {
		return refToId;
	}

	public void setRefToId(String refToId) {
		this.refToId = refToId;
	}

	public CardCtrlRefType getRefType() {
		return refType;
	}

	public void setRefType(CardCtrlRefType refType) {
		this.refType = refType;
	}

	public IXmlElement toXml() {
		IXmlElement xml = XmlUtil.createNode("CardCtrlRef");
		xml.setAttribute("id", this.id);
		xml.setAttribute("formId", this.formId);
		xml.setAttribute("ctrlId", this.ctrlId);
		xml.setAttribute("refToId", this.refToId);
		// refType is written as its stored int turned into text, so publish becomes "0". refType
		// must be non-null here, because toPersistent is called on it.
		xml.setAttribute("refType", this.refType.toPersistent() + "");
		return xml;
	}

	/**
	 * Copies the same fields as toXml, but keeps refType as the enum rather than its int.
	 */
	public CardCtrlRefPO toPO() {
		CardCtrlRefPO po = new CardCtrlRefPO();
		po.setId(this.id);
		po.setFormId(this.formId);
		po.setRefToId(this.refToId);
		po.setCtrlId(this.ctrlId);
		po.setRefType(this.refType);
		return po;
	}
}
