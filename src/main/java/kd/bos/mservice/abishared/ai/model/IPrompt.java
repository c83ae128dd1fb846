/*
 * Names a prompt and its language model for PromptUtils' platform call.
 */
package kd.bos.mservice.abishared.ai.model;

/**
 * 提示词：名称和所用的语言模型
 */
public interface IPrompt {

	String getPromptName();

	String getLanguageModel();
}
