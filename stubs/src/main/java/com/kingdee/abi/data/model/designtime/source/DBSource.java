// Stand-in for the engine's database source; UserSQL is one named SQL written by the user.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public class DBSource extends AbstractSource {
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
}
