// Stand-in for the engine's data source of an embedded form ("@type":"form"): the form's rows extracted into a file
// (a QS file of a temporary kind), the form's app, bill and page, and the forms its rows link to, by form id. Its meta
// changed when an earlier data source of the tag was of another kind or had other fields.
package com.kingdee.abi.common.cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.kingdee.abi.common.trace.TraceSpan;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

@JSONType(typeName = "form")
public class FormDataSource extends AbstractDataSource {
	private TempFileType fileType;

	private String fileName;

	private String appId;

	private String bizTag;

	private String pageId;

	private Map<String, LinkageFormInfo> linkageFormInfos = new LinkedHashMap<>();

	private List<TraceSpan> extractDataTraceSpans;

	// for the session's decoder
	private FormDataSource() {
	}

	public FormDataSource(String tag, TempFileType fileType, String fileName) {
		setTag(tag);
		this.fileType = fileType;
		this.fileName = fileName;
	}

	@JSONField(serialize = false)
	public IFileVisitor getDataFile() {
		return FileFactory.newFileVisitor(fileType, fileName);
	}

	public TempFileType getFileType() {
		return fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBizTag() {
		return bizTag;
	}

	public void setBizTag(String bizTag) {
		this.bizTag = bizTag;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public Map<String, LinkageFormInfo> getLinkageFormInfos() {
		return linkageFormInfos;
	}

	public void addLinkageFormInfo(String formId, LinkageFormInfo linkageFormInfo) {
		linkageFormInfos.put(formId, linkageFormInfo);
	}

	public void setExtractDataTraceSpans(List<TraceSpan> extractDataTraceSpans) {
		this.extractDataTraceSpans = extractDataTraceSpans;
	}

	public boolean isMetaChanged(AbstractDataSource oldDataSource) throws AbstractDataSourceException {
		if (oldDataSource == null) {
			return false;
		}
		return !(oldDataSource instanceof FormDataSource) || !fieldNames(this).equals(fieldNames((FormDataSource) oldDataSource));
	}

	private static List<String> fieldNames(FormDataSource dataSource) throws AbstractDataSourceException {
		IFileVisitor file = dataSource.getDataFile();
		try {
			return file.exists() ? new QSDataSourceVisitor(file).getMetaInfo().getFieldNames() : new ArrayList<>();
		} catch (IOException e) {
			throw new DataSourcePersistenceException("fail to read " + file.getName(), e);
		}
	}
}
