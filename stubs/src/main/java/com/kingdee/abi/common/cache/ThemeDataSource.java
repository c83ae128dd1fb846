// Stand-in for the engine's data source of an opened theme ("@type":"theme"): the theme's prepared data, its model and
// its entities' rows, kept as the JSON file theme/<themeId>.json under the engine's file folder
// ({"spaceId":..,"model":<box>,"data":{"<entity>":[<row>,..]}}).
package com.kingdee.abi.common.cache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.filesystem.manager.FileFactory;

@JSONType(typeName = "theme")
public class ThemeDataSource extends AbstractDataSource {
	private String themeId;

	@JSONCreator
	public ThemeDataSource(@JSONField(name = "themeId") String themeId) {
		this.themeId = themeId;
	}

	public String getThemeId() {
		return themeId;
	}

	public boolean exists() {
		return themeId != null && Files.exists(file());
	}

	public String getSpaceId() {
		return read().getString("spaceId");
	}

	public Box getBoxModel() {
		return Box.decode(read().getJSONObject("model"));
	}

	public List<JSONObject> getRows(String entityName) {
		JSONObject data = read().getJSONObject("data");
		JSONArray rows = data == null ? null : data.getJSONArray(entityName);
		return rows == null ? new ArrayList<>() : rows.toJavaList(JSONObject.class);
	}

	private Path file() {
		return FileFactory.getRoot().resolve("theme").resolve(themeId + ".json");
	}

	private JSONObject read() {
		if (!exists()) {
			throw new IllegalStateException("no theme " + themeId);
		}
		try {
			return JSON.parseObject(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
