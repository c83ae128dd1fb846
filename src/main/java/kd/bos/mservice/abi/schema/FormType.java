/*
 * Form types persisted by constant name; fromPersistance returns null for an unknown name, where
 * valueOf would throw.
 */
package kd.bos.mservice.abi.schema;

public enum FormType {
	bill, qingView;

	public String toPersistance() {
		return name();
	}

	public static FormType fromPersistance(String name) {
		for (FormType enm : values()) {
			if (enm.toPersistance().equals(name)) {
				return enm;
			}
		}
		return null;
	}
}
