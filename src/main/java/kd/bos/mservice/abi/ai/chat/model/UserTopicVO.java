/*
 * Mutable transfer object that bundles what the chat front end shows for one topic: identity,
 * text, display settings, suggested questions and the topic's metrics and dimensions. It has no
 * logic of its own. Every setter stores the reference it is given, so the lists and the Date are
 * shared with the caller and later changes to them show through. Boxed fields such as initStatus
 * stay null until set.
 */
package kd.bos.mservice.abi.ai.chat.model;

import java.util.Date;
import java.util.List;

/**
 * 聊天前端可用的主题
 */
public class UserTopicVO {

    private String id;

    private String name;

    private String desc;

    /**
     * Date is mutable and the setter keeps the caller's object, so changing that Date afterwards
     * changes this topic's value too.
     */
    private Date updateTime;

    private String number;

    private String type;

    private String aggDateType;

    /**
     * Boxed Boolean, so three states are possible: true, false, or null when never set.
     */
    private Boolean initStatus;

    private String inputTips;

    private String picture;

    private String themeColor;

    /**
     * Each QuestionVO carries its own seq; this class does not sort the list or keep its order in
     * step with those numbers.
     */
    private List<QuestionVO> questions;

    /**
     * Kept independently of metricNames; nothing here keeps the two lists consistent with each
     * other.
     */
    private List<MetricDimensionVO> metricDimensions;

    private List<String> metricNames;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAggDateType() {
        return aggDateType;
    }

    public void setAggDateType(String aggDateType) {
        this.aggDateType = aggDateType;
    }

    public Boolean getInitStatus() {
        return initStatus;
    }

    public void setInitStatus(Boolean initStatus) {
        this.initStatus = initStatus;
    }

    public String getInputTips() {
        return inputTips;
    }

    public void setInputTips(String inputTips) {
        this.inputTips = inputTips;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public List<QuestionVO> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionVO> questions) {
        this.questions = questions;
    }

    public List<MetricDimensionVO> getMetricDimensions() {
        return metricDimensions;
    }

    public void setMetricDimensions(List<MetricDimensionVO> metricDimensions) {
        this.metricDimensions = metricDimensions;
    }

    public List<String> getMetricNames() {
        return metricNames;
    }

    public void setMetricNames(List<String> metricNames) {
        this.metricNames = metricNames;
    }
}
