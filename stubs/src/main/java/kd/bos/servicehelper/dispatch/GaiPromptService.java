// Stand-in for the AI app's prompt service, with no model behind it: it fills the variables into the prompt, keeps each
// session's messages, and answers the embedded assistant's prompts by plain rules over the question and the field lines
// ("id,name,TEXT|NUMBER|DATE") and member lines ("name的取值有：a、b") of the prompt and the session's earlier prompts,
// in the JSON or HTML form each prompt asks for. The reply is {errCode, errMsg, data: {llmValue}}. A stored prompt (its
// name found by id in T_GAI_PROMPT) is answered from the question and the table lines ("n. id name TYPE") of its
// variables; an asynchronous call streams the answer in pieces to its call-back and replies with data {task_id}.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DispatchServiceHelper;

public class GaiPromptService {
	private static final Map<String, List<String>> MESSAGES = new ConcurrentHashMap<>();

	private static final Pattern FIELD_LINE = Pattern.compile("^([\\w.]+),([^,\\n]+),(TEXT|NUMBER|DATE)$", Pattern.MULTILINE);

	private static final Pattern MEMBER_LINE = Pattern.compile("^(.+?)的取值有：(.+)$", Pattern.MULTILINE);

	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

	private static final String[][] DATE_WORDS = { { "今天", "TODAY" }, { "本周", "THIS_WEEK" }, { "本月", "THIS_MONTH" },
			{ "上个月", "LAST_MONTH" }, { "上月", "LAST_MONTH" }, { "过去一个月", "PAST_MONTH" }, { "过去三个月", "PAST_THREE_MONTHS" } };

	private static final String[][] NUMBER_WORDS = { { "大于等于", "GREATER_EQUAL" }, { "小于等于", "LESS_EQUAL" },
			{ "不等于", "NOT_EQUAL" }, { "大于", "GREATER" }, { "小于", "LESS" }, { "等于", "EQUAL" } };

	private static final int STREAM_PIECE = 8;

	private static final Pattern TABLE = Pattern.compile("数据表ID是(\\S+?)，");

	private static final Pattern FIELD = Pattern.compile("^\\d+\\. (\\S+) (\\S+) (\\S+)$");

	private static final Pattern QUOTED = Pattern.compile("“(.*?)”");

	private static final String[][] QUESTION_TYPES = {
			{ "比较分析", "COMPARATIVE_ANALYSIS", "不同{dim}的{num}对比如何？", "{num}在各{dim}之间相差多少？", "哪个{dim}的{num}最高？" },
			{ "占比分析", "PROPORTION_ANALYSIS", "各{dim}在{num}中的占比是多少？", "{num}主要来自哪些{dim}？", "占{num}最多的{dim}是哪个？" },
			{ "趋势分析", "TREND_ANALYSIS", "{num}随{date}变化的趋势如何？", "按{date}看{num}是上升还是下降？", "{num}在哪段{date}最高？" },
			{ "指标分析", "INDEX_ANALYSIS", "{num}的合计是多少？", "{num}的平均值是多少？", "{num}的最大值是多少？" } };

	/**
	 * languageModel is ignored. The platform's service sends the filled prompt to the chosen
	 * model; this stub answers only the five names below, by keyword rules over the input, and
	 * replies errCode 1 for any other name.
	 */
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
			// The insight comes back unchanged inside one paragraph, where the platform's model
			// would reword it.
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
			measures.add(item("fieldFullName", dimensions.get(0).get("fieldFullName"), "aggregation", "CNT"));
		}
		List<Map<String, Object>> views = new ArrayList<>();
		if (dimensions.isEmpty() && measures.isEmpty()) {
			return views;
		}
		String viewType = containsAny(input, "占比", "比例") ? "Pie" : input.contains("趋势") ? "Line" : "Bar";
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

	/**
	 * The stored prompt is read only for its name; its text is never filled or sent to a model as
	 * the platform does. The answer is built from the question and the tableInfo variable alone.
	 */
	public static Map<String, Object> syncCall(Long promptId, String question, Map<String, String> variables) {
		String name = promptName(promptId);
		return name == null ? error(promptId) : success("llmValue", answerPrompt(name, question, variables));
	}

	public static Map<String, Object> asyncCall(Map<String, String> callBack, boolean stream, Long promptId, String question, Map<String, String> variables) {
		String name = promptName(promptId);
		if (name == null) {
			return error(promptId);
		}
		String taskId = UUID.randomUUID().toString();
		String answer = answerPrompt(name, question, variables);
		// The answer is complete before the thread starts. The thread only cuts it into pieces of
		// STREAM_PIECE characters, or one piece when not streaming, and pauses 100 ms before each
		// one, whereas the platform streams the model's output as it is generated.
		Thread thread = new Thread(() -> {
			int piece = stream ? STREAM_PIECE : answer.length();
			for (int i = 0; i < answer.length(); i += piece) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				DispatchServiceHelper.invokeBizService(callBack.get("cloudId"), callBack.get("appId"), callBack.get("serviceName"),
						callBack.get("methodName"), taskId, answer.substring(i, Math.min(answer.length(), i + piece)));
			}
		}, "gai-stream");
		thread.setDaemon(true);
		thread.start();
		return success("task_id", taskId);
	}

	private static String promptName(Long promptId) {
		return DB.query(new DBRoute("aidb"), "SELECT FNAME FROM T_GAI_PROMPT WHERE FID = ?", new Object[] { promptId },
				rs -> rs.next() ? rs.getString("FNAME") : null);
	}

	private static Map<String, Object> success(String key, String value) {
		Map<String, String> data = new HashMap<>();
		data.put(key, value);
		Map<String, Object> result = new HashMap<>();
		result.put("errCode", "0");
		result.put("data", data);
		return result;
	}

	private static Map<String, Object> error(Long promptId) {
		Map<String, Object> result = new HashMap<>();
		result.put("errCode", "404");
		result.put("errMsg", "no prompt " + promptId);
		return result;
	}

	private static String answerPrompt(String promptName, String question, Map<String, String> variables) {
		List<String[]> fields = tableFields(variables.get("tableInfo"));
		switch (promptName) {
			case "轻分析_生成图表":
				return analysisViews(question, fields);
			case "轻分析_推荐问题_主题":
				return themeQuestions(question, fields);
			case "轻分析_推荐问题_图表":
				return chartQuestions(question, fields);
			case "轻分析_生成报告":
				return report(question);
			default:
				return "无法回答：" + question;
		}
	}

	// each field of the table description: {table, field id, field name, type}
	private static List<String[]> tableFields(String tableInfo) {
		List<String[]> fields = new ArrayList<>();
		String table = null;
		for (String line : tableInfo == null ? new String[0] : tableInfo.split("\n")) {
			Matcher tableMatcher = TABLE.matcher(line);
			Matcher fieldMatcher = FIELD.matcher(line);
			if (tableMatcher.find()) {
				table = tableMatcher.group(1);
			} else if (fieldMatcher.find()) {
				fields.add(new String[] { table, fieldMatcher.group(1), fieldMatcher.group(2), fieldMatcher.group(3) });
			}
		}
		return fields;
	}

	private static List<String[]> ofType(List<String[]> fields, String type, boolean is) {
		List<String[]> result = new ArrayList<>();
		for (String[] field : fields) {
			if (type.equals(field[3]) == is) {
				result.add(field);
			}
		}
		return result;
	}

	// The chart shows the fields the question names: numbers as measures, the others as dimensions.
	private static String analysisViews(String question, List<String[]> fields) {
		List<String[]> named = new ArrayList<>();
		for (String[] field : fields) {
			if (question.contains(field[2]) || question.contains(field[1])) {
				named.add(field);
			}
		}
		List<String[]> dimensions = ofType(named, "NUMBER", false);
		List<String[]> measures = ofType(named, "NUMBER", true);
		if (named.isEmpty()) {
			return "问题中没有提到数据表的字段，无法生成图表。";
		}
		String aggregation = question.contains("平均") ? "AVG" : question.matches(".*(最大|最高).*") ? "MAX"
				: question.matches(".*(最小|最低).*") ? "MIN" : measures.isEmpty() ? "CNT" : "SUM";
		if (measures.isEmpty()) {
			measures.add(dimensions.get(0));
		}
		boolean several = dimensions.size() > 1 || measures.size() > 1;
		String type = dimensions.isEmpty() ? "Kpi" : question.contains("趋势") ? (several ? "SeriesLine" : "Line")
				: question.contains("占比") && !several ? "Pie" : several ? "SeriesColumn" : "Column";
		String title = question.replaceAll("[？?]$", "");
		JSONArray views = new JSONArray();
		views.add(analysisView(title, type, dimensions, measures, aggregation));
		views.add(analysisView(title + "明细", "Grid", dimensions, measures, aggregation));
		return "根据问题可以生成以下图表：\n" + views.toJSONString();
	}

	private static JSONObject analysisView(String title, String type, List<String[]> dimensions, List<String[]> measures, String aggregation) {
		JSONArray dimensionArray = new JSONArray();
		for (String[] field : dimensions) {
			dimensionArray.add(new JSONObject().fluentPut("field", field[0] + "." + field[1]));
		}
		JSONArray measureArray = new JSONArray();
		for (String[] field : measures) {
			measureArray.add(new JSONObject().fluentPut("field", field[0] + "." + field[1]).fluentPut("aggregation", aggregation));
		}
		return new JSONObject(new LinkedHashMap<>()).fluentPut("title", title).fluentPut("type", type)
				.fluentPut("dimensions", dimensionArray).fluentPut("measures", measureArray).fluentPut("filters", new JSONArray());
	}

	private static String fill(String template, List<String[]> fields, int i) {
		List<String[]> numbers = ofType(fields, "NUMBER", true);
		List<String[]> dates = ofType(fields, "DATE", true);
		List<String[]> others = ofType(ofType(fields, "NUMBER", false), "DATE", false);
		return template.replace("{dim}", name(others.isEmpty() ? fields : others, i)).replace("{num}", name(numbers.isEmpty() ? fields : numbers, i))
				.replace("{date}", name(dates.isEmpty() ? fields : dates, i));
	}

	private static String name(List<String[]> fields, int i) {
		return fields.isEmpty() ? "数据" : fields.get(i % fields.size())[2];
	}

	// three questions for each type of question the question names, under the type's key
	private static String themeQuestions(String question, List<String[]> fields) {
		JSONObject answer = new JSONObject(new LinkedHashMap<>());
		for (String[] type : QUESTION_TYPES) {
			if (question.contains(type[0])) {
				JSONArray questions = new JSONArray();
				for (int i = 0; i < 3; i++) {
					questions.add(fill(type[2 + i], fields, i));
				}
				answer.put(type[1], questions);
			}
		}
		return "推荐的问题如下：\n" + answer.toJSONString();
	}

	// four questions on a chart; the question quotes its dimensions, measures and title, then the questions to avoid
	private static String chartQuestions(String question, List<String[]> fields) {
		List<String> quoted = new ArrayList<>();
		Matcher matcher = QUOTED.matcher(question);
		while (matcher.find()) {
			quoted.add(matcher.group(1));
		}
		String title = quoted.size() > 2 ? quoted.get(2) : "图表";
		List<String> candidates = new ArrayList<>();
		candidates.add("为什么" + title + "各项差异较大？");
		candidates.add(title + "中哪一项最突出？");
		for (int i = 0; i < fields.size(); i++) {
			for (int type : new int[] { 0, 1, 3 }) {
				candidates.add(fill(QUESTION_TYPES[type][2], fields, i));
			}
		}
		JSONArray questions = new JSONArray();
		for (String candidate : candidates) {
			if (questions.size() < 4 && !questions.contains(candidate) && !quoted.subList(Math.min(3, quoted.size()), quoted.size()).contains(candidate)) {
				questions.add(candidate);
			}
		}
		return new JSONObject().fluentPut("questions", questions).toJSONString();
	}

	// background, overall summary and one polished insight per title of the items the question lists
	private static String report(String question) {
		Matcher theme = Pattern.compile("以下列出了“(.*?)”业务主题").matcher(question);
		String themeName = theme.find() ? theme.group(1) : "";
		List<String> titles = new ArrayList<>();
		JSONArray insights = new JSONArray();
		StringBuilder summary = new StringBuilder("综合各方向的分析：");
		Matcher item = Pattern.compile("- 标题：(.*)\n  标题ID：(.*)\n  洞察信息：(.*)").matcher(question);
		while (item.find()) {
			titles.add(item.group(1));
			summary.append(item.group(1)).append("方面，").append(item.group(3));
			insights.add(new JSONObject().fluentPut("id", item.group(2)).fluentPut("content", "从“" + item.group(1) + "”来看，" + item.group(3)));
		}
		summary.append("建议持续关注上述指标的变化，对表现较弱的部分制定改进措施。");
		String background = "本报告基于“" + themeName + "”业务主题，围绕" + String.join("、", titles) + "等方向展开分析，帮助了解业务现状，找出需要关注的重点。";
		return "```json\n" + new JSONObject(new LinkedHashMap<>()).fluentPut("background", background).fluentPut("summaryInfo", summary.toString())
				.fluentPut("insights", insights).toJSONString() + "\n```";
	}
}
