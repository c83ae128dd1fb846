// Stand-in for the engine's saved order of the workbench's menus: a menu type by directory (app menu, analysis centre,
// card library by directory or by publisher; user's or preset), and per path an index and a hidden flag.
package com.kingdee.abi.workbench.model;

import java.util.List;

public class WorkbenchPublishOrder {
	public enum MenuType {
		APP_MENU_USER(0), APP_MENU_PRESET(1), QING_CENTER_USER(2), QING_CENTER_PRESET(3), CARD_DIRECTORY(4), CARD_PUBLISHER(5), CARD_PRESET(6);

		private final int type;

		MenuType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * The menu of a publish target type (app menu 0, analysis centre 1, card 5); none for another type.
		 */
		public static MenuType getMenuType(int publishTargetType, boolean presetPublish, String directoryGroup) {
			if (publishTargetType == RefPathType.appMenu.getCode()) {
				return presetPublish ? APP_MENU_PRESET : APP_MENU_USER;
			}
			if (publishTargetType == RefPathType.qingCenter.getCode()) {
				return presetPublish ? QING_CENTER_PRESET : QING_CENTER_USER;
			}
			if (publishTargetType == RefPathType.cardLibrary.getCode()) {
				return presetPublish ? CARD_PRESET
						: GroupEntityFilter.DirectoryGroupType.by_publisher.name().equals(directoryGroup) ? CARD_PUBLISHER : CARD_DIRECTORY;
			}
			return null;
		}

		public static boolean inCardGroup(MenuType menuType) {
			return menuType == CARD_DIRECTORY || menuType == CARD_PUBLISHER || menuType == CARD_PRESET;
		}
	}

	public static class WorkbenchPublishOrderItem {
		private String path;

		private int index;

		private boolean hidden;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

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

	private int publishTargetType;

	private boolean presetPublish;

	private String directoryGroup;

	private boolean orderReset;

	private List<WorkbenchPublishOrderItem> workbenchPublishOrderItems;

	public int getPublishTargetType() {
		return publishTargetType;
	}

	public void setPublishTargetType(int publishTargetType) {
		this.publishTargetType = publishTargetType;
	}

	public boolean isPresetPublish() {
		return presetPublish;
	}

	public void setPresetPublish(boolean presetPublish) {
		this.presetPublish = presetPublish;
	}

	public String getDirectoryGroup() {
		return directoryGroup;
	}

	public void setDirectoryGroup(String directoryGroup) {
		this.directoryGroup = directoryGroup;
	}

	public boolean isOrderReset() {
		return orderReset;
	}

	public void setOrderReset(boolean orderReset) {
		this.orderReset = orderReset;
	}

	public List<WorkbenchPublishOrderItem> getWorkbenchPublishOrderItems() {
		return workbenchPublishOrderItems;
	}

	public void setWorkbenchPublishOrderItems(List<WorkbenchPublishOrderItem> workbenchPublishOrderItems) {
		this.workbenchPublishOrderItems = workbenchPublishOrderItems;
	}
}
