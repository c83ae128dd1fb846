// Stand-in for the engine's reader of a subject's source tables: each source-table resource (see ResourceDomain) with
// the JSON content {alias, description, fields: [{name, alias, dataType, description}], rows: [{field: value}]} (rows
// stand for the table's extracted data), and the table's calculated fields (numbers without values).
package com.kingdee.abi.ai.recall.data.semantic;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.model.designtime.CalcField;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.resource.domain.ResourceDomain;
import com.kingdee.abi.resource.model.ResourcePO;
import com.kingdee.abi.resource.model.ResourceType;
import com.kingdee.abi.resource.model.ResourceVO;
import com.kingdee.abi.table.dao.impl.CalcFieldDaoImpl;

public class DefaultSourceTableModelReader {
	private final IDBExecutor dbExecutor;

	public DefaultSourceTableModelReader(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public List<SubjectQueryTable> read(String subjectId) throws AbstractIntegratedException, SQLException {
		ResourceDomain resources = new ResourceDomain(null, dbExecutor);
		List<SubjectQueryTable> tables = new ArrayList<>();
		for (ResourceVO resource : resources.listBySubjectId(subjectId)) {
			if (ResourceType.fromCode(resource.getType()) != ResourceType.SOURCE_TABLE) {
				continue;
			}
			ResourcePO po = resources.getById(resource.getId());
			JSONObject content = po.getContent() == null ? new JSONObject() : JSON.parseObject(po.getContent());
			List<SubjectQueryField> fields = new ArrayList<>();
			JSONArray array = content.getJSONArray("fields");
			for (int i = 0; array != null && i < array.size(); i++) {
				JSONObject field = array.getJSONObject(i);
				fields.add(new SubjectQueryField(field.getString("name"), field.getString("alias"), field.getString("dataType"),
						field.getString("description")));
			}
			for (CalcField calcField : new CalcFieldDaoImpl(dbExecutor).queryByResourceId(po.getId())) {
				fields.add(new SubjectQueryField(calcField.getName(), null, DesigningDataType.NUMBER.name(), calcField.getBizDesc()));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			JSONArray data = content.getJSONArray("rows");
			for (int i = 0; data != null && i < data.size(); i++) {
				rows.add(data.getJSONObject(i));
			}
			tables.add(new SubjectQueryTable(po.getId(), po.getName(), content.getString("alias"), content.getString("description"),
					fields, rows));
		}
		return tables;
	}
}
