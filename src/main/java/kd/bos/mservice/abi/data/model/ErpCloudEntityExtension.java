/*
 * Holds the primary key field of one business entity's main entity and each of its entry entities,
 * keyed by entity name. It can also produce an independent copy.
 */
package kd.bos.mservice.abi.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务实体的扩展信息：各实体（主实体、分录）的主键字段
 */
public class ErpCloudEntityExtension {
    /**
     * Callers fill this map through the getter, because there is no setter.
     */
    private final Map<String, String> entityPkFieldMap = new HashMap<>();

    public ErpCloudEntityExtension makeCopy() {
        ErpCloudEntityExtension copy = new ErpCloudEntityExtension();
        // The map entries are copied into the copy's own map, so later puts on either object do
        // not show in the other.
        copy.entityPkFieldMap.putAll(entityPkFieldMap);
        return copy;
    }

    public Map<String, String> getEntityPkFieldMap() {
        return entityPkFieldMap;
    }
}
