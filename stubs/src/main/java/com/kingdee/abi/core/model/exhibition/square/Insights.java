// Stand-in for the engine's insights of a chart: sentences whose "${name}$" placeholders take their variates' values.
// State 3 means not made yet.
package com.kingdee.abi.core.model.exhibition.square;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Insights {
	public static final int STATE_NOT_MADE = 3;

	private final int state;

	private final List<Insight> insights = new ArrayList<>();

	public Insights(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void addInsight(Insight insight) {
		insights.add(insight);
	}

	public int getInsightCount() {
		return insights.size();
	}

	public Insight getInsight(int index) {
		return insights.get(index);
	}

	public static class Insight {
		private final List<Sentence> sentences;

		public Insight(Sentence... sentences) {
			this.sentences = Arrays.asList(sentences);
		}

		public int getSentenceCount() {
			return sentences.size();
		}

		public Sentence getSentence(int index) {
			return sentences.get(index);
		}
	}

	public static class Sentence {
		private final String text;

		private final List<Variate> variates;

		public Sentence(String text, Variate... variates) {
			this.text = text;
			this.variates = Arrays.asList(variates);
		}

		public String getText() {
			return text;
		}

		public List<Variate> getVariates() {
			return variates;
		}
	}

	public static class Variate {
		private final String name;

		private final String value;

		public Variate(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
