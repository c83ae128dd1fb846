/*
 * Mutable holder for one suggested question; seq is a boxed Integer, so it stays null until set.
 */
package kd.bos.mservice.abi.ai.chat.model;

/**
 * 推荐问题：问题内容和序号
 */
public class QuestionVO {

    private String question;

    private Integer seq;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
