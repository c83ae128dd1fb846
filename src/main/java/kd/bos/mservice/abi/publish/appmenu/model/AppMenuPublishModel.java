/*
 * Describes an app menu publish package by naming the files stored in the export zip and by
 * round-tripping the publish target to XML. The subject and dashboard getters return fixed names,
 * and some of them join a name under a prefix the caller supplies. toXml and fromXml carry the
 * cloud, the app, both menu levels and the image URL as attributes on the publish child of the
 * base model's XML. Ids and numbers travel side by side, and no names are stored.
 */
package kd.bos.mservice.abi.publish.appmenu.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.imexport.model.po.AbstractPublishModel;
import com.kingdee.abi.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.kingdee.abi.manage.imexport.model.po.ISubjectExportFilePathGetter;

import java.io.File;

public class AppMenuPublishModel extends AbstractPublishModel implements
        ISubjectExportFilePathGetter,
        IDashboardExportFilePathGetter {

    /**
     * The getters below repeat these names as literals instead of reading the constants, so
     * renaming a file means changing both places.
     */
    public final static String FILE_SUBJECT_PUB_APPMENU_XML = "subject-pub-appmenu.xml";
    public final static String FILE_SUBJECT_PUB_APPMENU_SCHEMA_XML = "subject-pub-appmenu-schema.xml";
    public static final String FILE_SUBJECT_PUB_APPMENU_SCHEMA = "subject-pub-appmenu.schema";

    public static final String FILE_DSB_PUB_APPMENU_XML = "dsb-pub-appmenu.xml";
    public static final String FILE_DSB_PUB_APPMENU_REF_XML = "dsb-pub-appmenu-ref.xml";
    public static final String FILE_DSB_PUB_APPMENU_MODEL = "dsb-pub-appmenu.model";
    public static final String FILE_DSB_PUB_APPMENU_SCHEMA_XML = "dsb-pub-appmenu-schema.xml";
    public static final String FILE_DSB_PUB_APPMENU_SCHEMA = "dsb-pub-appmenu.schema";
    public static final String FILE_DSB_PUB_APPMENU_PICTURE_XML = "dsb-pub-appmenu-picture.xml";
    public static final String FILE_DSB_PUB_APPMENU_PICTURE = "dsb-pub-appmenu-picture";
    public static final String FILE_DSB_PUB_APPMENU_UNSUPPORTED_SOURCE = "dsb-pub-appmenu-unsupported-source";

    public final static String APPMENU_FILE_QS_XML = "appmenu_qs.xml";
    public final static String APPMENU_FILE_QS = "appmenu.qs";
    public final static String APPMENU_FILE_SUBJECT_PUB_MODEL = "appmenu.model";
    public final static String PUB_APPMENU_FOLDER = "appmenu";


    /**
     * Each target id has a matching number field, and both are written to XML; imgUrl is the only
     * field without a pair.
     */
    private String cloudId;
    private String cloudNumber;
    private String appId;
    private String appNumber;
    private String appMenuId;
    private String appMenuId2;
    private String appMenuNumber;
    private String appMenuNumber2;
    private String imgUrl;

    /**
     * Subject-side names inside the zip: the box model, the qs file and its property file, all
     * returned bare with no prefix.
     */
    public String getBoxModelFileNameInZip() {
        return "appmenu.model";
    }

    public String getQsFileNameInZip() {
        return "appmenu.qs";
    }

    public String getQsFilePropertyFileNameInZip() {
        return "appmenu_qs.xml";
    }

    /**
     * Joins the prefix, the schema folder and the file with the platform separator. A prefix of
     * "pub" gives "pub/schema/subject-pub-appmenu.schema" on Unix and uses backslashes on Windows,
     * and a null prefix becomes the text "null".
     */
    public String getSchemaFilePathInZip(String publishPrefixPath) {
        return publishPrefixPath + File.separator + "schema" + File.separator + "subject-pub-appmenu.schema";
    }

    public String getSchemaPropertyFilePathInZip(String publishPrefixPath) {
        return publishPrefixPath + File.separator + "schema" + File.separator + "subject-pub-appmenu-schema.xml";
    }

    /**
     * Uses the same joining rule as the schema paths, but the file sits directly under the prefix,
     * for example "pub/dsb-pub-appmenu-ref.xml".
     */
    public String getDsbRefInfoPath(String publishPrefixPath) {
        return publishPrefixPath + File.separator + "dsb-pub-appmenu-ref.xml";
    }

    public String getDsbModelPath(String publishPrefixPath) {
        return publishPrefixPath + File.separator + "dsb-pub-appmenu.model";
    }

    /**
     * getSchemaPropertyFilePathInZip points to the subject schema file, but this method returns
     * the bare dashboard schema property name with no prefix.
     */
    public String getSchemaPropertyFileNameInZip() {
        return "dsb-pub-appmenu-schema.xml";
    }

    public String getSchemaFileNameInZip() {
        return "dsb-pub-appmenu.schema";
    }

    public String getPicturePropertyFileNameInZip() {
        return "dsb-pub-appmenu-picture.xml";
    }

    public String getPictureFileInZip() {
        return "dsb-pub-appmenu-picture";
    }

    public String getProgramableCardPropertyFileNameInZip() {
        return "";
    }

    public String getProgramableCardFileInZip() {
        return "";
    }

    public String getUnsupportedSourcePropertyFileNameInZip() {
        return "dsb-pub-appmenu-unsupported-source";
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getAppMenuId() {
        return appMenuId;
    }

    public void setAppMenuId(String appMenuId) {
        this.appMenuId = appMenuId;
    }

    public String getAppMenuId2() {
        return appMenuId2;
    }

    public void setAppMenuId2(String appMenuId2) {
        this.appMenuId2 = appMenuId2;
    }

    public String getAppMenuNumber() {
        return appMenuNumber;
    }

    public void setAppMenuNumber(String appMenuNumber) {
        this.appMenuNumber = appMenuNumber;
    }

    public String getAppMenuNumber2() {
        return appMenuNumber2;
    }

    public void setAppMenuNumber2(String appMenuNumber2) {
        this.appMenuNumber2 = appMenuNumber2;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public IXmlElement toXml() {

        // The base builds the document and its publish child, and the target fields are then added
        // as attributes on that child.
        IXmlElement xml = super.toXml();
        IXmlElement node = xml.getChild("publish");
        // Only non-null fields are written, so an unset field leaves no attribute behind rather
        // than an empty one.
        if(this.cloudId != null) {
            node.setAttribute("cloudId", this.cloudId);
        }
        if(this.cloudNumber != null) {
            node.setAttribute("cloudNumber", this.cloudNumber);
        }
        if (this.appId != null) {
            node.setAttribute("appId", this.appId);
        }
        if (this.appNumber != null) {
            node.setAttribute("appNumber", this.appNumber);
        }
        if (this.appMenuId != null) {
            node.setAttribute("appMenuId", this.appMenuId);
        }
        if (this.appMenuNumber != null) {
            node.setAttribute("appMenuNumber", this.appMenuNumber);
        }

        if (this.appMenuId2 != null) {
            node.setAttribute("appMenuId2", this.appMenuId2);
        }
        if (this.appMenuNumber2 != null) {
            node.setAttribute("appMenuNumber2", this.appMenuNumber2);
        }

        if (this.imgUrl != null) {
            node.setAttribute("imgUrl", this.imgUrl);
        }

        return xml;
    }

    @Override
    public void fromXml(IXmlElement xml) {
        // Reads the nine attributes under the same names toXml writes, so a model that is written
        // and read back keeps every non-null target field.
        IXmlElement node = xml.getChild("publish");
        this.cloudId = node.getAttribute("cloudId");
        this.cloudNumber = node.getAttribute("cloudNumber");
        this.appId = node.getAttribute("appId");
        this.appNumber = node.getAttribute("appNumber");
        this.appMenuId = node.getAttribute("appMenuId");
        this.appMenuNumber = node.getAttribute("appMenuNumber");
        this.appMenuId2 = node.getAttribute("appMenuId2");
        this.appMenuNumber2 = node.getAttribute("appMenuNumber2");

        this.imgUrl = node.getAttribute("imgUrl");

        // Base state is restored after the target fields and is read from the same root element.
        super.fromXml(xml);
    }


}
