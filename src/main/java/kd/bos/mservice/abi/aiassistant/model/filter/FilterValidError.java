/*
 * Error kinds reported when a requested field filter fails validation.
 */
package kd.bos.mservice.abi.aiassistant.model.filter;

public enum FilterValidError {
    FIELD_NOT_EXIST,
    FIELD_NOT_SUPPORT_FILTER,
    FIELD_FILTER_INVALID,
}
