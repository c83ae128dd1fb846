/*
 * Bean holding the state of parsing recommended questions from streamed text: the questions found
 * so far, the place where the next parse resumes, and whether parsing is finished.
 */
package kd.bos.mservice.abi.aianalysis.model;

import java.util.List;

/**
 * 推荐问题：已解析到的问题、下次解析的位置以及是否结束
 */
public class RecommendedQuestion {

	/**
	 * The position the next parse starts from; it is 0 until set.
	 */
	private int index;
	private boolean end;
	private List<String> questions;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public List<String> getQuestions() {
		return questions;
	}

	public void setQuestions(List<String> questions) {
		this.questions = questions;
	}
}
