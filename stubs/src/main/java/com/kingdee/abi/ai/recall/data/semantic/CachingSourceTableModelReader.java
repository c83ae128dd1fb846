// Stand-in for the engine's caching reader of a subject's source tables: each subject is read once by this reader.
package com.kingdee.abi.ai.recall.data.semantic;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class CachingSourceTableModelReader {
	private final DefaultSourceTableModelReader reader;

	private final Map<String, List<SubjectQueryTable>> cache = new HashMap<>();

	public CachingSourceTableModelReader(DefaultSourceTableModelReader reader) {
		this.reader = reader;
	}

	public List<SubjectQueryTable> read(String subjectId) throws AbstractIntegratedException, SQLException {
		List<SubjectQueryTable> tables = cache.get(subjectId);
		if (tables == null) {
			tables = reader.read(subjectId);
			cache.put(subjectId, tables);
		}
		return tables;
	}
}
