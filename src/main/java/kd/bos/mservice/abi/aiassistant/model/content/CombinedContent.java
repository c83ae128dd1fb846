/*
 * Groups several contents into one, written as a COMBINED Content element whose children are the
 * members' own Content elements, with no wrapper between them. Reading rebuilds each member
 * through AbstractContent.createContentFromXml, so nesting can go to any depth and members keep
 * their order.
 */
package kd.bos.mservice.abi.aiassistant.model.content;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 复合型
 */
public class CombinedContent extends AbstractContent {
    private List<AbstractContent> contents;

    public CombinedContent() {
        super(ContentType.COMBINED);
    }

    public List<AbstractContent> getContents() {
        return contents;
    }

    public void setContents(List<AbstractContent> contents) {
        this.contents = contents;
    }

    @Override
    public AbstractContent reduceForUrl() {
        // With no members the instance itself is returned. Otherwise a new combined content holds
        // each member's URL form, reduced recursively.
        if (CollectionUtils.isEmpty(contents)) {
            return super.reduceForUrl();
        }
        final CombinedContent content = new CombinedContent();
        content.setContents(contents.stream()
                .map(AbstractContent::reduceForUrl)
                .collect(Collectors.toList()));
        return content;
    }

    @Override
    public IXmlElement toXml() {
        final IXmlElement iCombinedContent = XmlUtil.createNode("Content");
        iCombinedContent.setAttribute("type", ContentType.COMBINED.name());
        if (CollectionUtils.isNotEmpty(contents)) {
            for (AbstractContent content : contents) {
                // Each member's root element is added directly, so the order of members in the
                // list equals the order of children in the XML.
                final IXmlElement iContent = content.toXml();
                iCombinedContent.addChild(iContent);
            }
        }
        return iCombinedContent;
    }

    @Override
    public void fromXml(IXmlElement rootElement)
            throws PersistentModelParseException, PersistentModelTooModernException {
        // Every child is treated as a member and must carry a type attribute. A combined content
        // written with null contents reads back with an empty list, not null.
        final List<IXmlElement> iContents = rootElement.getChildren();
        contents = new ArrayList<>(iContents.size());
        for (IXmlElement iContent : iContents) {
            final AbstractContent content = AbstractContent.createContentFromXml(iContent);
            contents.add(content);
        }
    }
}
