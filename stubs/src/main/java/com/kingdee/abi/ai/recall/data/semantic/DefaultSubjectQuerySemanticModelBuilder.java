// Stand-in for the engine's builder of a subject's query model: the subject's source tables, their fields given the
// business meaning and synonyms of the tables' AI configurations.
package com.kingdee.abi.ai.recall.data.semantic;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.ai.config.model.vo.BaseFieldConfigVO;
import com.kingdee.abi.ai.config.model.vo.SynonymItemVO;
import com.kingdee.abi.ai.config.model.vo.SynonymWordVO;
import com.kingdee.abi.ai.config.model.vo.TableConfigVO;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class DefaultSubjectQuerySemanticModelBuilder {
	private final DefaultSubjectConfigReader subjectConfigReader;

	private final DefaultTableConfigReader tableConfigReader;

	private final CachingSourceTableModelReader sourceTableModelReader;

	public DefaultSubjectQuerySemanticModelBuilder(DefaultSubjectConfigReader subjectConfigReader, DefaultTableConfigReader tableConfigReader,
			CachingSourceTableModelReader sourceTableModelReader) {
		this.subjectConfigReader = subjectConfigReader;
		this.tableConfigReader = tableConfigReader;
		this.sourceTableModelReader = sourceTableModelReader;
	}

	// The model as the AI services build it from the database.
	public static SubjectQuerySemanticModel build(IDBExecutor dbExecutor, String subjectId) {
		return new DefaultSubjectQuerySemanticModelBuilder(new DefaultSubjectConfigReader(dbExecutor), new DefaultTableConfigReader(dbExecutor),
				new CachingSourceTableModelReader(new DefaultSourceTableModelReader(dbExecutor))).build(subjectId);
	}

	public SubjectQuerySemanticModel build(String subjectId) {
		try {
			subjectConfigReader.read(subjectId);
			List<SubjectQueryTable> tables = sourceTableModelReader.read(subjectId);
			for (SubjectQueryTable table : tables) {
				for (TableConfigVO config : tableConfigReader.read(subjectId, table.getTableId())) {
					for (BaseFieldConfigVO fieldConfig : config.getFields()) {
						table.getFields().stream().filter(field -> field.getFieldId().equals(fieldConfig.getFieldId())).forEach(field -> {
							field.setBizSemantic(fieldConfig.getBizSemantic());
							for (SynonymWordVO word : fieldConfig.getSynonyms() == null ? Collections.<SynonymWordVO>emptyList()
									: fieldConfig.getSynonyms()) {
								field.getSynonyms().add(word.getStandardWord());
								if (word.getSynonymItems() != null) {
									for (SynonymItemVO item : word.getSynonymItems()) {
										field.getSynonyms().add(item.getSynonymWord());
									}
								}
							}
						});
					}
				}
			}
			return new SubjectQuerySemanticModel(subjectId, tables);
		} catch (AbstractIntegratedException | SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
