// Stand-in for the engine's AI recall over the module's subjects, on their query models (see
// DefaultSubjectQuerySemanticModelBuilder). Tables are named "<subject id>.<table>". A table or field is recalled when
// the query text holds one of its names: name, alias, description, business meaning or synonym (case ignored); the
// score is the number of names found. A recall is kept for 30 minutes in the global session under its retrieval id,
// for the schema context and the explanation. Values are the extracted rows' values, the most frequent first.
package com.kingdee.abi.ai.recall.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.recall.data.semantic.DefaultSubjectQuerySemanticModelBuilder;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQueryField;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQuerySemanticModel;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQueryTable;
import com.kingdee.abi.ai.recall.domain.support.DirectSqlDataTableEngineExecutor;
import com.kingdee.abi.ai.recall.domain.support.TableNameResolver;
import com.kingdee.abi.ai.recall.model.dto.DatasetInfoDTO;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.ai.recall.model.dto.FilterValuesResultDTO;
import com.kingdee.abi.ai.recall.model.dto.SqlExecuteResultDTO;
import com.kingdee.abi.ai.recall.param.GetDatasetInfoParam;
import com.kingdee.abi.ai.recall.param.GetFieldMetadataParam;
import com.kingdee.abi.ai.recall.param.RecallFilterValuesParam;
import com.kingdee.abi.ai.recall.param.SqlExecuteParam;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

public class ABIRecallDomain implements RecallDomain {
	private static final String RETRIEVAL_KEY = "abi:ai:retrieval:";

	private final IDBExecutor dbExecutor;

	private final Map<String, SubjectQuerySemanticModel> models = new HashMap<>();

	public ABIRecallDomain(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public DatasetInfoDTO getDatasetInfo(GetDatasetInfoParam param) {
		SubjectQuerySemanticModel model = model(param.getSubjectId());
		List<Map<String, Object>> tables = new ArrayList<>();
		for (SubjectQueryTable table : model.getTables()) {
			Map<String, Object> info = describe(model.getSubjectId(), table);
			if (param.getTablePaths() != null && param.getTablePaths().contains(info.get("tableName"))) {
				info.put("dataProfile", Collections.singletonMap("rowCount", table.getRows().size()));
			}
			for (SubjectQueryField field : table.getFields()) {
				if (param.getFieldPaths() != null && param.getFieldPaths().contains(info.get("tableName") + "." + field.getName())) {
					List<Object> values = new ArrayList<>(counts(table, field.getName()).keySet());
					Map<String, Object> profile = new LinkedHashMap<>();
					profile.put("distinctCount", values.size());
					profile.put("samples", values.subList(0, Math.min(5, values.size())));
					fieldInfo(info, field.getName()).put("dataProfile", profile);
				}
			}
			tables.add(info);
		}
		return new DatasetInfoDTO(model.getSubjectId(), tables);
	}

	@Override
	public List<FilterValuesResultDTO> recallFilterValues(List<RecallFilterValuesParam> paramsList) {
		List<FilterValuesResultDTO> results = new ArrayList<>();
		for (RecallFilterValuesParam param : paramsList) {
			String query = param.getQuery() == null ? "" : param.getQuery().toLowerCase();
			List<Object> values = counts(table(param.getTable()), param.getField()).keySet().stream().filter(value -> {
				String text = String.valueOf(value).toLowerCase();
				return text.contains(query) || query.contains(text);
			}).limit(topK(param.getTopK(), 10)).collect(Collectors.toList());
			results.add(new FilterValuesResultDTO(param.getQuery(), param.getTable(), param.getField(), values));
		}
		return results;
	}

	@Override
	public SqlExecuteResultDTO sqlExecute(SqlExecuteParam param) throws AbstractDataSourceException, SQLException, AbstractIntegratedException {
		DirectSqlQueryResultDTO result = DirectSqlDataTableEngineExecutor.query(dbExecutor, param.getSubjectId(), param.getSql());
		return new SqlExecuteResultDTO(result.getColumns(), result.getData());
	}

	public Map<String, Object> recallTables(String subjectId, String query, Integer topK) {
		SubjectQuerySemanticModel model = model(subjectId);
		List<Map<String, Object>> hits = new ArrayList<>();
		for (SubjectQueryTable table : model.getTables()) {
			List<String> terms = matched(query, table.getName(), table.getAlias(), table.getDescription());
			for (SubjectQueryField field : table.getFields()) {
				terms.addAll(matched(query, names(field)));
			}
			if (!terms.isEmpty()) {
				hits.add(hit(subjectId + "." + table.getName(), null, table.getAlias(), terms));
			}
		}
		return remember("tables", query, hits, topK(topK, 5));
	}

	public Map<String, Object> recallFields(String query, List<String> tableNames, Integer topK) {
		List<Map<String, Object>> hits = new ArrayList<>();
		for (String tableName : tableNames) {
			for (SubjectQueryField field : table(tableName).getFields()) {
				List<String> terms = matched(query, names(field));
				if (!terms.isEmpty()) {
					Map<String, Object> hit = hit(tableName, field.getName(), field.getAlias(), terms);
					hit.put("dataType", field.getDataType());
					hits.add(hit);
				}
			}
		}
		return remember("fields", query, hits, topK(topK, 10));
	}

	public Map<String, Object> suggestJoins(List<String> tableNames) {
		List<Map<String, Object>> joins = new ArrayList<>();
		for (int i = 0; i < tableNames.size(); i++) {
			for (int j = i + 1; j < tableNames.size(); j++) {
				List<String> right = table(tableNames.get(j)).getFields().stream().map(SubjectQueryField::getName).collect(Collectors.toList());
				for (SubjectQueryField field : table(tableNames.get(i)).getFields()) {
					if (right.contains(field.getName())) {
						Map<String, Object> join = new LinkedHashMap<>();
						join.put("left", tableNames.get(i));
						join.put("right", tableNames.get(j));
						join.put("on", tableNames.get(i) + "." + field.getName() + " = " + tableNames.get(j) + "." + field.getName());
						joins.add(join);
					}
				}
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("tables", tableNames);
		result.put("joins", joins);
		return result;
	}

	public List<Map<String, Object>> getTableMetadataBatch(List<String> tableNames) {
		List<Map<String, Object>> results = new ArrayList<>();
		for (String tableName : tableNames) {
			try {
				results.add(describe(TableNameResolver.parse(tableName).getSubjectId(), table(tableName)));
			} catch (RuntimeException e) {
				results.add(error(tableName, null, e));
			}
		}
		return results;
	}

	public List<Map<String, Object>> getFieldMetadataBatch(List<GetFieldMetadataParam> params) {
		List<Map<String, Object>> results = new ArrayList<>();
		for (GetFieldMetadataParam param : params) {
			try {
				Map<String, Object> info = fieldInfo(describe(TableNameResolver.parse(param.getTableName()).getSubjectId(),
						table(param.getTableName())), param.getFieldName());
				info.put("tableName", param.getTableName());
				results.add(info);
			} catch (RuntimeException e) {
				results.add(error(param.getTableName(), param.getFieldName(), e));
			}
		}
		return results;
	}

	public Map<String, Object> getTableInfo(String subjectId, String tableName) {
		Map<String, Object> info = describe(subjectId, table(subjectId, tableName));
		info.put("subjectId", subjectId);
		return info;
	}

	public Map<String, Object> getFieldEnumValues(String subjectId, String tableName, List<String> fieldNames, Integer topK) {
		SubjectQueryTable table = table(subjectId, tableName);
		Map<String, Object> values = new LinkedHashMap<>();
		for (String fieldName : fieldNames) {
			values.put(fieldName, counts(table, fieldName).keySet().stream().limit(topK(topK, 20)).collect(Collectors.toList()));
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("subjectId", subjectId);
		result.put("tableName", subjectId + "." + table.getName());
		result.put("values", values);
		return result;
	}

	public Map<String, Object> buildSchemaContext(String retrievalId) {
		JSONObject retrieval = retrieval(retrievalId);
		List<String> tableNames = retrieval.getJSONArray("hits").stream().map(hit -> ((JSONObject) hit).getString("tableName"))
				.distinct().collect(Collectors.toList());
		StringBuilder schema = new StringBuilder();
		for (String tableName : tableNames) {
			SubjectQueryTable table = table(tableName);
			schema.append("TABLE ").append(tableName).append(table.getAlias() == null ? "" : " -- " + table.getAlias()).append('\n');
			for (SubjectQueryField field : table.getFields()) {
				schema.append("  ").append(field.getName()).append(' ').append(field.getDataType())
						.append(field.getAlias() == null ? "" : " -- " + field.getAlias())
						.append(field.getBizSemantic() == null ? "" : " (" + field.getBizSemantic() + ")").append('\n');
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("retrievalId", retrievalId);
		result.put("tables", tableNames);
		result.put("schema", schema.toString());
		return result;
	}

	public Map<String, Object> explainRetrievalResult(String retrievalId) {
		JSONObject retrieval = retrieval(retrievalId);
		List<String> explanations = new ArrayList<>();
		for (Object item : retrieval.getJSONArray("hits")) {
			JSONObject hit = (JSONObject) item;
			explanations.add(hit.getString("tableName") + (hit.containsKey("fieldName") ? "." + hit.getString("fieldName") : "")
					+ ": 得分 " + hit.getIntValue("score") + "，命中 " + String.join("、", hit.getJSONArray("matchedTerms").toJavaList(String.class)));
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("retrievalId", retrievalId);
		result.put("query", retrieval.getString("query"));
		result.put("explanations", explanations);
		return result;
	}

	private SubjectQuerySemanticModel model(String subjectId) {
		return models.computeIfAbsent(subjectId, id -> DefaultSubjectQuerySemanticModelBuilder.build(dbExecutor, id));
	}

	private SubjectQueryTable table(String qualifiedName) {
		TableNameResolver.TableRef ref = TableNameResolver.parse(qualifiedName);
		return table(ref.getSubjectId(), ref.getTableName());
	}

	private SubjectQueryTable table(String subjectId, String tableName) {
		return model(subjectId).findTableByName(tableName).orElseThrow(() -> new IllegalArgumentException("表不存在: " + tableName));
	}

	private static Map<String, Object> describe(String subjectId, SubjectQueryTable table) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("tableName", subjectId + "." + table.getName());
		info.put("alias", table.getAlias());
		info.put("description", table.getDescription());
		List<Map<String, Object>> fields = new ArrayList<>();
		for (SubjectQueryField field : table.getFields()) {
			Map<String, Object> fieldInfo = new LinkedHashMap<>();
			fieldInfo.put("fieldName", field.getName());
			fieldInfo.put("alias", field.getAlias());
			fieldInfo.put("dataType", field.getDataType());
			fieldInfo.put("description", field.getDescription());
			fieldInfo.put("bizSemantic", field.getBizSemantic());
			if (!field.getSynonyms().isEmpty()) {
				fieldInfo.put("synonyms", field.getSynonyms());
			}
			fields.add(fieldInfo);
		}
		info.put("fields", fields);
		return info;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> fieldInfo(Map<String, Object> table, String fieldName) {
		return ((List<Map<String, Object>>) table.get("fields")).stream().filter(field -> field.get("fieldName").equals(fieldName)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("字段不存在: " + fieldName));
	}

	// The field's values with their numbers of rows, the most frequent first.
	private static Map<Object, Long> counts(SubjectQueryTable table, String fieldName) {
		if (table.getFields().stream().noneMatch(field -> field.getName().equals(fieldName))) {
			throw new IllegalArgumentException("字段不存在: " + fieldName);
		}
		Map<Object, Long> counts = table.getRows().stream().map(row -> row.get(fieldName)).filter(value -> value != null)
				.collect(Collectors.groupingBy(value -> value, LinkedHashMap::new, Collectors.counting()));
		return counts.entrySet().stream().sorted(Map.Entry.<Object, Long>comparingByValue().reversed())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
	}

	private static String[] names(SubjectQueryField field) {
		List<String> names = new ArrayList<>(Arrays.asList(field.getName(), field.getAlias(), field.getDescription(), field.getBizSemantic()));
		names.addAll(field.getSynonyms());
		return names.toArray(new String[0]);
	}

	private static List<String> matched(String query, String... names) {
		String text = query == null ? "" : query.toLowerCase();
		return Arrays.stream(names).filter(name -> name != null && !name.isEmpty() && text.contains(name.toLowerCase())).distinct()
				.collect(Collectors.toList());
	}

	private static Map<String, Object> hit(String tableName, String fieldName, String alias, List<String> terms) {
		Map<String, Object> hit = new LinkedHashMap<>();
		hit.put("tableName", tableName);
		if (fieldName != null) {
			hit.put("fieldName", fieldName);
		}
		hit.put("alias", alias);
		List<String> distinct = terms.stream().distinct().collect(Collectors.toList());
		hit.put("score", distinct.size());
		hit.put("matchedTerms", distinct);
		return hit;
	}

	private static Map<String, Object> remember(String kind, String query, List<Map<String, Object>> hits, int topK) {
		List<Map<String, Object>> top = hits.stream().sorted(Comparator.comparing(hit -> -(Integer) hit.get("score"))).limit(topK)
				.collect(Collectors.toList());
		String retrievalId = UUID.randomUUID().toString();
		JSONObject retrieval = new JSONObject();
		retrieval.put("query", query);
		retrieval.put("hits", top);
		SessionUtil.getGlobalSessionImpl().set(RETRIEVAL_KEY + retrievalId, retrieval.toJSONString(), 30, TimeUnit.MINUTES);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("retrievalId", retrievalId);
		result.put(kind, top);
		return result;
	}

	private static JSONObject retrieval(String retrievalId) {
		String retrieval = retrievalId == null ? null : SessionUtil.getGlobalSessionImpl().get(RETRIEVAL_KEY + retrievalId);
		if (retrieval == null) {
			throw new IllegalArgumentException("检索结果不存在或已过期: " + retrievalId);
		}
		return JSON.parseObject(retrieval);
	}

	private static Map<String, Object> error(String tableName, String fieldName, RuntimeException e) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("tableName", tableName);
		if (fieldName != null) {
			error.put("fieldName", fieldName);
		}
		error.put("error", e.getMessage());
		return error;
	}

	private static int topK(Integer topK, int defaultValue) {
		return topK == null || topK < 1 ? defaultValue : topK;
	}
}
