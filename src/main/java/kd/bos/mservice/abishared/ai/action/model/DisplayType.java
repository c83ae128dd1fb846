/*
 * A reply shown on its own rather than merged; a null display type merges it.
 */
package kd.bos.mservice.abishared.ai.action.model;

/**
 * 回复的展示方式，未设置时与上一条回复合并展示
 */
public enum DisplayType {
	SEPARATE
}
