/*
 * Strategy that ListMetaGetter looks up to decide, per list page, whether member prompts come from
 * vector search.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

/**
 * 判断列表页面的维度成员是否需要嵌入向量库
 */
public interface IEmbeddingNecessary {

	boolean isNecessary(String pageId);
}
