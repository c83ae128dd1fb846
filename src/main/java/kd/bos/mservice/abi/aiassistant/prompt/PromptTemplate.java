/*
 * Looks up a prompt by enum. The lowercased enum name selects a tenant property, and when that is
 * empty, a same-named .txt resource in this class's package. The chosen text is stored unchanged
 * and returned by getContent.
 */
package kd.bos.mservice.abi.aiassistant.prompt;

import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.aiassistant.model.Constants;
import kd.bos.mservice.abi.aiassistant.model.PromptEnum;

/**
 * 提示词模板，${变量}由平台按变量填充。租户属性 abi.ai.embedded.prompt.<提示词>（如 abi.ai.embedded.prompt.classify_intent）
 * 非空时使用该属性，否则使用本包内同名的模板文件
 */
public class PromptTemplate {

	private final String content;

	private PromptTemplate(String content) {
		this.content = content;
	}

	public static PromptTemplate from(PromptEnum promptEnum) {
		// Lowercasing keeps the property suffix and the resource file name spelled the same.
		String name = promptEnum.name().toLowerCase();
		String content = SystemPropertyUtil.getTenantProperty(Constants.PROPERTY_EMBEDDED_AI_PROMPT + "." + name);
		if (StringUtils.isEmpty(content)) {
			content = readTemplate(name + ".txt");
		}
		return new PromptTemplate(content);
	}

	public String getContent() {
		return content;
	}

	private static String readTemplate(String fileName) {
		// A relative resource name resolves against this class's package, and the text is decoded
		// as UTF-8.
		try (InputStream in = PromptTemplate.class.getResourceAsStream(fileName);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			// Lines are rejoined with "\n", so CRLF endings become LF and the final newline is
			// dropped.
			return reader.lines().collect(Collectors.joining("\n"));
		} catch (IOException e) {
			// Read failures become unchecked exceptions that name the file.
			throw new IllegalStateException("read prompt template " + fileName + " error", e);
		}
	}
}
