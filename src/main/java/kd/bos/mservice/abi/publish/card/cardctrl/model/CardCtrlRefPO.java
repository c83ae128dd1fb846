/*
 * Persistent row of a form control's reference to a publish. It also converts itself into the
 * import/export model.
 */
package kd.bos.mservice.abi.publish.card.cardctrl.model;

/**
 * T_ABI_CARDCTRL_REF的一行：表单上的报表控件对发布的引用
 */
public class CardCtrlRefPO {
	/**
	 * 主键
	 */
	private String id;

	/**
	 * 控件所属表单Id
	 */
	private String formId;

	/**
	 * 控件Id
	 */
	private String ctrlId;

	/**
	 * 引用的发布Id
	 */
	private String refToId;

	/**
	 * 引用类型
	 */
	private CardCtrlRefType refType;

	/**
	 * Not copied into the import/export model.
	 */
	private String creatorId;

	private String modifierId;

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

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	/**
	 * 转为导入导出模型。按发布Id读出的行不带FREFTYPE，此时按唯一的引用类型publish导出
	 */
	public CardRefImExportModel toImExportModel() {
		// Id, form id, control id and ref-to id are copied as they are; creator and modifier ids
		// are left out.
		CardRefImExportModel model = new CardRefImExportModel();
		model.setId(this.id);
		model.setFormId(this.formId);
		model.setCtrlId(this.ctrlId);
		model.setRefToId(this.refToId);
		// A row read without a reference type is exported as publish.
		model.setRefType(this.refType == null ? CardCtrlRefType.publish : this.refType);
		return model;
	}
}
