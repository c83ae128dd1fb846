/*
 * Encodes and decodes an entity's associate name as a two-key JSON object, and splits entity paths
 * on the \001 character. The static helpers work on raw path strings, and the instance getters
 * apply them to the decoded path.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务实体的关联名：实体路径（云、应用、实体编码，以\001分隔）和分录实体名，以JSON保存在实体上
 */
public class ERPCloudEntityAssociateName {
    private static final char SPLIT_CHAR = '\001';

    private String entityPath;

    private String entryEntityName;

    /**
     * Text that is not such a JSON object fails here.
     */
    public static ERPCloudEntityAssociateName decodeFormJson(String json) {
        ERPCloudEntityAssociateName associateName = JsonUtil.decodeFromString(json, ERPCloudEntityAssociateName.class);
        // entityPath is required; entryEntityName may be absent, in which case it stays null.
        if (associateName == null || associateName.entityPath == null) {
            throw new IllegalArgumentException("not an entity associate name: " + json);
        }
        return associateName;
    }

    public static String encodeToJson(String entityPath, String entryEntityName) {
        Map<String, String> associateName = new LinkedHashMap<>();
        associateName.put("entityPath", entityPath);
        associateName.put("entryEntityName", entryEntityName);
        return JsonUtil.encodeToString(associateName);
    }

    public static String createEntityPath(List<String> nodePaths) {
        // Path parts must not contain the split character, or getPathPart will later see extra
        // parts.
        return StringUtils.join(nodePaths, SPLIT_CHAR);
    }

    public static String getAppId(String entityPath) {
        return getPathPart(entityPath, 1);
    }

    public static String getEntityNumber(String entityPath) {
        return getPathPart(entityPath, 2);
    }

    private static String getPathPart(String entityPath, int index) {
        // StringUtils.split treats runs of separators as one and ignores leading ones, so an empty
        // part shifts the indexes; null input gives a null result.
        String[] parts = StringUtils.split(entityPath, SPLIT_CHAR);
        // For example, "c\001a\001e" gives app a at index 1 and entity e at index 2; a shorter
        // path gives null.
        return parts != null && parts.length > index ? parts[index] : null;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public String getAppId() {
        return getAppId(entityPath);
    }

    public String getEntityNumber() {
        return getEntityNumber(entityPath);
    }

    public String getEntryEntityName() {
        return entryEntityName;
    }
}
