// Stand-in for the engine's exported model of a publish: the record's fields, written as attributes of <publish>.
package com.kingdee.abi.imexport.model.po;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.publish.model.PublishSourceEnum;

public abstract class AbstractPublishModel {
	private String publishId;

	private String name;

	private String path;

	private String tagId;

	private String schemaId;

	private int publishTargetType;

	private PublishSourceEnum sourceType;

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public int getPublishTargetType() {
		return publishTargetType;
	}

	public void setPublishTargetType(int publishTargetType) {
		this.publishTargetType = publishTargetType;
	}

	public PublishSourceEnum getSourceType() {
		return sourceType;
	}

	public void setSourceType(PublishSourceEnum sourceType) {
		this.sourceType = sourceType;
	}

	public IXmlElement toXml() {
		IXmlElement xml = XmlUtil.createNode("publishModel");
		IXmlElement node = XmlUtil.createNode("publish");
		node.setAttribute("id", publishId);
		node.setAttribute("name", name);
		node.setAttribute("path", path);
		node.setAttribute("tagId", tagId);
		node.setAttribute("schemaId", schemaId);
		node.setAttribute("targetType", String.valueOf(publishTargetType));
		node.setAttribute("source", sourceType.name());
		xml.addChild(node);
		return xml;
	}

	public void fromXml(IXmlElement xml) {
		IXmlElement node = xml.getChild("publish");
		publishId = node.getAttribute("id");
		name = node.getAttribute("name");
		path = node.getAttribute("path");
		tagId = node.getAttribute("tagId");
		schemaId = node.getAttribute("schemaId");
		publishTargetType = Integer.parseInt(node.getAttribute("targetType"));
		sourceType = PublishSourceEnum.valueOf(node.getAttribute("source"));
	}
}
