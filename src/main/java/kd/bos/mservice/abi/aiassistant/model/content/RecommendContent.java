/*
 * Holds a list of recommendation strings and writes them as CDATA text under a RECOMMEND Content
 * element. It does not override reduceForUrl, so its URL form is the same instance, with every
 * recommendation kept.
 */
package kd.bos.mservice.abi.aiassistant.model.content;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendContent extends AbstractContent {

    /**
     * Stays null on a fresh instance until it is set or filled by fromXml.
     */
    private List<String> recommendations;

    public RecommendContent() {
        super(ContentType.RECOMMEND);
    }

    public List<String> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<String> recommendations) {
        this.recommendations = recommendations;
    }

    @Override
    public IXmlElement toXml() {
        final IXmlElement iRecommendContent = XmlUtil.createNode("Content");
        iRecommendContent.setAttribute("type", ContentType.RECOMMEND.name());

        // An empty list is treated like null, so after a round trip a fresh instance holds null
        // instead of an empty list.
        if (CollectionUtils.isNotEmpty(recommendations)) {
            final IXmlElement iRecommendations = XmlUtil.createNode("Recommendations");
            for (String recommendation : recommendations) {
                final IXmlElement iRecommendation = XmlUtil.createNode("Recommendation");
                iRecommendation.addCData(recommendation);
                iRecommendations.addChild(iRecommendation);
            }
            iRecommendContent.addChild(iRecommendations);
        }

        return iRecommendContent;
    }

    @Override
    public void fromXml(IXmlElement rootElement)
            throws PersistentModelParseException, PersistentModelTooModernException {
        final IXmlElement recommendElement = rootElement.getChild("Recommendations");
        // toXml omits the node when there are no recommendations
        if (recommendElement == null) {
            return;
        }
        final List<IXmlElement> recommendations = recommendElement.getChildren();
        // A new list replaces the old one, and children are read in order whatever their tag. For
        // example, two Recommendation nodes give a two-item list.
        this.recommendations = new ArrayList<>(recommendations.size());
        for (IXmlElement child : recommendations) {
            this.recommendations.add(child.getText());
        }
    }
}
