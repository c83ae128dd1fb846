// Stand-in for the engine's scenes of a permission label (T_ABI_PUBLISH_PERM_OPERATE.FSCENETYPE, stored by name).
package com.kingdee.abi.publish.model;

public enum SceneType {
	Dashboard, Report, Square, Longer
}
