/*
 * Enumerates the analysis question types, each carrying a Chinese label that getValue() returns.
 */
package kd.bos.mservice.abi.aianalysis.model;

/**
 * 问题类型
 */
public enum QuestionType {
    COMPARATIVE_ANALYSIS("比较分析"),
    PROPORTION_ANALYSIS("占比分析"),
    TREND_ANALYSIS("趋势分析"),
    INDEX_ANALYSIS("指标分析");

    private String value;

    QuestionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
