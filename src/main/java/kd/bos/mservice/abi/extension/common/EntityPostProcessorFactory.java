/*
 * Tells whether any row data-extract extension is registered for an entity or, when given, its
 * entry entity.
 */
package kd.bos.mservice.abi.extension.common;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.common.extension.manager.ExtensionConfig;
import com.kingdee.abi.common.extension.manager.ExtensionLoader;

/**
 * 实体（或其分录）是否注册了取数后处理的扩展
 */
public class EntityPostProcessorFactory {
    private static final String DATA_EXTRACT_EXTENSION = "QING_ENTITY_DATA_EXTRACT";

    public static boolean existProcessorForEntity(String appId, String entityNumber, String entryEntityName) {
        // A loader is fetched on every call; no state is kept between calls.
        ExtensionLoader<IQingTableRowDataProcessor> loader = ExtensionLoader.getExtensionLoader(new ExtensionConfig(IQingTableRowDataProcessor.class));
        // The main entity is checked first. The entry entity is looked up only when the main
        // entity has no extension and an entry name was given.
        return !loader.getExtensions(DATA_EXTRACT_EXTENSION, entityNumber).isEmpty()
                || entryEntityName != null && !loader.getExtensions(DATA_EXTRACT_EXTENSION, entryEntityName).isEmpty();
    }
}
