/*
 * Holds a qingSource string and a flag for whether a custom schema exists, read and written only
 * through plain getters and setters.
 */
package kd.bos.mservice.abi.publish.card.cardctrl.model;

public class CardCtrlAP {

	private String qingSource;
	private boolean customSchemaExist;

	public String getQingSource() {
		return qingSource;
	}

	public void setQingSource(String qingSource) {
		this.qingSource = qingSource;
	}

	public boolean isCustomSchemaExist() {
		return customSchemaExist;
	}

	public void setCustomSchemaExist(boolean customSchemaExist) {
		this.customSchemaExist = customSchemaExist;
	}
}
