/*
 * Enumerates the AI language model choices; the constants carry no data.
 */
package kd.bos.mservice.abi.aianalysis.model;

/**
 * AI模型
 *
 */
public enum LanguageModel {

    BAIDU_ERNIE_BOT,
    AZURE_GPT_40,
    BAIDU_ERNIE_BOT_PRO
}
