// Stand-in for the engine's theme record: its id and whether it is preset.
package com.kingdee.abi.manage.model;

public class ThemePO {
	private final String themeID;

	private final boolean preset;

	public ThemePO(String themeID, boolean preset) {
		this.themeID = themeID;
		this.preset = preset;
	}

	public String getThemeID() {
		return themeID;
	}

	public boolean isPreset() {
		return preset;
	}
}
