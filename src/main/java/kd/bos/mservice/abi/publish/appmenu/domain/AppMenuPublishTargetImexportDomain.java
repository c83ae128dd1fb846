/*
 * Exports app-menu publishes into theme zip archives and reads them back on import. Loading the
 * class registers collectors for the dashboard and subject publish files, keyed by exact entry
 * file name. Export builds an AppMenuPublishModel, fills in the menu location stored for the
 * publish, and has the subject or dashboard source domain write the content under a random folder.
 * It then writes the model's XML. On import, collectPublishInfo routes entries under "appmenu" to
 * collectors, and doImportPublishInfo saves each publish under a new ID. A name clash becomes an
 * entry in the theme's conflict list instead of failing the import.
 */
package kd.bos.mservice.abi.publish.appmenu.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.imexport.model.po.AbstractPublishModel;
import com.kingdee.abi.manage.exception.ExportThemeException;
import com.kingdee.abi.manage.exception.ImportThemeException;
import com.kingdee.abi.manage.exception.ThemeManagementException;
import com.kingdee.abi.manage.imexport.collector.ICollectable;
import com.kingdee.abi.manage.imexport.collector.PublishDsbCollectorGetter;
import com.kingdee.abi.manage.imexport.collector.common.PublishInfoCollector;
import com.kingdee.abi.manage.imexport.collector.dashboard.publish.PublishDsbModelCollector;
import com.kingdee.abi.manage.imexport.collector.dashboard.publish.PublishDsbPictuerCollector;
import com.kingdee.abi.manage.imexport.collector.dashboard.publish.PublishDsbPicturePropertyCollector;
import com.kingdee.abi.manage.imexport.collector.dashboard.publish.PublishDsbRefCollector;
import com.kingdee.abi.manage.imexport.collector.dashboard.publish.PublishDsbWidgetSchemaCollector;
import com.kingdee.abi.manage.imexport.collector.dashboard.publish.PublishDsbWidgetSchemaPropertyCollector;
import com.kingdee.abi.manage.imexport.collector.subject.publish.PublishBoxCollector;
import com.kingdee.abi.manage.imexport.collector.subject.publish.PublishQsFileCollector;
import com.kingdee.abi.manage.imexport.collector.subject.publish.PublishQsPropertyCollector;
import com.kingdee.abi.manage.imexport.collector.subject.publish.PublishSchemaCollector;
import com.kingdee.abi.manage.imexport.collector.subject.publish.PublishShcemaPropertyCollector;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractPublishImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.SubjectPublishImportModel;
import com.kingdee.abi.manage.imexport.model.vo.ExportPublishConflictVO;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.publish.exception.PublishNameDuplicateException;
import com.kingdee.abi.publish.exception.PublishSameSourceNameDuplicateException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.publish.model.PublishTarget;
import com.kingdee.abi.publish.target.AbstractPublishTargetImexportDomain;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.abi.publish.appmenu.dao.PublishAppMenuDao;
import kd.bos.mservice.abi.publish.appmenu.model.AppMenuPublishModel;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuVO;
import kd.bos.mservice.abi.publish.appmenu.util.AppMenuUtil;

public class AppMenuPublishTargetImexportDomain extends AbstractPublishTargetImexportDomain {

	/**
	 * Created on first use by getPublishAppMenuDao, using the inherited executor.
	 */
	private PublishAppMenuDao publishAppMenuDao;

	static {
		// 仪表板文件收集注册
		PublishDsbCollectorGetter.registerCollector("dsb-pub-appmenu-ref.xml", new PublishDsbRefCollector());
		// The registry is looked up by the last segment of a zip entry name in collectPublishInfo.
		// A file whose name is not registered here, and is not one of the two publish-info XML
		// files, is silently skipped on import.
		PublishDsbCollectorGetter.registerCollector("dsb-pub-appmenu.model", new PublishDsbModelCollector());
		PublishDsbCollectorGetter.registerCollector("dsb-pub-appmenu-schema.xml",
				new PublishDsbWidgetSchemaPropertyCollector());
		PublishDsbCollectorGetter.registerCollector("dsb-pub-appmenu.schema", new PublishDsbWidgetSchemaCollector());
		PublishDsbCollectorGetter.registerCollector("dsb-pub-appmenu-picture.xml",
				new PublishDsbPicturePropertyCollector());
		PublishDsbCollectorGetter.registerCollector("dsb-pub-appmenu-picture", new PublishDsbPictuerCollector());

		// 数据主题发布
		PublishDsbCollectorGetter.registerCollector("subject-pub-appmenu-schema.xml",
				new PublishShcemaPropertyCollector());
		// Subject-publish files share the same registry as the dashboard files, so each name must
		// be unique across both groups.
		PublishDsbCollectorGetter.registerCollector("subject-pub-appmenu.schema", new PublishSchemaCollector());
		PublishDsbCollectorGetter.registerCollector("appmenu_qs.xml", new PublishQsPropertyCollector());
		PublishDsbCollectorGetter.registerCollector("appmenu.qs", new PublishQsFileCollector());
		PublishDsbCollectorGetter.registerCollector("appmenu.model", new PublishBoxCollector());
	}

	public AppMenuPublishTargetImexportDomain(UserContext userContext, ITransactionManagement tx,
			IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		super(userContext, tx, dbExecutor, scheduleEngine);
	}

	private PublishAppMenuDao getPublishAppMenuDao() {
		if (this.publishAppMenuDao == null) {
			this.publishAppMenuDao = new PublishAppMenuDao(dbExecutor);
		}
		return this.publishAppMenuDao;
	}

	/**
	 * doExportPublishInfo casts the model from initPublishModel to AppMenuPublishModel, so the
	 * type supplied here must stay compatible with that cast.
	 */
	@Override
	protected AbstractPublishModel createNewPublishModel() {
		return new AppMenuPublishModel();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void doExportPublishInfo(ZipOutputStream zos, String themeGroupName, PublishPO publishPo, ThemeVO themeVO,
			String themeFolderPath) throws ThemeManagementException, AbstractIntegratedException {
		try {

			// A fresh random folder name keeps several app-menu publishes of one theme in separate
			// directories inside the zip.
			String publishFloder = UUID.randomUUID().toString();
			PublishSourceEnum publishSourceType = publishPo.getPublishSourceType();

			AppMenuPublishModel appMenuPublishModel = (AppMenuPublishModel) initPublishModel(publishPo, themeGroupName,
					themeVO);

			// 查询发布包关联的菜单信息
			String publishId = publishPo.getId();
			// The cloud, app and menu IDs and numbers are copied into the exported model. On
			// import, doPublishNameDuplicate reads the IDs back from the model to describe the
			// menu location.
			PublishAppMenuVO publishAppMenuVO = getPublishAppMenuDao().getAppQingMenuByPublishId(publishId);
			appMenuPublishModel.setCloudId(publishAppMenuVO.getCloudId());
			appMenuPublishModel.setCloudNumber(publishAppMenuVO.getCloudNumber());
			appMenuPublishModel.setAppId(publishAppMenuVO.getAppId());
			appMenuPublishModel.setAppNumber(publishAppMenuVO.getAppNumber());
			appMenuPublishModel.setAppMenuId(publishAppMenuVO.getAppMenuId());
			appMenuPublishModel.setAppMenuId2(publishAppMenuVO.getAppMenuId2());
			appMenuPublishModel.setAppMenuNumber(publishAppMenuVO.getAppMenuNumber());
			appMenuPublishModel.setAppMenuNumber2(publishAppMenuVO.getAppMenuNumber2());
			appMenuPublishModel.setImgUrl(publishAppMenuVO.getImgUrl());

			// Example: themeFolderPath "T" gives entries under "T/appmenu/<uuid>/", with
			// File.separator between segments. On import, collectPublishInfo looks for "appmenu"
			// at index 2 of the split entry name.
			String publishPrefixPath = themeFolderPath + File.separator + "appmenu" + File.separator + publishFloder;
			String publishFloderPath = null;
			// The source domain writes its content entries first. The publish-info XML named here
			// is opened afterwards, so it is the last entry written for this publish.
			if (publishSourceType == PublishSourceEnum.subject) {
				// 发布包为用户模型发布
				publishFloderPath = publishPrefixPath + File.separator + "subject-pub-appmenu.xml";
				// 执行发布包导出操作
				getSubjectPublishSourceDomain().doExport(zos, publishPo, publishPrefixPath, appMenuPublishModel);
			} else if (publishSourceType == PublishSourceEnum.dashboard) {
				// 发布包为仪表板发布
				publishFloderPath = publishPrefixPath + File.separator + "dsb-pub-appmenu.xml";
				// 执行发布包导出操作
				getDashboardPublishSourceDomain().doExport(zos, publishPo.getId(), publishPrefixPath,
						appMenuPublishModel);
			}

			IXmlElement propertyElement = appMenuPublishModel.toXml();
			// Only subject and dashboard sources open a named entry. The XML is then saved into
			// whichever entry is currently open.
			if (publishFloderPath != null) {
				zos.putNextEntry(new ZipEntry(publishFloderPath));
			}
			XmlUtil.save(propertyElement, zos);
		} catch (SQLException e) {
			throw new ExportThemeException(e);
		} catch (IOException e) {
			throw new ExportThemeException(e);
		}
	}

	@Override
	public final void collectPublishInfo(ZipInputStream zis, String[] zipEntry,
			AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException, AbstractIntegratedException {
		// Entries with fewer than three segments, or whose third segment is not "appmenu", belong
		// to other targets and are left for them.
		if (zipEntry == null || zipEntry.length < 3) {
			return;
		}
		if (!"appmenu".equals(zipEntry[2])) {
			return;
		}
		// The last segment is the file name. Each of the two publish-info XMLs gets a new
		// PublishInfoCollector that pairs an AppMenuPublishModel with a subject or dashboard
		// import model. Other names are resolved through the static registry, and an unregistered
		// name yields null and is skipped.
		String entryName = zipEntry[zipEntry.length - 1];
		ICollectable collector;
		if ("subject-pub-appmenu.xml".equals(entryName)) {
			collector = new PublishInfoCollector(new AppMenuPublishModel(), new SubjectPublishImportModel());
		} else if ("dsb-pub-appmenu.xml".equals(entryName)) {
			collector = new PublishInfoCollector(new AppMenuPublishModel(), new DashboardPublishImportModel());
		} else {
			collector = PublishDsbCollectorGetter.getCollector(entryName);
		}
		if (collector != null) {
			collector.collect(zis, zipEntry, exportThemeCollectModel);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void doImportPublishInfo(AbstractThemeImportModel themeImportModel,
			AbstractPublishImportModel publishImportModel, List<IFile> saveSuccessFiles)
			throws ThemeManagementException, AbstractIntegratedException, SQLException {
		// 用户模型导入
		String themeId = themeImportModel.getThemeID();
		AbstractPublishModel publishModel = publishImportModel.getPublishModel();
		// The cast relies on collectPublishInfo having paired an AppMenuPublishModel with this
		// import model.
		AppMenuPublishModel appMenuPublishModel = (AppMenuPublishModel) publishModel;
		// 发布ID生成规则
		String publishId = PublishUtil.getPublishId(UUID.randomUUID().toString());
		publishModel.setPublishId(publishId);
		publishModel.setTagId(themeId);
		// 导入用户模型
		try {
			PublishPO publishPo = new PublishPO();
			// If the save throws either duplicate-name exception, no path mapping is recorded. The
			// publish is reported as a conflict and the import goes on.
			savePublishImportInfo(themeImportModel, publishImportModel, publishPo, saveSuccessFiles);

			// For theme type "0", the map records the location against the new ID, for example
			// "ns/a/b/s" for namespace "ns", path "a/b" and name "s". It is recorded only after
			// the save succeeds.
			if ("0".equals(themeImportModel.getThemeType())) {
				// 记录导入的应用菜单路径与发布ID的对应关系
				String appMenyPath = themeImportModel.getNameSpace() + "/" + publishModel.getPath() + "/"
						+ publishModel.getName();
				themeImportModel.getImportAppmenuPathAndId().put(appMenyPath, publishId);
			}

		} catch (PublishNameDuplicateException e) {
			// 发布包名称冲突
			doPublishNameDuplicate(themeImportModel, appMenuPublishModel);
		} catch (PublishSameSourceNameDuplicateException e) {
			// 同源名称冲突
			doPublishNameDuplicate(themeImportModel, appMenuPublishModel);
		}
	}

	/**
	 * 处理发布包名重名
	 * 
	 * @param themeImportModel
	 * @param publishModel
	 * @throws ImportThemeException
	 * @throws AbstractIntegratedException
	 */
	private void doPublishNameDuplicate(AbstractThemeImportModel themeImportModel, AppMenuPublishModel publishModel)
			throws ImportThemeException, AbstractIntegratedException {
		try {
			// Uses the tag ID set in doImportPublishInfo, so the model must already carry the
			// importing theme's ID.
			ThemeVO themeVO = getThemeDao().loadThemeById(publishModel.getTagId());
			String themeName = themeVO.getThemeName();

			ExportPublishConflictVO exportPublicConflict = new ExportPublishConflictVO();
			String cloundId = publishModel.getCloudId();
			String appId = publishModel.getAppId();
			String appMenuId = publishModel.getAppMenuId();
			String appMenuId2 = publishModel.getAppMenuId2();

			// Produces text like "<localized appMenu label> : <menu location>/<publish name>",
			// built by AppMenuUtil from the IDs carried in the imported model.
			String publishPath = Messages.getMLS(userContext, "appMenu", "应用菜单",
					Messages.ProjectName.ABI_THEME) + " : " + AppMenuUtil.getPublishFullPathName(cloundId, appId, appMenuId, appMenuId2) + "/"
					+ publishModel.getName();

			exportPublicConflict.setThemeName(themeName);
			exportPublicConflict.setThemeType(themeVO.getThemeType());
			exportPublicConflict.setPublishPath(publishPath);

			// The conflict is appended to the theme import model's list. A SQL error while loading
			// the theme becomes ImportThemeException.
			themeImportModel.getConfilctPublishList().add(exportPublicConflict);
		} catch (SQLException e) {
			throw new ImportThemeException(e);
		}
	}

	/**
	 * Only the path is copied. For app-menu targets the path carries the menu JSON that
	 * AppMenuPublishTargetDomain.savePublish decodes.
	 */
	@Override
	public PublishPO loadNewPublishPO(PublishTarget publishTarget, Map<String, String> tempFile)
			throws AbstractIntegratedException, SQLException {
		// 应用菜单 获取PublishPO
		PublishPO publishPO = new PublishPO();
		publishPO.setPath(publishTarget.getPath());
		return publishPO;
	}

	/**
	 * importPath is decoded as PublishAppMenuVO JSON. The conflict text has the same form as in
	 * the private overload, but here the theme and publish name come from the caller and the entry
	 * goes into the caller's list.
	 */
	@Override
	public void doPublishNameDuplicate(List<ExportPublishConflictVO> confilctPublishList, ThemeVO themeVO,
			String importPath, String publishName) throws AbstractIntegratedException, ImportThemeException {
		// 应用菜单
		PublishAppMenuVO publishAppMenuVO = (PublishAppMenuVO) JsonUtil.decodeFromString(importPath,
				PublishAppMenuVO.class);
		ExportPublishConflictVO exportPublicConflict = new ExportPublishConflictVO();
		String cloundId = publishAppMenuVO.getCloudId();
		String appId = publishAppMenuVO.getAppId();
		String appMenuId = publishAppMenuVO.getAppMenuId();
		String appMenuId2 = publishAppMenuVO.getAppMenuId2();


		String publishPath = Messages.getMLS(userContext, "appMenu", "应用菜单",
				Messages.ProjectName.ABI_THEME) + " : " + AppMenuUtil.getPublishFullPathName(cloundId, appId, appMenuId, appMenuId2) + "/"
				+ publishName;

		exportPublicConflict.setThemeName(themeVO.getThemeName());
		exportPublicConflict.setThemeType(themeVO.getThemeType());
		exportPublicConflict.setPublishPath(publishPath);
		confilctPublishList.add(exportPublicConflict);
	}

}
