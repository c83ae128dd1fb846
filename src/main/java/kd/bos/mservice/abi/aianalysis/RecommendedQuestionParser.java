/*
 * Extracts question strings step by step from a JSON-like text that may still be incomplete. It
 * resumes from the position stored in the RecommendedQuestion. It then writes back the new
 * position, the questions found in this call, and whether a closing brace has appeared.
 */
package kd.bos.mservice.abi.aianalysis;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.aianalysis.model.RecommendedQuestion;

public class RecommendedQuestionParser {

	private static String PREFIX = "{\"questions\":[";
	
	private static String END_CHAR = "}";
	
	private static String SPLIT_CHAR = "\"";
	
	/**
	 * 解析GPT返回的文本
	 */
	public static RecommendedQuestion parseGPTText(RecommendedQuestion recommendedQuestion, String content) {
		
		List<String> questions = new ArrayList<>();
		int index = recommendedQuestion.getIndex();
		// Whitespace outside quotes is stripped first, so the prefix matches however the text is
		// spaced. The stored index counts positions in this stripped text.
		content = removeWhitespaceOutsideQuotes(content);
		
		// On the first call, scanning starts right after the prefix. If the prefix is not present
		// yet, index stays 0 and the loop below is skipped.
		if (index == 0) {
			int prefixIndex = content.indexOf(PREFIX);
			if (prefixIndex != -1) {
				index = prefixIndex + PREFIX.length();
			}
		}
		
		boolean isFinished = false;
		// Each pass takes the text between the next pair of quotes. For example,
		// {"questions":["A?","B"]} starts at 14 and yields A, then B, ending at 22. An unpaired
		// quote stops the loop with index left before it, so a later call reads that question
		// again.
		while (index != 0 && !isFinished) {
			int startIndex = content.indexOf(SPLIT_CHAR, index);
			if (startIndex == -1) {
				isFinished = true;
			} else {
				int endIndex = content.indexOf(SPLIT_CHAR, startIndex + 1);
				if (endIndex == -1) {
					isFinished = true;
				} else {
					String question = content.substring(startIndex + 1, endIndex);
					// Exactly one trailing full-width or ASCII question mark is removed.
					if (question.endsWith("？") || question.endsWith("?")) {
						question = question.substring(0, question.length() - 1);
					}
					questions.add(question);
					index = endIndex + 1;
				}
			}
		}
		
		// The end is flagged once a closing brace appears at or after the final index.
		if (content.indexOf(END_CHAR, index) != -1) {
			recommendedQuestion.setEnd(true);
		}
		recommendedQuestion.setIndex(index);
		recommendedQuestion.setQuestions(questions);
		
		return recommendedQuestion;
		
	}
	
	/**
	 * Toggles state at every double-quote character. Whitespace between quotes is kept, and all
	 * other whitespace is dropped.
	 */
	private static String removeWhitespaceOutsideQuotes(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		boolean inQuotes = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
			}
			if (inQuotes || !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
