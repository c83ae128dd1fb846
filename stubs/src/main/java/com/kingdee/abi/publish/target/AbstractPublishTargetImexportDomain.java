// Stand-in for the engine's base of publish-target import/export. A package is a zip: the theme's entries under
// "<theme group>/<theme>/", written by the target, and "package.json", the publish and its target as the registered
// exporter describes it. On import the package's target is checked first (a name already taken at that place is
// reported as a clash and nothing is imported), then every entry goes to the target's collectors and each collected
// publish is imported: a T_ABI_PUBLISH row in the current user's space, and the target's own record. Exporting the
// source itself (schema, dashboard model) is the engine's heavy work: this stand-in writes one small property file for it.
package com.kingdee.abi.publish.target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.imexport.exporter.common.publishtarget.PublishExporterFactory;
import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.po.AbstractPublishModel;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.manage.dao.IThemeDao;
import com.kingdee.abi.manage.dao.impl.ThemeDaoImpl;
import com.kingdee.abi.manage.exception.ExportThemeException;
import com.kingdee.abi.manage.exception.ImportThemeException;
import com.kingdee.abi.manage.exception.ThemeManagementException;
import com.kingdee.abi.manage.imexport.collector.ICollectable;
import com.kingdee.abi.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.kingdee.abi.manage.imexport.model.po.ISubjectExportFilePathGetter;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractPublishImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.kingdee.abi.manage.imexport.model.vo.ExportPublishConflictVO;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishNameDuplicateException;
import com.kingdee.abi.publish.exception.PublishSameSourceNameDuplicateException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishTarget;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractPublishTargetImexportDomain {
	private static final String PACKAGE_ENTRY = "package.json";

	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected IScheduleEngine scheduleEngine;

	private IThemeDao themeDao;

	public AbstractPublishTargetImexportDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
		this.scheduleEngine = scheduleEngine;
	}

	protected abstract AbstractPublishModel createNewPublishModel();

	public abstract void doExportPublishInfo(ZipOutputStream zos, String themeGroupName, PublishPO publishPo, ThemeVO themeVO, String themeFolderPath)
			throws ThemeManagementException, AbstractIntegratedException;

	public abstract void collectPublishInfo(ZipInputStream zis, String[] zipEntry, AbstractThemeImportModel exportThemeCollectModel)
			throws ImportThemeException, AbstractIntegratedException;

	public abstract void doImportPublishInfo(AbstractThemeImportModel themeImportModel, AbstractPublishImportModel publishImportModel, List<IFile> saveSuccessFiles)
			throws ThemeManagementException, AbstractIntegratedException, SQLException;

	public abstract PublishPO loadNewPublishPO(PublishTarget publishTarget, Map<String, String> tempFile) throws AbstractIntegratedException, SQLException;

	public abstract void doPublishNameDuplicate(List<ExportPublishConflictVO> confilctPublishList, ThemeVO themeVO, String importPath, String publishName)
			throws AbstractIntegratedException, ImportThemeException;

	public IThemeDao getThemeDao() {
		if (themeDao == null) {
			themeDao = new ThemeDaoImpl(dbExecutor);
		}
		return themeDao;
	}

	protected AbstractPublishModel initPublishModel(PublishPO publishPo, String themeGroupName, ThemeVO themeVO) {
		AbstractPublishModel model = createNewPublishModel();
		model.setPublishId(publishPo.getId());
		model.setName(publishPo.getName());
		model.setPath(publishPo.getPath());
		model.setTagId(publishPo.getTagId());
		model.setSchemaId(publishPo.getSchemaId());
		model.setPublishTargetType(publishPo.getPublishTargetType());
		model.setSourceType(publishPo.getPublishSourceType());
		return model;
	}

	protected SubjectPublishSourceDomain getSubjectPublishSourceDomain() {
		return new SubjectPublishSourceDomain();
	}

	protected DashboardPublishSourceDomain getDashboardPublishSourceDomain() {
		return new DashboardPublishSourceDomain();
	}

	public static class SubjectPublishSourceDomain {
		public void doExport(ZipOutputStream zos, PublishPO publishPo, String publishPrefixPath, ISubjectExportFilePathGetter pathGetter) throws IOException {
			writeProperty(zos, pathGetter.getSchemaPropertyFilePathInZip(publishPrefixPath), "schema", publishPo.getSchemaId());
		}
	}

	public static class DashboardPublishSourceDomain {
		public void doExport(ZipOutputStream zos, String publishId, String publishPrefixPath, IDashboardExportFilePathGetter pathGetter) throws IOException {
			writeProperty(zos, pathGetter.getDsbModelPath(publishPrefixPath), "dashboard", publishId);
		}
	}

	private static void writeProperty(ZipOutputStream zos, String entry, String name, String id) throws IOException {
		IXmlElement xml = XmlUtil.createNode(name);
		xml.setAttribute("id", id);
		zos.putNextEntry(new ZipEntry(entry));
		XmlUtil.save(xml, zos);
	}

	protected void savePublishImportInfo(AbstractThemeImportModel themeImportModel, AbstractPublishImportModel publishImportModel, PublishPO publishPo,
			List<IFile> saveSuccessFiles) throws ThemeManagementException, PublishNameDuplicateException, PublishSameSourceNameDuplicateException,
			AbstractIntegratedException, SQLException {
		AbstractPublishModel model = publishImportModel.getPublishModel();
		publishPo.setId(model.getPublishId());
		publishPo.setName(model.getName());
		publishPo.setPath(model.getPath());
		publishPo.setTagId(model.getTagId());
		publishPo.setSchemaId(model.getSchemaId());
		publishPo.setPublishTargetType(model.getPublishTargetType());
		publishPo.setPublishSourceType(model.getSourceType());
		publishPo.setCreatorId(userContext.getUserId());
		publishPo.setOwnerId(userContext.getUserId());
		publishPo.setSpaceId(userContext.getUserId());
		PublishInfoDao publishInfoDao = new PublishInfoDao(dbExecutor);
		if (publishInfoDao.loadPublishId(publishPo.getPublishTargetType(), publishPo.getName(), publishPo.getPath(), publishPo.getSpaceId()) != null) {
			throw new PublishNameDuplicateException();
		}
		publishInfoDao.savePublishInfo(publishPo);
		try {
			PublishTargetDomainFactory.getPublishTargetDomain(publishPo.getPublishTargetType(), userContext, tx, dbExecutor, scheduleEngine)
					.savePublish(model.getTagId(), publishPo.getPublishSourceType(), publishPo, Collections.emptyList());
		} catch (PublishException | ReflectiveOperationException e) {
			throw new ImportThemeException(e);
		}
	}

	/**
	 * Writes the package of one publish to the zip file; returns the publish's target as the package describes it.
	 */
	public PublishTarget exportPublish(PublishPO publishPo, File zipFile) throws AbstractException, SQLException, IOException {
		ThemeVO themeVO = getThemeDao().loadThemeById(publishPo.getTagId());
		if (themeVO == null) {
			throw new ExportThemeException(new IllegalArgumentException("no theme " + publishPo.getTagId()));
		}
		AbstractPublishObject<PublishTarget> publishObject = new AbstractPublishObject<PublishTarget>(publishPo) {
		};
		PublishExporterFactory.getExporter(publishPo.getPublishTargetType()).exportTarget(publishObject, publishPo, new PackageMeta());
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			doExportPublishInfo(zos, themeVO.getThemeGroupName(), publishPo, themeVO,
					themeVO.getThemeGroupName() + File.separator + themeVO.getThemeName());
			zos.putNextEntry(new ZipEntry(PACKAGE_ENTRY));
			JSONObject packageInfo = new JSONObject().fluentPut("name", publishPo.getName()).fluentPut("publishTarget", publishObject.getPublishTarget());
			zos.write(packageInfo.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		return publishObject.getPublishTarget();
	}

	/**
	 * Imports a package into a theme, as described above.
	 */
	public AbstractThemeImportModel importPublish(File zipFile, String themeId, String themeType, String nameSpace)
			throws AbstractException, SQLException, IOException {
		AbstractThemeImportModel themeImportModel = new AbstractThemeImportModel(themeId, themeType, nameSpace) {
		};
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				if (PACKAGE_ENTRY.equals(entry.getName())) {
					checkPackageTarget(themeImportModel, JSON.parseObject(new String(ICollectable.readEntry(zis), StandardCharsets.UTF_8)));
				}
			}
		}
		if (!themeImportModel.getConfilctPublishList().isEmpty()) {
			return themeImportModel;
		}
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				collectPublishInfo(zis, entry.getName().split("/"), themeImportModel);
			}
		}
		for (AbstractPublishImportModel publishImportModel : themeImportModel.getPublishImportModels()) {
			doImportPublishInfo(themeImportModel, publishImportModel, new ArrayList<>());
		}
		return themeImportModel;
	}

	private void checkPackageTarget(AbstractThemeImportModel themeImportModel, JSONObject packageInfo) throws AbstractException, SQLException {
		PublishTarget publishTarget = packageInfo.getObject("publishTarget", PublishTarget.class);
		String name = packageInfo.getString("name");
		PublishPO publishPo = loadNewPublishPO(publishTarget, Collections.emptyMap());
		if (new PublishInfoDao(dbExecutor).loadPublishId(publishTarget.getTargetType(), name, publishPo.getPath(), userContext.getUserId()) != null) {
			doPublishNameDuplicate(themeImportModel.getConfilctPublishList(), getThemeDao().loadThemeById(themeImportModel.getThemeID()),
					publishTarget.getPath(), name);
		}
	}

}
