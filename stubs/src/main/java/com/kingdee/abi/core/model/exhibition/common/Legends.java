// Stand-in for the engine's legends of a chart: the texts of its colours; past ten, the rest are counted as others.
package com.kingdee.abi.core.model.exhibition.common;

import java.util.ArrayList;
import java.util.List;

public class Legends {
	private static final int MAX_TEXTS = 10;

	private final DiscreteColorLegend discreteColor;

	public Legends(List<String> texts) {
		discreteColor = new DiscreteColorLegend(texts);
	}

	public DiscreteColorLegend getDiscreteColor() {
		return discreteColor;
	}

	public static class DiscreteColorLegend {
		private final List<String> texts;

		private final String othersInfo;

		DiscreteColorLegend(List<String> texts) {
			this.texts = new ArrayList<>(texts.subList(0, Math.min(MAX_TEXTS, texts.size())));
			this.othersInfo = texts.size() > MAX_TEXTS ? "其他 " + (texts.size() - MAX_TEXTS) + " 项" : null;
		}

		public List<String> getTexts() {
			return texts;
		}

		public String getOthersInfo() {
			return othersInfo;
		}
	}
}
