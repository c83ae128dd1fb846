/*
 * Stored on entities by name; DesignObjectBuilder sets ENTITY.
 */
package kd.bos.mservice.abi.data.model;

/**
 * 业务实体的类型：普通实体，或有取数后处理的实体
 */
public enum ERPCloudEntityType {
    ENTITY, WITH_POST_PROCESSOR_ENTITY
}
