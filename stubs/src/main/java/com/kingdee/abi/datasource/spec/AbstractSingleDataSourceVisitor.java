// Stand-in for the engine's visitor of one entity's data; newIterator iterates rows read into memory.
package com.kingdee.abi.datasource.spec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;

public abstract class AbstractSingleDataSourceVisitor implements IDataSourceVisitor {
	protected static IDataIterator newIterator(MetaInfo metaInfo, List<Object[]> rows) {
		return new IDataIterator() {
			private final List<Map<String, Object>> selected = new ArrayList<>();

			private int next;

			@Override
			public void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, Object options) {
				for (Object[] values : rows) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 0; i < metaInfo.getSize(); i++) {
						String name = metaInfo.getFieldNames().get(i);
						if (fields == null || fields.contains(new DSFieldKey(name))) {
							row.put(name, values[i]);
						}
					}
					if (accept(row, filters)) {
						selected.add(row);
					}
				}
			}

			@Override
			public boolean hasNextRow() {
				return next < selected.size();
			}

			@Override
			public Map<String, Object> nextRow() {
				return selected.get(next++);
			}
		};
	}

	private static boolean accept(Map<String, Object> row, Set<IPushdownFilter> filters) {
		if (filters != null) {
			for (IPushdownFilter filter : filters) {
				if (!filter.accept(row)) {
					return false;
				}
			}
		}
		return true;
	}
}
