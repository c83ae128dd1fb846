/*
 * Base of the assistant's message contents. Each content is tagged with a ContentType and can
 * write itself to, and read itself from, an XML Content element. TYPES maps each type tag to its
 * concrete class. The XML factory createContentFromXml and the JSON decoder both use it to pick a
 * class from the type attribute before filling the new instance. CombinedContent nests other
 * contents and reads them back through the same factory.
 */
package kd.bos.mservice.abi.aiassistant.model.content;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractContent {
    /**
     * Filled once in the static block, with an entry for all four ContentType values.
     */
    protected static final Map<ContentType, Class<? extends AbstractContent>> TYPES =
            new HashMap<>(8);

    static {
        TYPES.put(ContentType.CHART, ChartContent.class);
        TYPES.put(ContentType.FILTER, FilterContent.class);
        TYPES.put(ContentType.RECOMMEND, RecommendContent.class);
        TYPES.put(ContentType.COMBINED, CombinedContent.class);
    }

    private final ContentType type;

    public AbstractContent(ContentType type) {
        this.type = type;
    }

    public ContentType getType() {
        return type;
    }

    /**
     * 只记录内容是什么，不记录具体内容，用于放入URL参数中
     */
    public AbstractContent reduceForUrl() {
        return this;
    }

    public abstract IXmlElement toXml();

    public abstract void fromXml(IXmlElement rootElement)
            throws PersistentModelParseException, PersistentModelTooModernException;

    public enum ContentType {
        /**
         * 图表
         */
        CHART,

        /**
         * 筛选
         */
        FILTER,

        /**
         * 推荐采集信息
         */
        RECOMMEND,

        /**
         * 复合型
         */
        COMBINED
    }

    public static class JsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractContent> {
        @Override
        protected AbstractContent decode(JsonUtil.AbstractJsonDecoder.Json json) {
            // A missing or unknown type attribute makes valueOf throw before the table lookup is
            // reached.
            final ContentType type = ContentType.valueOf(json.getAttrValue("type"));
            final Class<? extends AbstractContent> clazz = TYPES.get(type);
            if (clazz == null) {
                throw new RuntimeException("Unknown content type");
            }
            return fromJson(json, clazz);
        }
    }

    public static AbstractContent createContentFromXml(IXmlElement rootElement)
            throws PersistentModelParseException, PersistentModelTooModernException {
        final AbstractContent content;
        try {
            // Any failure here, from valueOf on a bad type name or from creating the instance
            // through the no-arg constructor, is rethrown wrapped in RuntimeException. The checked
            // exceptions of fromXml escape unwrapped.
            final ContentType type = ContentType.valueOf(rootElement.getAttribute("type"));
            final Class<? extends AbstractContent> clazz = TYPES.get(type);
            content = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        content.fromXml(rootElement);
        return content;
    }
}
