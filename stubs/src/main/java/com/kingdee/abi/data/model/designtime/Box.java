// Stand-in for the engine's theme model (box): entities, relations and sources; sources decode by their type.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.Feature;

public class Box {
	private List<AbstractEntity> entities = new ArrayList<>();

	private List<Relation> relations = new ArrayList<>();

	@JSONField(deserialize = false)
	private List<AbstractSource> sources = new ArrayList<>();

	public static Box decode(JSONObject json) {
		Box box = JSON.parseObject(json.toJSONString(), Box.class, Feature.SupportNonPublicField);
		JSONArray sources = json.getJSONArray("sources");
		for (int i = 0; sources != null && i < sources.size(); i++) {
			box.sources.add(ModelDecoder.decode(sources.getString(i), AbstractSource.class));
		}
		return box;
	}

	public List<AbstractEntity> getEntities() {
		return entities;
	}

	public List<Relation> getRelations() {
		return relations;
	}

	public List<AbstractSource> getSources() {
		return sources;
	}
}
