// Stand-in for the platform's query filter: a property, a compare operator ("=", "!=", "<>", ">", ">=", "<", "<=",
// "like", "not like", "in", "not in", "is null", "is not null") and a value, with filters nested by AND or OR.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class QFilter {
	private final String property;

	private final String cp;

	private final Object value;

	private final List<QFilterNest> nests = new ArrayList<>();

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

	public QFilter and(QFilter filter) {
		nests.add(new QFilterNest("AND", filter));
		return this;
	}

	public QFilter or(QFilter filter) {
		nests.add(new QFilterNest("OR", filter));
		return this;
	}

	/**
	 * The deep flag is ignored in this stub, so only this filter's own nests are returned; in the
	 * platform, a true flag also returns the nests of the nested filters.
	 */
	public List<QFilterNest> getNests(boolean deep) {
		return nests;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(property).append(' ').append(cp);
		if (value instanceof Collection) {
			List<String> items = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				items.add(literal(item));
			}
			text.append(" (").append(String.join(",", items)).append(')');
		} else if (!cp.endsWith("null")) {
			text.append(' ').append(literal(value));
		}
		for (QFilterNest nest : nests) {
			text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
		}
		return text.toString();
	}

	private static String literal(Object value) {
		return value instanceof Number ? value.toString() : "'" + value + "'";
	}

	public static class QFilterNest {
		private final String op;

		private final QFilter filter;

		QFilterNest(String op, QFilter filter) {
			this.op = op;
			this.filter = filter;
		}

		public String getOp() {
			return op;
		}

		public QFilter getFilter() {
			return filter;
		}
	}
}
