/*
 * Gives the three outcomes of an action; FlowHandlerChain continues only on PROCESSING and stops
 * on either of the others.
 */
package kd.bos.mservice.abishared.ai.action.model;

/**
 * 动作响应的状态：成功、处理中（需要再次调用）、失败
 */
public enum StatusEnum {
	SUCCESS,
	PROCESSING,
	ERROR
}
