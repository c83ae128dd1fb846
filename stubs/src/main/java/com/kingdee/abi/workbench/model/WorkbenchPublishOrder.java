// Stand-in for the engine's saved order of the workbench's menus: menu types, and per path an index and a hidden flag.
package com.kingdee.abi.workbench.model;

public class WorkbenchPublishOrder {
	public enum MenuType {
		APP_MENU_USER(0), APP_MENU_PRESET(1);

		private final int type;

		MenuType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public static class WorkbenchPublishOrderItem {
		private int index;

		private boolean hidden;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
	}
}
