/*
 * Holds a list page's metadata and renders its fields as prompt lines. ListMetaGetter fills the
 * mutable lists in place after construction.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面的元数据：列表字段和单据实体
 */
public class ListMeta {

	private String pageId;
	private final List<ListField> fields = new ArrayList<>();
	private final List<EntityInfo> entityInfos = new ArrayList<>();

	/**
	 * Leaves pageId null, so getDimMemberPrompt would build keys starting with "null".
	 */
	public ListMeta() {
	}

	public ListMeta(String pageId) {
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	/**
	 * Returns the live list; adding to it changes this ListMeta.
	 */
	public List<ListField> getFields() {
		return fields;
	}

	public List<EntityInfo> getEntityInfos() {
		return entityInfos;
	}

	/**
	 * 每个字段一行：字段ID（实体.字段）,字段名称,字段类型
	 */
	public String toPrompt() {
		// Example: entity "bill", field "billno", alias "No.", type TEXT adds the line
		// "bill.billno,No.,TEXT".
		StringBuilder prompt = new StringBuilder("数据表字段依次为字段ID、字段名称、字段类型：\n");
		for (ListField field : fields) {
			prompt.append(field.getEntityName()).append('.').append(field.getFieldName()).append(',').append(field.getAlias())
				.append(',').append(field.getType()).append('\n');
		}
		return prompt.toString();
	}
}
