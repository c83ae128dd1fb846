/*
 * Reads the current list page's view to build a ListMeta of its entities and visible fields, and
 * turns that into prompt text. The text lists each field, then the member values of fields that
 * have them. When a registered IEmbeddingNecessary says so, members are stored in a vector index
 * once per page, entity and field, and only the nearest matches to the question are listed.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.util.CollectionUtils;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.mservice.abishared.ai.listmeta.data.IEmbeddingNecessary;
import kd.bos.mservice.abishared.ai.listmeta.model.EntityInfo;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;

/**
 * 取单据列表页面的元数据及其提示词
 */
public class ListMetaGetter {

	// 每个字段最多提示的相近成员数
	private static final int MEMBER_TOP_N = 5;

	/**
	 * 列表中显示的字段和单据的实体；不是列表页面时为null
	 */
	public static ListMeta getMeta(String pageId) {
		// getViewNoPlugin looks up the view for this page id in the current session.
		IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		// A null view also fails instanceof, so a missing page returns null too.
		if (!(view instanceof ListView)) {
			return null;
		}
		ListView listView = (ListView) view;
		ListMeta meta = new ListMeta(pageId);
		for (ListView.Entity entity : listView.getEntities()) {
			meta.getEntityInfos().add(new EntityInfo(entity.id, entity.parentId));
		}
		for (ListView.Field field : listView.getFields()) {
			// Only fields flagged for the list become ListFields; hidden fields are not in the
			// prompt or usable as filter aliases.
			if (field.list) {
				meta.getFields().add(new ListField(field.caption, field.entity, field.key, field.type, field.filter, field.items));
			}
		}
		return meta;
	}

	/**
	 * 字段提示词加上与问题相关的维度成员提示词
	 */
	public static String getMetaPrompt(String pageId, String input) {
		ListMeta meta = getMeta(pageId);
		if (meta == null) {
			// Returns an empty string rather than null, so callers can concatenate it without a
			// check.
			return "";
		}
		return meta.toPrompt() + getDimMemberPrompt(meta, input);
	}

	public static boolean isListFilterExist(String pageId) {
		IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		// False for a missing or non-list page, and for a list with no filters.
		return view instanceof ListView && !((ListView) view).getFilters().isEmpty();
	}

	/**
	 * 每个有可选值的字段一行“字段名称的取值有：a、b”。页面需要嵌入时（由注册的IEmbeddingNecessary判断），
	 * 成员存入向量库，只提示与问题相近的成员；否则提示全部成员
	 */
	public static String getDimMemberPrompt(ListMeta listMeta, String question) {
		IEmbeddingNecessary embeddingNecessary = CustomStrategyRegistrar.getStrategy(IEmbeddingNecessary.class);
		// When no strategy is registered, embedding is off and every member is listed.
		boolean embedding = embeddingNecessary != null && embeddingNecessary.isNecessary(listMeta.getPageId());
		StringBuilder prompt = new StringBuilder();
		for (ListField field : listMeta.getFields()) {
			List<String> members = field.getMembers();
			if (CollectionUtils.isEmpty(members)) {
				continue;
			}
			if (embedding) {
				// Example: page "p1", entity "bill", field "status" gives the key
				// "p1.bill.status".
				String key = listMeta.getPageId() + "." + field.getEntityName() + "." + field.getFieldName();
				// Embeds only the first time for a key; later calls reuse the stored vectors, so
				// the member list seen then is not refreshed.
				if (!EmbeddingHelper.contains(key)) {
					EmbeddingHelper.embed(key, members);
				}
				// Replaces the full list with at most MEMBER_TOP_N members nearest to the
				// question.
				members = EmbeddingHelper.search(key, question, MEMBER_TOP_N);
			}
			// A search with no matches adds no line for this field.
			if (!members.isEmpty()) {
				// Example: alias "Status" with members [Open, Closed] appends
				// "Status的取值有：Open、Closed" and a newline.
				prompt.append(field.getAlias()).append("的取值有：").append(String.join("、", members)).append('\n');
			}
		}
		return prompt.toString();
	}
}
