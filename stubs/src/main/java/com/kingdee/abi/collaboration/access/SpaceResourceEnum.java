// Stand-in for the engine's kinds of space resources.
package com.kingdee.abi.collaboration.access;

public enum SpaceResourceEnum {
	SPACE, EMAIL_PUSH, EMAIL_SENDER, LAPP_PUSH, LAPP_GROUP, CARD_GROUP, PUBLISH, THEME, THEME_GROUP, SCHEMA, BIZ_TAG
}
