// Stand-in for the engine's files of an agent session: the files in the session's working directory.
package com.kingdee.abi.ai.harness.domain;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.kingdee.abi.ai.harness.opencode.OpenCodeDirectoryResolver;
import com.kingdee.abi.util.StringUtils;

public class OpenCodeFileDomain {
	public Object listFileStatus(String sessionId) throws IOException {
		Path directory = Paths.get(OpenCodeDirectoryResolver.resolve(sessionId));
		List<Map<String, Object>> files = new ArrayList<>();
		if (!Files.isDirectory(directory)) {
			return files;
		}
		try (Stream<Path> paths = Files.walk(directory)) {
			for (Path path : paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				Map<String, Object> file = new LinkedHashMap<>();
				file.put("path", directory.relativize(path).toString().replace(File.separatorChar, '/'));
				file.put("status", "added");
				file.put("size", Files.size(path));
				files.add(file);
			}
		}
		return files;
	}

	public Object readFileContent(String sessionId, String filePath) throws IOException {
		if (StringUtils.isEmpty(filePath)) {
			throw new IllegalArgumentException("filePath is required");
		}
		Path directory = Paths.get(OpenCodeDirectoryResolver.resolve(sessionId));
		Path file = directory.resolve(filePath).normalize();
		if (!file.startsWith(directory)) {
			throw new IllegalArgumentException("filePath is outside the session directory: " + filePath);
		}
		if (!Files.isRegularFile(file)) {
			throw new IllegalArgumentException("file not found: " + filePath);
		}
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("path", filePath);
		content.put("content", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		return content;
	}
}
