// Stand-in for the engine's subject-modelling service base. Besides the module's methods, it offers the engine's own
// requests on a source, each reaching the source's domain through the source-domain factory by the source's type:
// its objects, the entities of an object, rows (preview, count, extraction to a QS temp file), a field's uniqueness,
// the entity checks, linkage forms, and a source's XML form (export and import).
package com.kingdee.abi.subject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.cache.LinkageContext;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.SourceDomainFactory;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.ModelDecoder;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.vo.Entities;
import com.kingdee.abi.data.util.SourceFactory;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceWriter;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.linkage.LinkageSourceDomainFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractSubjectModelingService implements IUserContextable {
	protected UserContext userContext;

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	public abstract byte[] loadAppNameByAppNumber(Map<String, String> params);

	public abstract byte[] checkERPCloudMDDPermission(Map<String, String> params);

	public abstract byte[] checkDBCenterPermission(Map<String, String> params);

	public abstract byte[] getDBCenterAppDBType(Map<String, String> params);

	public abstract byte[] checkMysqlMoreThan61Tables(Map<String, String> params);

	public abstract byte[] getEntityTitle(Map<String, String> params);

	public abstract byte[] loadUsableSchemas(Map<String, String> params);

	public abstract byte[] getMDDAppList(Map<String, String> params);

	public abstract byte[] getMDDDatabaseList(Map<String, String> params);

	public abstract byte[] getMDDDimensionFilterText(Map<String, String> params);

	private interface Request {
		Object run() throws Exception;
	}

	private static byte[] respond(Request request) {
		try {
			return ResponseUtil.output(new ResponseSuccessWrap(request.run()));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	private static AbstractSource source(Map<String, String> params) {
		return SourceFactory.instancefromJson(params.get("source"));
	}

	private RuntimeEntity runtimeEntity(AbstractDataSourceDomain domain, AbstractSource source, Map<String, String> params) {
		AbstractEntity entity = ModelDecoder.decode(params.get("entity"), AbstractEntity.class);
		RuntimeEntity runtimeEntity = domain.newRuntimeEntity(entity, null, null, source, userContext, userContext.getUserId());
		runtimeEntity.init(null);
		return runtimeEntity;
	}

	public byte[] loadUsableEntities(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			return SourceDomainFactory.getSourceDomain(source).getUsableEntities(userContext, source);
		});
	}

	public byte[] loadDesigntimeDataObject(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			return SourceDomainFactory.getSourceDomain(source).getDesigntimeDataObject(userContext, source, params.get("associateName"));
		});
	}

	public byte[] previewData(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			AbstractDataSourceDomain domain = SourceDomainFactory.getSourceDomain(source);
			return domain.getPreviewData(userContext, runtimeEntity(domain, source, params), Integer.parseInt(params.get("rows")));
		});
	}

	public byte[] getDataCount(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			AbstractDataSourceDomain domain = SourceDomainFactory.getSourceDomain(source);
			return domain.getDataCount(userContext, runtimeEntity(domain, source, params));
		});
	}

	public byte[] extractData(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			AbstractDataSourceDomain domain = SourceDomainFactory.getSourceDomain(source);
			RuntimeEntity runtimeEntity = runtimeEntity(domain, source, params);
			MetaInfo metaInfo = new MetaInfo();
			for (RuntimeProperty property : runtimeEntity.getSelectedPriProperties()) {
				DesigningDataType dataType = property.getProperty().getDataType();
				metaInfo.addField(property.getProperty().getName(), property.getProperty().getAlias(), dataType == DesigningDataType.NUMBER
						? DataType.NUMBER : dataType == DesigningDataType.DATETIME ? DataType.DATE : DataType.STRING);
			}
			IFile file = FileFactory.newTempFile(TempFileType.TEMP_QS);
			QSDataSourceWriter writer = new QSDataSourceWriter(file);
			writer.start(metaInfo);
			domain.addDataSourceCloseListener(writer, runtimeEntity);
			ProgressProcessor progressProcessor = new ProgressProcessor();
			Exception failure = null;
			try {
				domain.extractData(userContext, writer, runtimeEntity, progressProcessor);
				writer.finishWriteData();
			} catch (Exception e) {
				failure = e;
				throw e;
			} finally {
				writer.close(failure);
			}
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("fileName", file.getName());
			result.put("rowCount", progressProcessor.getRowCount());
			return result;
		});
	}

	public byte[] checkFieldUnique(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			AbstractDataSourceDomain domain = SourceDomainFactory.getSourceDomain(source);
			return domain.isUniqueField(userContext, runtimeEntity(domain, source, params), params.get("property"));
		});
	}

	/**
	 * Checks the view permission and analysis support of each entity, then the source's legality. A failed check is
	 * the response's error; otherwise the response maps each entity to the error found on it, or null.
	 */
	public byte[] checkEntities(Map<String, String> params) {
		return respond(() -> {
			AbstractSource source = source(params);
			AbstractDataSourceDomain domain = SourceDomainFactory.getSourceDomain(source);
			List<Entity> entities = entities(params);
			for (Entity entity : entities) {
				domain.checkEntityPermission(userContext, entity, source);
				domain.checkSupportQingAnalysis(userContext, entity);
			}
			domain.checkSourceLegality(userContext, source, entities, domain);
			Map<String, Object> errors = new LinkedHashMap<>();
			for (Entity entity : entities) {
				errors.put(entity.getName(), entity.getErrorInfo());
			}
			return errors;
		});
	}

	public byte[] loadLinkageFormInfo(Map<String, String> params) {
		return respond(() -> {
			LinkageContext linkageContext = new LinkageContext();
			LinkageSourceDomainFactory.getLinkageSourceDomain(source(params).getType())
					.collectLinkageFormInfo(userContext, linkageContext, ModelDecoder.decode(params.get("entities"), Entities.class).getEntities());
			return linkageContext.getLinkageFormInfos();
		});
	}

	public byte[] exportSource(Map<String, String> params) {
		return respond(() -> new String(XmlUtil.toByteArray(source(params).toXml()), StandardCharsets.UTF_8));
	}

	public byte[] importSource(Map<String, String> params) {
		return respond(() -> {
			IXmlElement node = XmlUtil.loadRootElement(new ByteArrayInputStream(params.get("xml").getBytes(StandardCharsets.UTF_8)));
			AbstractSource source = SourceFactory.instanceFromXml(node);
			source.fromXml(node);
			return source;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<Entity> entities(Map<String, String> params) {
		return (List<Entity>) (List<?>) ModelDecoder.decode(params.get("entities"), Entities.class).getEntities();
	}
}
