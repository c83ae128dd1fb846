/*
 * Holds the settings of a business-metadata data source with a fixed type. The settings are the
 * app, data center and cube identifiers with their numbers and names, plus a map from dimension ID
 * to a fixed member filter. detailToXml writes the nine identifiers as attributes of the given
 * node and writes the map as one child node, with one element per dimension whose CDATA holds the
 * filter as JSON. detailFromXml reads the same layout back, replacing the map's contents, and also
 * accepts older nodes that use systemId and systemNumber. The source reports no user-related check
 * and no AI-analysis support.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ERPMDDSource extends AbstractBizMetaSource {
    // 业务模型类型，不可变
    public static final String BIZ_META_TYPE = "ERPCloudMDD";
    private static final char SPLIT_CHAR = 1;
    // 云ID
    private static final String KEY_CLOUD_ID = "cloudId";
    // 应用ID
    private static final String KEY_APP_ID = "appId";
    // 应用编码
    private static final String KEY_APP_NUMBER = "appNumber";
    // 应用名称
    private static final String KEY_APP_NAME = "appName";
    // 数据中心ID
    private static final String KEY_DATABASE_ID = "databaseId";
    // 数据中心编码
    private static final String KEY_DATABASE_NUMBER = "databaseNumber";
    // 数据中心名称
    private static final String KEY_DATABASE_NAME = "databaseName";
    // 模型ID
    private static final String KEY_CUBE_ID = "cubeId";
    // 模型编码
    private static final String KEY_CUBE_NUMBER = "cubeNumber";
    // 模型名称
    private static final String KEY_CUBE_NAME = "cubeName";
    // 维度固定成员Map
    private static final String KEY_FIXED_DIMENSION_MEMBER_MAP = "fixedDimensionMemberMap";
    /**
     * Transient, so Java serialization skips it, and neither XML method writes or reads it.
     */
    private transient String tag;
    
    private String appId;//应用ID
    private String appNumber;//应用编码
    private String appName;//应用名称
    private String databaseId;//数据中心id
    private String databaseNumber;//数据中心编码
    private String databaseName;//数据中心名称
    private String cubeId;//模型id
    private String cubeNumber;//模型编码
    private String cubeName;//模型名称
    
    public ERPMDDSource() {
        // Sets the type on the base class at construction, so a new instance starts with
        // BIZ_META_TYPE.
        setBizMetaType(BIZ_META_TYPE);
    }
    
    /**
     * Keyed by dimension ID, and each key becomes an XML element name in detailToXml. It starts as
     * an empty map, and the setter replaces the reference with the caller's map rather than
     * copying it.
     */
    private Map<String, FilterItem> fixedDimensionMemberMap = new HashMap<>();
    
    public String getTag() {
        return this.tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public String getAppId() {
        return this.appId;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getAppNumber() {
        return this.appNumber;
    }
    
    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }
    
    public String getAppName() {
        return this.appName;
    }
    
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public String getDatabaseId() {
        return this.databaseId;
    }
    
    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }
    
    public String getDatabaseNumber() {
        return this.databaseNumber;
    }
    
    public void setDatabaseNumber(String databaseNumber) {
        this.databaseNumber = databaseNumber;
    }
    
    public String getDatabaseName() {
        return this.databaseName;
    }
    
    public void setDatabaseName(String systemName) {
        this.databaseName = systemName;
    }
    
    public String getCubeId() {
        return this.cubeId;
    }
    
    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }
    
    public String getCubeNumber() {
        return this.cubeNumber;
    }
    
    public void setCubeNumber(String cubeNumber) {
        this.cubeNumber = cubeNumber;
    }
    
    public String getCubeName() {
        return this.cubeName;
    }
    
    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }
    
    /**
     * Returns the live map, so a caller's changes appear in later XML output and are wiped by the
     * next detailFromXml.
     */
    public Map<String, FilterItem> getFixedDimensionMemberMap() {
        return this.fixedDimensionMemberMap;
    }
    
    public void setFixedDimensionMemberMap(Map<String, FilterItem> fixedDimensionMemberMap) {
        this.fixedDimensionMemberMap = fixedDimensionMemberMap;
    }
    
    @Override
    protected void detailToXml(IXmlElement node) {
        // These attribute names must match the ones read in detailFromXml, or the values are lost
        // on a round trip.
        node.setAttribute(KEY_APP_ID, this.appId);
        node.setAttribute(KEY_APP_NUMBER, this.appNumber);
        node.setAttribute(KEY_APP_NAME, this.appName);
        node.setAttribute(KEY_DATABASE_ID, this.databaseId);
        node.setAttribute(KEY_DATABASE_NUMBER, this.databaseNumber);
        node.setAttribute(KEY_DATABASE_NAME, this.databaseName);
        node.setAttribute(KEY_CUBE_ID, this.cubeId);
        node.setAttribute(KEY_CUBE_NUMBER, this.cubeNumber);
        node.setAttribute(KEY_CUBE_NAME, this.cubeName);
        XmlUtil.createNode(KEY_FIXED_DIMENSION_MEMBER_MAP);
        // All entries go under this single child so that detailFromXml can find them with one
        // getChild lookup.
        IXmlElement fixedDimensionMemberNode = XmlUtil.createNode(KEY_FIXED_DIMENSION_MEMBER_MAP);
        for (Map.Entry<String, FilterItem> entry : fixedDimensionMemberMap.entrySet()) {
            String dimensionId = entry.getKey();
            FilterItem filterItem = entry.getValue();
            IXmlElement memberNode = XmlUtil.createNode(dimensionId);
            // The filter is stored as JSON text. For example, an entry for dimension D1 becomes an
            // element named D1 whose CDATA holds the encoded FilterItem.
            memberNode.addCData(JsonUtil.encodeToString(filterItem));
            fixedDimensionMemberNode.addChild(memberNode);
        }
        node.addChild(fixedDimensionMemberNode);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void detailFromXml(IXmlElement node) throws ModelParseException {
        // A missing attribute is taken to read as null here, which the legacy fallback below
        // relies on.
        this.appId = node.getAttribute(KEY_APP_ID);
        this.appNumber = node.getAttribute(KEY_APP_NUMBER);
        this.appName = node.getAttribute(KEY_APP_NAME);
        this.databaseId = node.getAttribute(KEY_DATABASE_ID);
        this.databaseNumber = node.getAttribute(KEY_DATABASE_NUMBER);
        this.databaseName = node.getAttribute(KEY_DATABASE_NAME);
        this.cubeId = node.getAttribute(KEY_CUBE_ID);
        this.cubeNumber = node.getAttribute(KEY_CUBE_NUMBER);
        this.cubeName = node.getAttribute(KEY_CUBE_NAME);
        // Precondition: the node must contain this child as detailToXml writes it, because its
        // children are listed directly.
        IXmlElement fixedDimensionMemberNode = node.getChild(KEY_FIXED_DIMENSION_MEMBER_MAP);
        // Clearing first leaves only the entries from this node, not ones left by earlier reads or
        // setters, in the same map instance.
        fixedDimensionMemberMap.clear();
        List<IXmlElement> dimensionMemberNodes = fixedDimensionMemberNode.getChildren();
        for (IXmlElement dimensionMemberNode : dimensionMemberNodes) {
            String dimensionId = dimensionMemberNode.getName();
            // The element name becomes the dimension ID and its text is decoded back into a
            // FilterItem. A repeated element name overwrites the earlier entry.
            FilterItem item = JsonUtil.decodeFromString(dimensionMemberNode.getText(), FilterItem.class);
            fixedDimensionMemberMap.put(dimensionId, item);
        }
        
        // 兼容旧属性
        if (this.databaseId == null && node.getAttribute("systemId") != null) {
            // The legacy systemId is used only when databaseId is absent, so a node carrying both
            // keeps databaseId.
            this.databaseId = node.getAttribute("systemId");
        }
        // The same rule applies to the number: systemNumber is used only when databaseNumber is
        // absent.
        if (this.databaseNumber == null && node.getAttribute("systemNumber") != null) {
            this.databaseNumber = node.getAttribute("systemNumber");
        }
    }
    @Override
    public boolean checkUserRelated() {
        // Returns false for every instance, so this source is not treated as depending on the
        // current user.
        return false;
    }
    @Override
    public boolean isSupportAIAnalysis() {
        // AI analysis is likewise reported as unsupported for every instance.
        return false;
    }
}
