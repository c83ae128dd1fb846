/*
 * Keeps, per key, the set of distinct code points of each stored text, and ranks the stored texts
 * against a question by how many of each text's characters also occur in the question. embed fills
 * a key, search reads it and reset drops every key. The store is static, so all callers in the
 * process share it.
 */
package kd.bos.mservice.abishared.embedding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 向量库：按键存放文本的字符向量，检索与问题相近的文本
 */
public class EmbeddingHelper {

	// 文本至少一半的字符出现在问题中才算相近
	private static final double MIN_SCORE = 0.5;

	/**
	 * Maps each key to a map of text to its distinct code points; a text repeated within one embed
	 * call keeps a single entry.
	 */
	private static final Map<String, Map<String, Set<Integer>>> VECTORS = new ConcurrentHashMap<>();

	public static boolean contains(String key) {
		return VECTORS.containsKey(key);
	}

	public static void embed(String key, List<String> texts) {
		Map<String, Set<Integer>> vectors = new ConcurrentHashMap<>();
		for (String text : texts) {
			vectors.put(text, toVector(text));
		}
		// Replaces any earlier texts under the same key instead of merging with them.
		VECTORS.put(key, vectors);
	}

	/**
	 * 按相近程度从高到低取前topN个文本
	 */
	public static List<String> search(String key, String question, int topN) {
		Set<Integer> questionVector = toVector(question);
		Map<String, Double> scores = new ConcurrentHashMap<>();
		// An unknown key gives an empty list.
		for (Map.Entry<String, Set<Integer>> entry : VECTORS.getOrDefault(key, new ConcurrentHashMap<>()).entrySet()) {
			Set<Integer> shared = new HashSet<>(entry.getValue());
			shared.retainAll(questionVector);
			// The score is the share of the text's distinct characters found in the question: text
			// "abcd" with question "ab" gives 2/4 = 0.5, which just passes; an empty text gives
			// 0/0 = NaN, which fails the check and is never returned.
			double score = (double) shared.size() / entry.getValue().size();
			if (score >= MIN_SCORE) {
				scores.put(entry.getKey(), score);
			}
		}
		// Equal scores come back in no defined order, and a negative topN makes limit throw.
		return scores.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue().reversed()).limit(topN)
			.map(Map.Entry::getKey).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * 清空向量库
	 */
	public static void reset() {
		VECTORS.clear();
	}

	private static Set<Integer> toVector(String text) {
		return text.codePoints().boxed().collect(Collectors.toSet());
	}
}
