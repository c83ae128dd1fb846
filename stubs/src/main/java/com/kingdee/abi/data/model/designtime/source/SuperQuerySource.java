// Stand-in for the engine's super-query source: tables of one schema of the platform's database, read for an owner.
package com.kingdee.abi.data.model.designtime.source;

public class SuperQuerySource extends AbstractBizMetaSource {
	private String schema;

	private String ownerId;

	private boolean queryEntries;

	public SuperQuerySource() {
		setBizMetaType("SuperQuery");
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isQueryEntries() {
		return queryEntries;
	}

	public void setQueryEntries(boolean queryEntries) {
		this.queryEntries = queryEntries;
	}
}
