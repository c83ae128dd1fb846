// Stand-in for the platform's query filter: a property, a compare operator and a value.
package kd.bos.orm.query;

import com.alibaba.fastjson.JSON;

public class QFilter {
	private final String property;

	private final String cp;

	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	public String toSerializedString() {
		return property + " " + cp + " " + JSON.toJSONString(value);
	}
}
