// Stand-in for the private light-app server's product types of a data centre, by their stored name.
package com.kingdee.abi.lightapp.model.analysis;

public enum ProductType {
	BOS("bos");

	private final String persistance;

	ProductType(String persistance) {
		this.persistance = persistance;
	}

	public String toPersistance() {
		return persistance;
	}

	public static ProductType fromPersistance(String persistance) {
		for (ProductType productType : values()) {
			if (productType.persistance.equals(persistance)) {
				return productType;
			}
		}
		throw new IllegalArgumentException("unknown product type: " + persistance);
	}
}
