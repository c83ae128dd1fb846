/*
 * Writes a schema and its content rows as a zip holding a SQL script and an XML file. The SQL
 * entry deletes and reinserts the T_ABI_SASCHEMA row, deletes the schema's T_ABI_SACONTENT rows,
 * then inserts each content row with a null FCONTENT. Each content's bytes travel separately as
 * CDATA in a longtextdata element of the XML entry, keyed by schema id and content index. doExport
 * closes both the zip and the caller's stream before returning.
 */
package kd.bos.mservice.abi.schema;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.util.DateUtils;
import com.kingdee.abi.schema.domain.ISchemaExportStrategy;
import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.schema.model.SchemaContentBO;
import com.kingdee.abi.util.CloseUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SchemaExportStrategyImpl implements ISchemaExportStrategy{
	
	/**
	 * Used for encoding every SQL line and for decoding content bytes into the XML CDATA.
	 */
	private static final String CODE = "UTF-8";

	public void doExport(SchemaBO bo, List<SchemaContentBO> boList, OutputStream outputStream) throws IOException {
		String schemaId = bo.getfId();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(outputStream);
			
			// The entry name embeds the schema id; for example, id abc gives
			// T_ABI_SASCHEMA_abc.sql and later T_ABI_SASCHEMA_abc.xml.
			String sqlPath = "T_ABI_SASCHEMA_" + schemaId + ".sql";
			zos.putNextEntry(new ZipEntry(sqlPath));
			String deleteSql = "DELETE FROM T_ABI_SASCHEMA" +
					" WHERE FID=" + signName(schemaId) +  ";\r\n";
			zos.write(deleteSql.getBytes(CODE));
			Date nowDate = new Date();
			// A missing time falls back to the export moment, so the insert always carries both
			// timestamps.
			Date createTime = (bo.getCreateTime() == null) ? new Timestamp(nowDate.getTime()) : bo.getCreateTime();
			String createTimeStr = DateUtils.DateToString(createTime, "yyyy-MM-dd HH:mm:ss");
			Date lastUpdateTime = (bo.getLastUpdateTime() == null) ? new Timestamp(nowDate.getTime()) : bo.getLastUpdateTime();
			String lastUpdateTimeStr = DateUtils.DateToString(lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
			// {ts '...'} is the JDBC timestamp escape. signName quotes even the numeric schema
			// type, so 2 is written as '2'.
			String insertSql = "INSERT INTO T_ABI_SASCHEMA (" +
									"FID, " +
									"FSCHEMANAME," +
									"FBIZTAG," +
									"FSOURCE," +
									"FSCHEMATYPE," +
									"FCREATETIME," +
									"FLASTUPDATETIME" +
									") VALUES ("
							    + signName(bo.getfId()) + ","
							    + signName(bo.getSchemaName()) + ","
							    + signName(bo.getBizTag()) + ","
							    + signName(bo.getSource()) + ","
							    + signName(2) + ","
							    + "{ts" + signName(createTimeStr) + "},"
							    + "{ts" + signName(lastUpdateTimeStr) + "}"
							    + ");\r\n";
			zos.write(insertSql.getBytes(CODE));
			
			String deleteSAcontentSql = "DELETE FROM T_ABI_SACONTENT" +
					" WHERE FSCHEMAID=" + signName(schemaId) +  ";\r\n";
			zos.write(deleteSAcontentSql.getBytes(CODE));
			// With no content, the zip holds only the SQL entry; the finally block still closes
			// both streams.
			if (boList == null || boList.isEmpty())
				return;

			//xmldata
			IXmlElement xmldataElement = XmlUtil.createNode("xmldata");
			for(SchemaContentBO contentBo : boList) {
				// FCONTENT is left null here; the actual bytes go into the XML entry under the
				// same FSCHEMAID and FCONTENTINDEX keys.
				String insertContentSql = "INSERT INTO T_ABI_SACONTENT" + " ("
						+ "FSCHEMAID,"
						+ "FCONTENTINDEX,"
						+ "FCONTENT) VALUES("
						+ signName(contentBo.getSchemaId()) + ", "
						+ contentBo.getContentIndex() + ", " 
					    + "null)" + ";\r\n";
				zos.write(insertContentSql.getBytes(CODE));
				zos.flush();
				IXmlElement longTextDataElement = XmlUtil.createNode("longtextdata");
				longTextDataElement.setAttribute("dbkey", "qing");
				longTextDataElement.setAttribute("tablename", "T_ABI_SACONTENT");
				longTextDataElement.setAttribute("colname", "FCONTENT");
				longTextDataElement.setAttribute("texttype", "blob");
		         
				IXmlElement pkcolElementSchemaid = XmlUtil.createNode("pkcol");
				pkcolElementSchemaid.setAttribute("name", "FSCHEMAID");
				pkcolElementSchemaid.setAttribute("type", "1");
				pkcolElementSchemaid.setAttribute("value", schemaId);
				IXmlElement pkcolElementContentIndex = XmlUtil.createNode("pkcol");
				pkcolElementContentIndex.setAttribute("name", "FCONTENTINDEX");
				pkcolElementContentIndex.setAttribute("type", "11");
				pkcolElementContentIndex.setAttribute("value", contentBo.getContentIndex() + "");
				IXmlElement pkcolsElement = XmlUtil.createNode("pkcols");
				pkcolsElement.addChild(pkcolElementSchemaid);
				pkcolsElement.addChild(pkcolElementContentIndex);
				longTextDataElement.addChild(pkcolsElement);
				
				IXmlElement dataElement = XmlUtil.createNode("data");
				byte[] contentBytes = contentBo.getContent();
				// A null content throws NullPointerException. Bytes that are not valid UTF-8 are
				// replaced during decoding, so only UTF-8 text round-trips unchanged.
				XmlUtil.addCdata(dataElement, new String(contentBytes, CODE));
				longTextDataElement.addChild(dataElement);
				xmldataElement.addChild(longTextDataElement);
			 }
			String xmlPath = "T_ABI_SASCHEMA_" + schemaId + ".xml";
			// The XML entry starts only after all SQL is written, because a zip stream writes one
			// entry at a time and putNextEntry closes the SQL entry.
			zos.putNextEntry(new ZipEntry(xmlPath));
			XmlUtil.save(xmldataElement, zos);
			zos.flush();
		} finally {
			// The caller's stream is closed as well, so nothing can be appended after doExport
			// returns.
			CloseUtil.close(zos);
			CloseUtil.close(outputStream);
		}
	}

	// Quotes a value as an SQL string literal, doubling embedded single quotes
	private static String signName(Object value) {
		// For example, it's becomes 'it''s', and a null value becomes the quoted text 'null'
		// through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	@Override
	public String getId() {
		return ISchemaExportStrategy.class.getName();
	}
}
