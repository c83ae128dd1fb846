/*
 * Maps the single reference type to its stored int, 0, and back.
 */
package kd.bos.mservice.abi.publish.card.cardctrl.model;

public enum CardCtrlRefType {

	/**
	 * 应用披露的报表引用记录
	 */
	publish;

	public int toPersistent() {
		switch (this) {
		case publish:
			return 0;
		}
		return 0;
	}

	/**
	 * Every int, not only 0, maps back to publish.
	 */
	public static CardCtrlRefType fromPersistent(int value) {
		switch (value) {
		case 0:
			return publish;
		}
		return publish;
	}
}
