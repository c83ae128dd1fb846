/*
 * Turns a platform analysis metadata description into a design-time data object that holds exactly
 * one entity. Each column becomes a property whose name and associate name are the field key, with
 * the platform field type mapped to number, datetime or string. Primary-key columns are flagged on
 * their property and also recorded in an extension attached to the entity. The node path names the
 * data object and goes into the entity's associate name.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;

import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntityType;
import kd.bos.mservice.abi.data.model.ErpCloudEntityExtension;
import kd.bos.mservice.abi.data.model.ErpEntityExtensionProvider;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;

/**
 * 由业务实体的分析元数据构建设计时数据对象：一个实体，每列一个属性，主键记入实体扩展
 */
public class DesignObjectBuilder {

    public DesigntimeDataObject buildDesigntimeDataObject(QingMeta meta, AbstractSource source, String nodePath, String entityNumber) {
        Entity entity = new Entity();
        entity.setName(entityNumber);
        String displayName = IntegratedHelperImpl.getEntityDisplayName(entityNumber);
        // Falls back to the entity number when no display name is found.
        entity.setAlias(displayName == null ? entityNumber : displayName);
        // Stores the node path and entity number as JSON, which
        // ERPCloudEntityAssociateName.decodeFormJson reads back.
        entity.setAssociateName(ERPCloudEntityAssociateName.encodeToJson(nodePath, entityNumber));
        entity.setSource(source.getName());
        entity.setErpCloudEntityType(ERPCloudEntityType.ENTITY.name());
        ErpCloudEntityExtension extension = new ErpCloudEntityExtension();
        for (Field field : meta.getColumns()) {
            Property property = new Property();
            property.setName(field.getKey());
            property.setAlias(field.getName());
            property.setAssociateName(field.getKey());
            property.setDataType(toDataType(field.getFieldType()));
            property.setPkProperty(field.isPrimaryKey());
            if (field.isPrimaryKey()) {
                // Keyed by entity number, so if there are several key columns, the last one wins.
                extension.getEntityPkFieldMap().put(entityNumber, field.getKey());
            }
            entity.getProperties().add(property);
        }
        entity.setExtensionProvider(new ErpEntityExtensionProvider(extension));

        DesigntimeDataObject designtimeDataObject = new DesigntimeDataObject();
        designtimeDataObject.setName(nodePath);
        designtimeDataObject.getEntities().add(entity);
        return designtimeDataObject;
    }

    private DesigningDataType toDataType(int fieldType) {
        // Int and Number map to NUMBER, and Date and DateTime map to DATETIME; every other type
        // falls through to STRING.
        QingFieldType type = QingFieldType.valueOfNumber(fieldType);
        if (type == QingFieldType.Int || type == QingFieldType.Number) {
            return DesigningDataType.NUMBER;
        } else if (type == QingFieldType.Date || type == QingFieldType.DateTime) {
            return DesigningDataType.DATETIME;
        }
        return DesigningDataType.STRING;
    }
}
