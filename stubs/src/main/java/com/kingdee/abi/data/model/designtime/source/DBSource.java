// Stand-in for the engine's database source: its schema, the database user and his password (which the front end never
// gets) and the owner it runs for, whether entry tables are queried; UserSQL is one named SQL written by the user.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public class DBSource extends AbstractSource {
	private String schema;

	private String userName;

	private String ownerId;

	private boolean queryEntries;

	private String password;

	public static class UserSQL {
		private String name;

		private String content;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public static void sanitizeForFrontend(DBSource source) {
		source.setPassword(null);
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setQueryEntries(boolean queryEntries) {
		this.queryEntries = queryEntries;
	}
}
