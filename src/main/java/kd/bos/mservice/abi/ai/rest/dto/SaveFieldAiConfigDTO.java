/*
 * Serializable request body describing the AI configuration for one field, identified by subject,
 * table and field name, with a business semantic, an optional session id and a list of synonym
 * entries. Each entry pairs a standard word with its synonym items. Both list fields start as
 * empty lists, so a body that omits them reads back empty rather than null, though the setters can
 * still store null.
 */
package kd.bos.mservice.abi.ai.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class SaveFieldAiConfigDTO implements Serializable {

    private String subjectId;

    private String tableName;

    private String fieldName;

    private String businessSemantic;

    /**
     * The getter returns this same list rather than a copy, so callers that modify it change the
     * DTO's state.
     */
    private List<SynonymEntry> synonyms = new ArrayList<>();

    private String sessionId;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getBusinessSemantic() {
        return businessSemantic;
    }

    public void setBusinessSemantic(String businessSemantic) {
        this.businessSemantic = businessSemantic;
    }

    public List<SynonymEntry> getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(List<SynonymEntry> synonyms) {
        this.synonyms = synonyms;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Nested entry mapping one standard word to the words treated as its synonyms; it is
     * serializable along with the enclosing DTO.
     */
    @ApiModel
    public static class SynonymEntry implements Serializable {

        private String standardWord;

        private List<String> synonymItems = new ArrayList<>();

        public String getStandardWord() {
            return standardWord;
        }

        public void setStandardWord(String standardWord) {
            this.standardWord = standardWord;
        }

        public List<String> getSynonymItems() {
            return synonymItems;
        }

        public void setSynonymItems(List<String> synonymItems) {
            this.synonymItems = synonymItems;
        }
    }
}
