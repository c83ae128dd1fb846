// Stand-in for the engine's AI configurations of a subject's tables: one row of T_ABI_AI_TABLE_CONFIG a table, its
// field configurations a JSON array (a field of type NUMERIC is read as a numeric one).
package com.kingdee.abi.ai.config.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.kingdee.abi.ai.config.model.enums.FieldType;
import com.kingdee.abi.ai.config.model.vo.BaseFieldConfigVO;
import com.kingdee.abi.ai.config.model.vo.NumericFieldConfigVO;
import com.kingdee.abi.ai.config.model.vo.TableConfigVO;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.util.LogUtil;

public class AiTableConfigDomain {
	private final IDBExecutor dbExecutor;

	private AiTableConfigDomain(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public static AiTableConfigDomain getInstance(IDBExecutor dbExecutor) {
		return new AiTableConfigDomain(dbExecutor);
	}

	public List<TableConfigVO> findBySubjectConfigIdAndTableId(String subjectId, String tableId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FFIELDS FROM T_ABI_AI_TABLE_CONFIG WHERE FSUBJECTID = ? AND FTABLEID = ? ORDER BY FID",
				new Object[] { subjectId, tableId }, rs -> {
					List<TableConfigVO> configs = new ArrayList<>();
					while (rs.next()) {
						List<BaseFieldConfigVO> fields = new ArrayList<>();
						JSONArray array = JSON.parseArray(rs.getString("FFIELDS"));
						for (int i = 0; array != null && i < array.size(); i++) {
							JSONObject field = array.getJSONObject(i);
							boolean numeric = FieldType.NUMERIC.name().equals(field.getString("fieldType"));
							fields.add(JSON.parseObject(field.toJSONString(), numeric ? NumericFieldConfigVO.class : BaseFieldConfigVO.class,
									Feature.SupportNonPublicField));
						}
						configs.add(new TableConfigVO(rs.getString("FID"), fields));
					}
					return configs;
				});
	}

	public void update(List<TableConfigVO> configs) throws AbstractIntegratedException, SQLException {
		for (TableConfigVO config : configs) {
			dbExecutor.execute("UPDATE T_ABI_AI_TABLE_CONFIG SET FFIELDS = ? WHERE FID = ?",
					new Object[] { JSON.toJSONString(config.getFields(), new SerializeConfig(true)), config.getId() });
		}
	}

	public void notifyTableConfigSaved(String subjectId, String tableId) {
		LogUtil.info("AI table config saved: subject " + subjectId + ", table " + tableId);
	}
}
