/*
 * Chart message content holding the chart's views, its model book schema, outside references, a
 * filter string, data and an insight text. toXml writes each part under a CHART Content element
 * only when that part is non-empty. fromXml reads back only the parts whose child element is
 * present, so absent parts keep the values the instance already had. Views travel as JSON inside
 * CDATA, the schema as nested model book XML, and outside references as attributes.
 */
package kd.bos.mservice.abi.aiassistant.model.content;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ChartContent extends AbstractContent {
    /**
     * Each view round-trips as a JSON string through JsonUtil.encodeToString and
     * View.decodeFromJson.
     */
    private List<View> views;

    private ModelBook schemaContent;

    private List<OutsideReference> outsideRefs;

    /**
     * 筛选条件
     */
    private String filter;

    private String data;

    public ChartContent() {
        super(ContentType.CHART);
    }

    public List<View> getViews() {
        return views;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }

    public ModelBook getSchemaContent() {
        return schemaContent;
    }

    public void setSchemaContent(ModelBook schemaContent) {
        this.schemaContent = schemaContent;
    }

    public List<OutsideReference> getOutsideRefs() {
        return outsideRefs;
    }

    public void setOutsideRefs(List<OutsideReference> outsideRefs) {
        this.outsideRefs = outsideRefs;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getInsight() {
        return insight;
    }

    public void setInsight(String insight) {
        this.insight = insight;
    }

    private String insight;

    @Override
    public AbstractContent reduceForUrl() {
        // The URL form keeps only the CHART type, and every field of the new instance is null.
        return new ChartContent();
    }

    @Override
    public IXmlElement toXml() {
        // The type attribute is what lets AbstractContent.createContentFromXml pick this class
        // again when reading.
        final IXmlElement iChartContent = XmlUtil.createNode("Content");
        iChartContent.setAttribute("type", ContentType.CHART.name());
        // Null and empty lists both write no Views node, and reading that back leaves views null
        // on a fresh instance.
        if (CollectionUtils.isNotEmpty(views)) {
            final IXmlElement iViews = XmlUtil.createNode("Views");
            final List<String> viewJsons = views.stream()
                    .map(JsonUtil::encodeToString)
                    .collect(Collectors.toList());
            for (String viewJson : viewJsons) {
                final IXmlElement iView = XmlUtil.createNode("View");
                iView.addCData(viewJson);
                iViews.addChild(iView);
            }
            iChartContent.addChild(iViews);
        }
        if (schemaContent != null) {
            final IXmlElement iSchemaContent = XmlUtil.createNode("SchemaContent");
            // The model book writes its own root element beneath SchemaContent, and fromXml finds
            // that root by its tag name.
            iSchemaContent.addChild(schemaContent.toXml());
            iChartContent.addChild(iSchemaContent);
        }
        if (CollectionUtils.isNotEmpty(outsideRefs)) {
            final IXmlElement iOutsideRefs = XmlUtil.createNode("OutsideRefs");
            for (OutsideReference outsideRef : outsideRefs) {
                final IXmlElement iOutsideRef = XmlUtil.createNode("OutsideRef");
                // uid and refType are always written, while refToId and fullPath are written only
                // when non-empty.
                iOutsideRef.setAttribute("uid", outsideRef.getUid());
                final String refToId = outsideRef.getRefToId();
                if (StringUtils.isNotEmpty(refToId)) {
                    iOutsideRef.setAttribute("refToId", refToId);
                }
                final String fullPath = outsideRef.getRefToFullPath();
                if (StringUtils.isNotEmpty(fullPath)) {
                    iOutsideRef.setAttribute("fullPath", fullPath);
                }
                iOutsideRef.setAttribute("refType", outsideRef.getRefType());
                iOutsideRefs.addChild(iOutsideRef);
            }
            iChartContent.addChild(iOutsideRefs);
        }
        // Empty strings are skipped just like null. For example, a filter of "" writes no Filter
        // node, and a fresh instance reads it back as null.
        if (StringUtils.isNotEmpty(filter)) {
            final IXmlElement iFilter = XmlUtil.createNode("Filter");
            iFilter.addCData(filter);
            iChartContent.addChild(iFilter);
        }
        if (StringUtils.isNotEmpty(data)) {
            final IXmlElement iData = XmlUtil.createNode("Data");
            iData.addCData(data);
            iChartContent.addChild(iData);
        }
        if (StringUtils.isNotEmpty(insight)) {
            final IXmlElement iData = XmlUtil.createNode("Insight");
            iData.addCData(insight);
            iChartContent.addChild(iData);
        }
        return iChartContent;
    }

    @Override
    public void fromXml(IXmlElement rootElement)
            throws PersistentModelParseException, PersistentModelTooModernException {
        // Each branch runs only when its element exists, so reading into an instance that already
        // holds values overwrites fields but never clears them.
        final IXmlElement iViews = rootElement.getChild("Views");
        if (iViews != null) {
            final List<IXmlElement> iViewList = iViews.getChildren();
            // Every child of Views is decoded as a view, whatever its tag, in document order.
            views = new ArrayList<>(iViewList.size());
            for (IXmlElement iView : iViewList) {
                final View view = View.decodeFromJson(iView.getText());
                views.add(view);
            }
        }
        final IXmlElement iSchemaContent = rootElement.getChild("SchemaContent");
        if (iSchemaContent != null) {
            //兼容读取旧的"Qing"标签
            IXmlElement iSchemaRoot = iSchemaContent.getChild("ABIChart");
            if (iSchemaRoot == null) {
                iSchemaRoot = iSchemaContent.getChild("Qing");
            }
            // A new model book replaces any earlier one before it is filled from the chosen root.
            schemaContent = new ModelBook();
            schemaContent.fromXml(iSchemaRoot);
        }
        final IXmlElement iOutsideRefs = rootElement.getChild("OutsideRefs");
        if (iOutsideRefs != null) {
            final List<IXmlElement> iOutsideRefList = iOutsideRefs.getChildren();
            outsideRefs = new ArrayList<>(iOutsideRefList.size());
            // Attributes are copied one to one, using the same names that toXml writes.
            for (IXmlElement iOutsideRef : iOutsideRefList) {
                final OutsideReference outsideRef = new OutsideReference();
                outsideRef.setUid(iOutsideRef.getAttribute("uid"));
                outsideRef.setRefToId(iOutsideRef.getAttribute("refToId"));
                outsideRef.setRefToFullPath(iOutsideRef.getAttribute("fullPath"));
                outsideRef.setRefType(iOutsideRef.getAttribute("refType"));
                outsideRefs.add(outsideRef);
            }
        }
        final IXmlElement iFilter = rootElement.getChild("Filter");
        if (iFilter != null) {
            filter = iFilter.getText();
        }
        final IXmlElement iData = rootElement.getChild("Data");
        if (iData != null) {
            data = iData.getText();
        }
        final IXmlElement iInsight = rootElement.getChild("Insight");
        // Each part is fetched by its tag, so the order of the children in the XML does not
        // matter.
        if (iInsight != null) {
            insight = iInsight.getText();
        }
    }
}
