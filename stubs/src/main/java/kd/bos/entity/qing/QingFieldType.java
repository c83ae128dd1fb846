// Stand-in for the platform's analysis field types, each with its number.
package kd.bos.entity.qing;

public enum QingFieldType {
	String(1), Number(2), Int(3), Date(4), DateTime(5), Boolean(6);

	private final int number;

	QingFieldType(int number) {
		this.number = number;
	}

	public int toNumber() {
		return number;
	}

	public static QingFieldType valueOfNumber(int number) {
		for (QingFieldType type : values()) {
			if (type.number == number) {
				return type;
			}
		}
		return null;
	}
}
