// Stand-in for the engine's package export and import. A package is a zip: package.xml holds the publishes and the
// nodes of the registered integration collectors, the other entries are the files those nodes add. Import
// re-creates each publish under a new id, uploads the files and hands both to the registered integration importers
// in one transaction; the publishes of a type with a registered publish importer go through that importer first, and
// those it leaves out are not imported.
package com.kingdee.abi.imexport;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.imexport.exporter.pkg.domain.integration.IntegrationCollectHelper;
import com.kingdee.abi.imexport.importer.pkg.integration.IntegrationImportHelper;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;
import com.kingdee.abi.imexport.importer.pkg.publish.AbstractPublishImporter;
import com.kingdee.abi.imexport.importer.pkg.publish.PublishImporterFactory;
import com.kingdee.abi.imexport.model.Integration;
import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.integration.IntegratedType;
import com.kingdee.abi.imexport.model.integration.IntegratedXmlHelper;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.imexport.model.publish.LongerSquarePublishObject;
import com.kingdee.abi.imexport.model.publish.dashboard.DsbPublishObject;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public class PackageImExportService extends AbstractInjectedService {
	private static final String PACKAGE_XML = "package.xml";

	private static final String VERSION = "1.0";

	public byte[] exportPackage(Map<String, String> params) throws Exception {
		PackageMeta meta = new PackageMeta();
		IXmlElement root = XmlUtil.createNode("Package");
		root.setAttribute("version", VERSION);
		for (String publishId : JSON.parseArray(params.get("publishIds"), String.class)) {
			PublishPO po = new PublishInfoDao(dbExecutor).getPublishInfoByInfoId(publishId);
			meta.getPublishObjs().add(new AbstractPublishObject(po) {
			});
			IXmlElement publish = XmlUtil.createNode("Publish");
			publish.setAttribute("id", po.getId());
			publish.setAttribute("name", po.getName());
			publish.setAttribute("type", String.valueOf(po.getPublishTargetType()));
			publish.setAttribute("path", po.getPath());
			publish.setAttribute("source", po.getSource());
			root.addChild(publish);
		}
		IntegrationCollectHelper.collect(meta);
		IXmlElement integration = XmlUtil.createNode("Integration");
		for (Map.Entry<IntegratedType, Integration.AbstractIntegratedSubNode> entry : meta.getIntegrations().entrySet()) {
			IXmlElement integrated = XmlUtil.createNode("Integrated");
			integrated.setAttribute("type", entry.getKey().name());
			integrated.addChild(entry.getValue().toXml());
			integration.addChild(integrated);
		}
		root.addChild(integration);
		String packageFile = TempFileType.EXPORT.getFile(dbExecutor.genUUID() + ".zip").getPath();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(packageFile))) {
			zos.putNextEntry(new ZipEntry(PACKAGE_XML));
			XmlUtil.save(root, zos);
			zos.closeEntry();
			for (Integration.AbstractIntegratedSubNode subNode : meta.getIntegrations().values()) {
				subNode.exportFile(zos);
			}
		}
		return ResponseUtil.output(new ResponseSuccessWrap(packageFile));
	}

	public byte[] importPackage(Map<String, String> params) throws Exception {
		ImportParamModel importParam = new ImportParamModel(params.get("spaceId"));
		IXmlElement root = null;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(params.get("packageFile")))) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				byte[] bytes = ByteStreams.toByteArray(zis);
				if (PACKAGE_XML.equals(entry.getName())) {
					root = XmlUtil.loadRootElement(new ByteArrayInputStream(bytes));
				} else {
					String uploadFile = dbExecutor.genUUID();
					Files.write(TempFileType.UPLOAD.getFile(uploadFile).toPath(), bytes);
					importParam.getTempFile().put(entry.getName(), uploadFile);
				}
			}
		}
		tx.beginRequired();
		try {
			PublishInfoDao publishInfoDao = new PublishInfoDao(dbExecutor);
			Map<Integer, List<LongerSquarePublishObject>> subjectPublishes = new LinkedHashMap<>();
			Map<Integer, List<DsbPublishObject>> dsbPublishes = new LinkedHashMap<>();
			List<PublishPO> keptPublishes = new ArrayList<>();
			for (IXmlElement publish : root.searchChildren("Publish")) {
				PublishPO po = new PublishPO();
				po.setId(publish.getAttribute("id"));
				po.setName(publish.getAttribute("name"));
				po.setPublishTargetType(Integer.parseInt(publish.getAttribute("type")));
				po.setPath(publish.getAttribute("path"));
				po.setSource(publish.getAttribute("source"));
				po.setTagId(publish.getAttribute("tagId"));
				po.setCreatorId(userContext.getUserId());
				po.setOverwrite(Boolean.parseBoolean(params.get("overwrite")));
				importParam.getImportIds().put(po.getId(), dbExecutor.genUUID());
				if (PublishImporterFactory.getImporter(po.getPublishTargetType()) == null) {
					keptPublishes.add(po);
				} else if ("dashboard".equals(po.getSource())) {
					dsbPublishes.computeIfAbsent(po.getPublishTargetType(), type -> new ArrayList<>())
							.add(toPublishObject(publish, po, DsbPublishObject.class));
				} else {
					subjectPublishes.computeIfAbsent(po.getPublishTargetType(), type -> new ArrayList<>())
							.add(toPublishObject(publish, po, LongerSquarePublishObject.class));
				}
			}
			Set<Integer> importedTypes = new LinkedHashSet<>(subjectPublishes.keySet());
			importedTypes.addAll(dsbPublishes.keySet());
			for (Integer type : importedTypes) {
				AbstractPublishImporter importer = PublishImporterFactory.getImporter(type).getDeclaredConstructor().newInstance();
				importer.setUserContext(userContext);
				importer.setDBExecutor(dbExecutor);
				importer.setTx(tx);
				importer.setScheduleEngine(scheduleEngine);
				List<LongerSquarePublishObject> subjects = subjectPublishes.getOrDefault(type, new ArrayList<>());
				List<DsbPublishObject> dashboards = dsbPublishes.getOrDefault(type, new ArrayList<>());
				importer.doImport("", importParam, subjects, dashboards);
				subjects.forEach(object -> keptPublishes.add(object.getPublishPO()));
				dashboards.forEach(object -> keptPublishes.add(object.getPublishPO()));
			}
			Set<String> keptIds = new HashSet<>();
			for (PublishPO po : keptPublishes) {
				keptIds.add(po.getId());
				po.setId(importParam.getImportIds().get(po.getId()));
				String overwrittenId = importParam.getNeedOverwritePublishId().get(po.getId());
				if (overwrittenId != null) {
					publishInfoDao.deletePublishInfo(overwrittenId);
				}
				publishInfoDao.savePublishInfo(po);
			}
			importParam.getImportIds().keySet().retainAll(keptIds);
			IntegratedXmlHelper.fromXml(root.getChild("Integration"), root.getAttribute("version"), importParam.getPackageMeta());
			IntegrationImportHelper.importIntegrationWithoutTx(userContext, dbExecutor, importParam);
		} catch (Exception e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("importIds", importParam.getImportIds());
		result.put("confilctPublishList", importParam.getConfilctPublishList());
		return ResponseUtil.output(new ResponseSuccessWrap(result));
	}

	/**
	 * A publish handed to its type's importer: its target, its viewers and, of a subject, its schemas are the JSON text
	 * of its Target, Viewers and Schemas elements.
	 */
	private static <T> T toPublishObject(IXmlElement publish, PublishPO po, Class<T> objectClass) {
		JSONObject object = new JSONObject();
		object.put("publishPO", po);
		object.put("publishTarget", jsonOf(publish, "Target"));
		object.put("permissionObjs", jsonOf(publish, "Viewers"));
		object.put("schemaObjs", jsonOf(publish, "Schemas"));
		return JSON.parseObject(object.toJSONString(), objectClass, Feature.SupportNonPublicField);
	}

	private static Object jsonOf(IXmlElement publish, String name) {
		IXmlElement child = publish.getChild(name);
		return child == null ? null : JSON.parse(child.getText());
	}
}
