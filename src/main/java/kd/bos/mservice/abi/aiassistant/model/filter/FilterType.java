/*
 * Kinds of field value that decide which filter operators a field accepts.
 */
package kd.bos.mservice.abi.aiassistant.model.filter;

public enum FilterType {
    DATE,
    NUMBER,
    TEXT,
}
