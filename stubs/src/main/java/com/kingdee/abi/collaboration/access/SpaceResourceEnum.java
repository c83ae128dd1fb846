// Stand-in for the engine's kinds of space resources.
package com.kingdee.abi.collaboration.access;

public enum SpaceResourceEnum {
	EMAIL_PUSH, LAPP_PUSH
}
