// Stand-in for the AI app's prompt service, with no model behind it: it fills the variables into the prompt, keeps each
// session's messages, and answers the embedded assistant's prompts by plain rules over the question and the field lines
// ("id,name,TEXT|NUMBER|DATE") and member lines ("name的取值有：a、b") of the prompt and the session's earlier prompts,
// in the JSON or HTML form each prompt asks for. The reply is {errCode, errMsg, data: {llmValue}}.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

public class GaiPromptService {
	private static final Map<String, List<String>> MESSAGES = new ConcurrentHashMap<>();

	private static final Pattern FIELD_LINE = Pattern.compile("^([\\w.]+),([^,\\n]+),(TEXT|NUMBER|DATE)$", Pattern.MULTILINE);

	private static final Pattern MEMBER_LINE = Pattern.compile("^(.+?)的取值有：(.+)$", Pattern.MULTILINE);

	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

	private static final String[][] DATE_WORDS = { { "今天", "TODAY" }, { "本周", "THIS_WEEK" }, { "本月", "THIS_MONTH" },
			{ "上个月", "LAST_MONTH" }, { "上月", "LAST_MONTH" }, { "过去一个月", "PAST_MONTH" }, { "过去三个月", "PAST_THREE_MONTHS" } };

	private static final String[][] NUMBER_WORDS = { { "大于等于", "GREATER_EQUAL" }, { "小于等于", "LESS_EQUAL" },
			{ "不等于", "NOT_EQUAL" }, { "大于", "GREATER" }, { "小于", "LESS" }, { "等于", "EQUAL" } };

	public static Map<String, Object> syncCallUseHistoryMsg(String sessionId, String promptName, String template, String input,
			Map<String, String> variables, String languageModel) {
		String prompt = template;
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			prompt = prompt.replace("${" + variable.getKey() + "}", variable.getValue() == null ? "" : variable.getValue());
		}
		List<String> messages = messages(sessionId);
		String conversation = String.join("\n", messages) + "\n" + prompt;
		String answer;
		if ("嵌入式AI分析_意图分类".equals(promptName)) {
			answer = json(classify(input));
		} else if ("嵌入式AI分析_生成过滤条件".equals(promptName)) {
			answer = json(filters(prompt, input));
		} else if ("嵌入式AI分析_生成图表".equals(promptName)) {
			answer = json(charts(conversation, input));
		} else if ("嵌入式AI分析_洞察润色".equals(promptName)) {
			answer = "```html\n<p>" + variables.get("insight") + "</p>\n```";
		} else if ("嵌入式AI分析_生成推荐问题".equals(promptName)) {
			answer = json(questions(conversation, input));
		} else {
			Map<String, Object> reply = new HashMap<>();
			reply.put("errCode", "1");
			reply.put("errMsg", "no prompt " + promptName);
			return reply;
		}
		messages.add(prompt + "\n" + input);
		messages.add(answer);
		Map<String, Object> data = new HashMap<>();
		data.put("llmValue", answer);
		Map<String, Object> reply = new HashMap<>();
		reply.put("errCode", "0");
		reply.put("data", data);
		return reply;
	}

	static List<String> messages(String sessionId) {
		return MESSAGES.computeIfAbsent(String.valueOf(sessionId), k -> new CopyOnWriteArrayList<>());
	}

	private static String json(Object value) {
		return "```json\n" + JSON.toJSONString(value) + "\n```";
	}

	private static List<Map<String, Object>> classify(String input) {
		List<Map<String, Object>> intents = new ArrayList<>();
		if (input.contains("重新过滤")) {
			intents.add(item("intent", "re_filter_bill", "explain", "清空原有过滤条件后重新过滤"));
		} else if (input.contains("保存")) {
			intents.add(item("intent", "save_chart", "explain", "保存分析内容"));
		} else {
			if (containsAny(input, "过滤", "筛选", "查询", "查找")) {
				intents.add(item("intent", "filter_bill", "explain", "按条件过滤单据"));
			}
			if (containsAny(input, "图", "统计", "分析", "分布", "趋势", "占比", "汇总")) {
				intents.add(item("intent", "generate_chart", "explain", "对单据做统计分析"));
			}
		}
		if (intents.isEmpty()) {
			intents.add(item("intent", "unknown", "explain", "与当前单据无关"));
		}
		return intents;
	}

	private static List<Map<String, Object>> filters(String prompt, String input) {
		Map<String, String[]> fields = fields(prompt);
		List<Map<String, Object>> filters = new ArrayList<>();
		if (containsAny(input, "清空", "清除")) {
			if (containsAny(input, "全部", "所有")) {
				filters.add(item("fieldName", "*", "removeFilter", true));
			}
			for (Map.Entry<String, String[]> field : fields.entrySet()) {
				if (input.contains(field.getKey())) {
					filters.add(item("fieldName", field.getKey(), "filterType", field.getValue()[1], "removeFilter", true));
				}
			}
			return filters;
		}
		Map<String, List<String>> members = new HashMap<>();
		Matcher memberLine = MEMBER_LINE.matcher(prompt);
		while (memberLine.find()) {
			members.put(memberLine.group(1), Arrays.asList(memberLine.group(2).split("、")));
		}
		boolean dateNamed = fields.entrySet().stream().anyMatch(f -> "DATE".equals(f.getValue()[1]) && input.contains(f.getKey()));
		boolean dateTaken = false;
		for (Map.Entry<String, String[]> field : fields.entrySet()) {
			String name = field.getKey();
			String type = field.getValue()[1];
			if ("DATE".equals(type) && (input.contains(name) || !dateNamed && !dateTaken)) {
				dateTaken = true;
				filters.addAll(dateFilters(name, input));
			} else if ("NUMBER".equals(type)) {
				for (String[] word : NUMBER_WORDS) {
					Matcher m = Pattern.compile(Pattern.quote(name + word[0]) + "(-?\\d+(\\.\\d+)?)").matcher(input);
					if (m.find()) {
						filters.add(filter(name, word[1], Arrays.asList(m.group(1)), type));
						break;
					}
				}
			} else if ("TEXT".equals(type)) {
				List<String> hits = new ArrayList<>();
				for (String member : members.getOrDefault(name, new ArrayList<>())) {
					if (input.contains(member)) {
						hits.add(member);
					}
				}
				Matcher m = Pattern.compile(Pattern.quote(name) + "(是|为|包含)([^，,。；;的\\s]+)").matcher(input);
				if (!hits.isEmpty()) {
					filters.add(filter(name, hits.size() == 1 ? "EQUAL" : "IN", hits, type));
				} else if (m.find()) {
					filters.add(filter(name, "包含".equals(m.group(1)) ? "CONTAINS" : "EQUAL", Arrays.asList(m.group(2)), type));
				}
			}
		}
		return filters;
	}

	private static List<Map<String, Object>> dateFilters(String name, String input) {
		List<Map<String, Object>> filters = new ArrayList<>();
		for (String[] word : DATE_WORDS) {
			if (input.contains(word[0])) {
				filters.add(filter(name, word[1], new ArrayList<>(), "DATE"));
				break;
			}
		}
		List<String> dates = new ArrayList<>();
		Matcher m = DATE.matcher(input);
		while (m.find()) {
			dates.add(m.group());
		}
		if (dates.size() == 1) {
			filters.add(filter(name, "EQUAL", dates, "DATE"));
		} else if (dates.size() > 1) {
			filters.add(filter(name, "BETWEEN", dates.subList(0, 2), "DATE"));
		}
		return filters;
	}

	private static List<Map<String, Object>> charts(String conversation, String input) {
		List<Map<String, Object>> dimensions = new ArrayList<>();
		List<Map<String, Object>> measures = new ArrayList<>();
		List<Map.Entry<String, String[]>> named = new ArrayList<>();
		for (Map.Entry<String, String[]> field : fields(conversation).entrySet()) {
			if (input.contains(field.getKey())) {
				named.add(field);
			}
		}
		named.sort((a, b) -> input.indexOf(a.getKey()) - input.indexOf(b.getKey()));
		for (Map.Entry<String, String[]> field : named) {
			if ("NUMBER".equals(field.getValue()[1])) {
				measures.add(item("fieldFullName", field.getValue()[0], "aggregation", input.contains("平均") ? "AVG" : "SUM"));
			} else {
				dimensions.add(item("fieldFullName", field.getValue()[0]));
			}
		}
		if (measures.isEmpty() && !dimensions.isEmpty() && containsAny(input, "数量", "多少", "个数")) {
			measures.add(item("fieldFullName", dimensions.get(0).get("fieldFullName"), "aggregation", "COUNT"));
		}
		List<Map<String, Object>> views = new ArrayList<>();
		if (dimensions.isEmpty() && measures.isEmpty()) {
			return views;
		}
		String viewType = containsAny(input, "占比", "比例") ? "PIE" : input.contains("趋势") ? "LINE" : "BAR";
		Map<String, Object> view = item("viewType", viewType, "title", input.replaceAll("[？?。！!]+$", ""), "dimensions", dimensions,
				"measures", measures, "filters", new ArrayList<>());
		Matcher top = Pattern.compile("前(\\d+)").matcher(input);
		if (top.find() && !measures.isEmpty()) {
			view.put("attribute", item("topN", Integer.valueOf(top.group(1)), "sortByField", measures.get(0).get("fieldFullName"),
					"sortAscend", false));
		}
		views.add(view);
		return views;
	}

	private static List<String> questions(String conversation, String input) {
		List<String> questions = new ArrayList<>();
		for (Map.Entry<String, String[]> field : fields(conversation).entrySet()) {
			if (!"NUMBER".equals(field.getValue()[1]) && !input.contains(field.getKey()) && questions.size() < 3) {
				questions.add("按" + field.getKey() + "统计单据数量");
			}
		}
		return questions;
	}

	// name -> {id, type}, in the order of the lines
	private static Map<String, String[]> fields(String text) {
		Map<String, String[]> fields = new LinkedHashMap<>();
		Matcher m = FIELD_LINE.matcher(text);
		while (m.find()) {
			fields.put(m.group(2), new String[] { m.group(1), m.group(3) });
		}
		return fields;
	}

	private static Map<String, Object> filter(String name, String operator, List<String> values, String type) {
		return item("fieldName", name, "operator", operator, "values", values, "filterType", type);
	}

	private static Map<String, Object> item(Object... keyValues) {
		Map<String, Object> item = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			item.put((String) keyValues[i], keyValues[i + 1]);
		}
		return item;
	}

	private static boolean containsAny(String text, String... words) {
		for (String word : words) {
			if (text.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
