/*
 * Places schemas in the space of the business tag each one carries, in two steps. SchemaManageDao
 * loads the schema, then SpaceAccessUtil resolves its tag as a BIZ_TAG resource, and the schema is
 * given that entry's space id. The single-id form returns not-exist only when the schema itself is
 * missing, while the batch form does one query and then resolves one tag per returned schema.
 */
package kd.bos.mservice.abi.space.theme;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceAccessUtil;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.schema.dao.SchemaManageDao;
import com.kingdee.abi.schema.model.SchemaBO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * schema的资源ID转换器
 *
 */
public class SchemaIdConverter implements ISpaceIdConverter {

    /**
     * Created once from the shared executor and used by both convert methods.
     */
    private SchemaManageDao schemaManageDao = new SchemaManageDao(DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        //数据模型归属对应的业务标签的父空间
        SchemaBO schemaById = schemaManageDao.findSchemaById(resourceId);
        if (schemaById == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.SCHEMA, resourceId);
        }
        // The tag entry's isExist() is not consulted; once the schema row is found, the schema is
        // reported as existing with whatever space id the tag entry carries.
        SpaceResourceEntry bizTagEntry = SpaceAccessUtil.convertToSpaceResourceEntry(schemaById.getBizTag(), SpaceResourceEnum.BIZ_TAG);
        return SpaceResourceEntry.exist(bizTagEntry.getSpaceId(), SpaceResourceEnum.SCHEMA, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // A null DAO result yields an empty list. Otherwise each schema found takes the space id
        // of the entry resolved for its biz tag, as in the single-id convert.
        List<SchemaBO> schemaBOS = schemaManageDao.findSchemaByIds(resourceIds);
        if (schemaBOS == null) {
            return Collections.emptyList();
        }
        List<SpaceResourceEntry> entries = new ArrayList<>(schemaBOS.size());
        // Each schema costs one utility resolution, so a batch of n found schemas makes one query
        // plus n tag lookups, and unknown ids produce no entry.
        for (SchemaBO schemaBO : schemaBOS) {
            SpaceResourceEntry bizTagEntry = SpaceAccessUtil.convertToSpaceResourceEntry(schemaBO.getBizTag(), SpaceResourceEnum.BIZ_TAG);
            // The entry id comes from the row's getfId(), so entries follow the DAO's order.
            entries.add(SpaceResourceEntry.exist(bizTagEntry.getSpaceId(), SpaceResourceEnum.SCHEMA, schemaBO.getfId()));
        }
        return entries;
    }
}
