// Stand-in for the private light-app server's data-centre record: its uuid, product type and account name.
package com.kingdee.abi.lightapp.model.datacenter;

import com.kingdee.abi.lightapp.model.analysis.ProductType;

public class DatacenterDO {
	private String datacenterUUID;

	private ProductType productType;

	private String accountName;

	public String getDatacenterUUID() {
		return datacenterUUID;
	}

	public void setDatacenterUUID(String datacenterUUID) {
		this.datacenterUUID = datacenterUUID;
	}

	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
