// Stand-in for the engine's types of operations on a published item, by the view they are offered in (typed by the
// scene's name).
package com.kingdee.abi.publish.model;

public enum PublishOperTypeEnum {
	LONGER(SceneType.Longer), SQUARE(SceneType.Square);

	private final SceneType scene;

	PublishOperTypeEnum(SceneType scene) {
		this.scene = scene;
	}

	public String getType() {
		return scene.name();
	}
}
