/*
 * Coordinates how an analysis workbench's design is read and written: the workbench record, its
 * stored model and its references to other objects, each reference being served by a handler
 * picked from its reference type. Writers take a per-workbench lock keyed by id, then check that
 * the current user owns the workbench, then run the work inside a transaction that is marked for
 * rollback on failure and always ended. Readers load the record and model, then fill each
 * reference's extension data through its handler before reconciling the model. DAOs and helper
 * domains are created lazily and share the executor, transaction manager and user context given to
 * the constructor.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.schema.model.SchemaAttrVO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.workbench.dao.WorkbenchDao;
import com.kingdee.abi.workbench.dao.WorkbenchModelDao;
import com.kingdee.abi.workbench.dao.WorkbenchReferenceDao;
import com.kingdee.abi.workbench.domain.IWorkbenchDataSource;
import com.kingdee.abi.workbench.exception.ReferenceSchemaNotExist;
import com.kingdee.abi.workbench.exception.WorkbenchException;
import com.kingdee.abi.workbench.exception.WorkbenchNotFoundException;
import com.kingdee.abi.workbench.exception.WorkbenchNotPermissionException;
import com.kingdee.abi.workbench.model.RefTypeEnum;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.VersionedModelBook;
import com.kingdee.abi.workbench.model.VersionedSchemaAttr;
import com.kingdee.abi.workbench.model.WorkbenchModel;
import com.kingdee.abi.workbench.model.WorkbenchPO;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;
import com.kingdee.abi.workbench.model.widget.AbstractWidget;
import com.kingdee.abi.workbench.reference.IRefHandler;
import com.kingdee.abi.workbench.reference.RefHandlerCreator;
import com.kingdee.abi.workbench.reference.schemaloader.QingSchemaLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.common.security.QingLicenseHelper;

/**
 * 抽象分析工作台设计模块 Domain层
 */
public class WorkbenchDesignDomain implements IWorkbenchDataSource {
	
	/**
	 * Shared by every DAO, handler and helper domain this class creates, so all of them run
	 * against the same executor and transaction.
	 */
	private IDBExecutor dbExecutor;
	private ITransactionManagement tx;
	private UserContext userContext;
	
	/**
	 * These collaborators stay null until their getter first builds them; after that the same
	 * instance is reused for the life of this object.
	 */
	private WorkbenchModelDao workbenchModelDao;
	private WorkbenchDao workbenchDao;
	private WorkbenchReferenceDao workbenchReferenceDao;
	private CommonPublishDomain commonPublishDomain;
	private QingSchemaLoader qingSchemaLoader;
	
	/**
	 * Saving the model, saving a schema, resetting a schema and the GPT schema save all lock on
	 * this prefix plus the workbench id. Calls for one workbench therefore take the same lock key,
	 * while different ids use different keys.
	 */
	public static final String WORKBENCH_LOCK_KEY_PREFIX = "workbench.lock.";
	
	/**
	 * 构造函数
	 * @param userContext 用户上下文
	 * @param executor DB执行器
	 * @param tx 事务管理
	 */
	public WorkbenchDesignDomain(UserContext userContext,IDBExecutor executor,
			ITransactionManagement tx) {
		// Only stores the arguments; no DAO or database work happens until a method needs it.
		this.dbExecutor = executor;
		this.tx = tx;
		this.userContext = userContext;
	}
	
	/**
	 * 保存面板内容(加锁并在事务中执行)
	 * @param workbenchId 抽象面板部署ID
	 * @param model 面板模型数据
	 * @throws Exception
	 */
	public void saveOrUpdateWorkbenchModel(String workbenchId,WorkbenchModel model) throws Exception{
		// Stays null if createLock throws, so the finally block unlocks only a lock that was
		// actually created.
		ILock lock = null;
		try{
			lock = LockFactory.createLock(WORKBENCH_LOCK_KEY_PREFIX+workbenchId);
			lock.lock();
			saveOrUpdateWorkbenchModelWithTx(workbenchId, model);
		}finally{
			if(lock != null){
				lock.unlock();
			}
		}
	}
	
	/**
	 * Catches every exception, marks the transaction for rollback and rethrows it unchanged;
	 * tx.end runs on both paths, so a failure inside never leaves the scope open.
	 */
	private void saveOrUpdateWorkbenchModelWithTx(String workbenchId,WorkbenchModel model) throws Exception{
		try{
			tx.beginRequired();
			saveOrUpdateWorkbenchModelWithoutTx(workbenchId, model);
		}catch(Exception e){
			tx.markRollback();
			throw e;
		}finally{
			tx.end();
		}
	}
	
	/**
	 * 构造面板设计模型数据
	 * @param workbenchId 抽象面板部署ID
	 * @return 面板设计模型数据
	 * @throws SQLException SQL异常
	 * @throws AbstractException ABI标准异常
	 * @throws IOException IO异常
	 * @throws XmlParsingException 解析XML异常
	 */
	public WorkbenchModel loadModelForDesign(String workbenchId) throws SQLException, AbstractException, 
	    XmlParsingException, IOException {
		// Returns null rather than throwing when either the workbench record or its model is
		// absent; no ownership check is made on this read path.
		WorkbenchPO po = getWorkbenchDao().getWorkbenchByID(workbenchId);
		if(po == null){
			return null;
		}
		
		WorkbenchModel model = getWorkbenchModelDao().loadModel(workbenchId);
		if(model == null){
			return null;
		}
		
		// Extension data is filled for every stored reference before fixReferences, so the model
		// is reconciled against complete reference data. An empty list leaves the model as loaded.
		List<ReferenceMap> refItems = getWorkbenchRefList(workbenchId);
		if(!CollectionUtils.isEmpty(refItems)){
			//填充参考的扩展信息后修正模型中的参考
		    for(ReferenceMap refItem : refItems){
		    	IRefHandler refHandler = getRefHandler(refItem.getRefType());
		    	refHandler.fillRefExt(workbenchId, refItem);
		    }
		    model.fixReferences(refItems);
		}
		
		return model;
	}
	
	/**
	 * 删除部署和模型数据
	 * @param workbenchId 抽象面板部署ID
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public void removeWorkbenchModelAndRef(String workbenchId) throws AbstractException, SQLException{
		// Each reference is deleted through its own handler before the model row is removed.
		// Neither this method nor the DAO calls here touch the workbench record itself, and no
		// lock or transaction is opened here.
		List<ReferenceMap> referenceMaps = getWorkbenchRefList(workbenchId);
		for(ReferenceMap refMap : referenceMaps){
			getRefHandler(refMap.getRefType()).deleteReference(workbenchId, refMap);
		}
		getWorkbenchModelDao().deleteModel(workbenchId);
	}
	
	/**
	 * 获取参考
	 * @param refToId 参考对象ID
	 * @param refType 参考类型(参考枚举RefTypeEnum)
	 * @return 参考Map
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public Map<String, Object> getReferenceMapWithSchema(String refToId,RefTypeEnum refType )
			throws AbstractException, SQLException{
		// The enum is turned into its persisted string and then parsed back by getRefHandler, the
		// same path used for stored references.
		IRefHandler handler = getRefHandler(refType.toPersistence());
		ReferenceMap refMap = handler.createReferenceMapWithSchemaId(refToId);
		
		Map<String,Object> ret = new HashMap<String,Object>(2);
		ret.put("ref", refMap);
		
		// A null scene means the result never gets a "scene" key; the map holds "ref" and, only
		// for published targets, "operation".
		fillOperationList(ret,refToId,null);
		
		return ret;
	}
	
	/**
	 * 加载Schema及发布操作列表
	 * @param workbenchId 抽象面板部署ID
	 * @param refMap 参考
	 * @return Schema模型、版本及操作列表
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public Map<String,Object> loadSchemaWithOperation(String workbenchId,ReferenceMap refMap) throws AbstractException, SQLException{
		
		HashMap<String,Object> ret = new HashMap<String,Object>(2);
		
		// When the caller has picked a different schema that the published object still offers,
		// the stored schema is reset under the workbench lock before loading, so the load below
		// sees the new choice.
		if(needResetSchema(workbenchId, refMap)){
			resetSchemaWithLock(workbenchId, refMap);
		}
		
		// "model" and "version" are put only when the handler finds a schema; callers must handle
		// a map that lacks them.
		VersionedModelBook versionedModelBook = loadSchema(workbenchId, refMap);
		if(versionedModelBook != null){
			ret.put("model", versionedModelBook.getModelBook());
			ret.put("version", versionedModelBook.getGenerateVersion());
		}
		
		// Card references get the scene "card"; every other type gets "longer".
		String scene = RefTypeEnum.card.toPersistence().equals(refMap.getRefType()) ? "card" : "longer";
		fillOperationList(ret, refMap.getRefToId(), scene);
		
		return ret;
	}
	
	/**
	 * Adds nothing unless PublishUtil recognizes refToId as published. When it does, "operation"
	 * holds a nested map with the operation list and, if given, the scene.
	 */
	private void fillOperationList(Map<String,Object> map,String refToId,String scene)
			throws AbstractException, SQLException{
		if(PublishUtil.isPublish(refToId)){
			//加载发布操作列表
			Map<String, Object> publishOperMapResult = new HashMap<String, Object>(2);
			publishOperMapResult.put("operation", getCommonPublishDomain().loadPublishOperList(refToId, null, true, false));
			if(scene != null){
				publishOperMapResult.put("scene", scene);
			}
			map.put("operation", publishOperMapResult);
		}
	}
	
	private VersionedModelBook loadSchema(String workbenchId,ReferenceMap refMap) throws AbstractException, SQLException{
		IRefHandler handler = getRefHandler(refMap.getRefType());
		return handler.loadSchema(workbenchId, refMap);
	}
	
	/**
	 * 判断是否需要重置Schema
	 * @param workbenchId
	 * @param refMap
	 * @return
	 * @throws AbstractException
	 * @throws SQLException
	 */
	private boolean needResetSchema(String workbenchId,ReferenceMap refMap) throws AbstractException, SQLException{
		// Returns true only when all of these hold: a reference with this uid is already stored,
		// the incoming schema id is non-null, it differs from the stored one, and it appears among
		// the schema attributes of the published target. Example: stored "A", incoming "B",
		// attributes listing "B" gives true; if "B" is not listed the answer is false.
		ReferenceMap oldRefMap = getWorkbenchReferenceDao().getRefMap(workbenchId, refMap.getUid());
		if(oldRefMap == null){
			return false;
		}
		
		IRefHandler refHandler = getRefHandler(oldRefMap.getRefType());
		// The stored reference's extension data is filled before its schema id is read for the
		// comparison below.
		refHandler.fillRefExt(workbenchId, oldRefMap);
		
		String schemaId = refMap.getSchemaId();
		
		if(schemaId == null){
			return false;
		}
		
		if(schemaId.equals(oldRefMap.getSchemaId())){
			return false;
		}
    
		List<SchemaAttrVO> vos = loadSchemaAttrs(refMap.getRefToId());
		for(SchemaAttrVO vo : vos){
			if(schemaId.equals(vo.getfId())){
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * 保存Schema数据
	 * @param workbenchId 抽象面板部署ID
	 * @param referenceMap 参考Map
	 * @param modelBook Model数据
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public void saveSchema(String workbenchId,ReferenceMap referenceMap,ModelBook modelBook) 
			throws AbstractException, SQLException{
		// An interrupt while locking is wrapped in WorkbenchException, so callers only see
		// AbstractException or SQLException.
		ILock lock = null;
		try{
			lock = LockFactory.createLock(WORKBENCH_LOCK_KEY_PREFIX+workbenchId);
			lock.lock();
			saveSchemaWithTx(workbenchId,referenceMap,modelBook);
		}catch(InterruptedException e){
			throw new WorkbenchException(e);
		}finally{
			if(lock != null){
				lock.unlock();
			}
		}
	}	
	
	/**
	 * 保存Schema数据
	 * @param workbenchId 抽象面板部署ID
	 * @param referenceMap 参考Map
	 * @param modelBook Model数据
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	private void saveSchemaWithTx(String workbenchId,ReferenceMap referenceMap,ModelBook modelBook) 
			throws AbstractException, SQLException{
		// Lookup, ownership check and the null model check all run before the transaction begins,
		// so these failures never open a transaction.
		WorkbenchPO po = getWorkbench(workbenchId);
		
		checkWritePermission(po);
		
		if(modelBook == null){
			throw new ReferenceSchemaNotExist();
		}
		
		try{
			tx.beginRequired();
			saveSchemaWithoutTx(workbenchId,referenceMap,modelBook);
		}catch(AbstractException e){
			tx.markRollback();
			throw e;
		}catch(SQLException e){
			tx.markRollback();
			throw e;
		}finally{
			tx.end();
		}
	}		
	
	//加载发布对象的Schema属性列表
	private List<SchemaAttrVO> loadSchemaAttrs(String publishId)
			throws AbstractException, SQLException {
		return getQingSchemaLoader().loadLongerSchemaAttrs(publishId);
	}
	
	/**
	 * 加载附带版本号的Schema
	 * @param workbenchId 抽象面板部署ID
	 * @param publishId 发布ID
	 * @return Schema属性列表
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public List<VersionedSchemaAttr> loadSchemaAttrsWithVersion(String workbenchId,String publishId) 
			throws AbstractException, SQLException{
		// Builds one entry per schema attribute in load order, keyed by its id; each entry starts
		// with version -1 and unselected.
		List<SchemaAttrVO> schemaAttrVOS = loadSchemaAttrs(publishId);
		Map<String,VersionedSchemaAttr> map = new LinkedHashMap<String,VersionedSchemaAttr>(schemaAttrVOS.size());
		for(SchemaAttrVO vo : schemaAttrVOS){
			VersionedSchemaAttr attr = new VersionedSchemaAttr();
			attr.setfId(vo.getfId());
			attr.setSchemaName(vo.getSchemaName());
			attr.setSchemaType(vo.getSchemaType());
			attr.setSeq(vo.getSeq());
			attr.setSource(vo.getSource());
			attr.setIsDefault(vo.IsDefault());
			attr.setGenerateVersion(-1);
			attr.setSelect(false);
			// A repeated attribute id replaces the earlier entry's value but keeps its first
			// position, since LinkedHashMap keeps insertion order on re-put.
			map.put(vo.getfId(), attr);
		}
		
		// Marks each attribute that some stored reference points at. Example: attributes [S1, S2]
		// and one reference with schema S2 at generated version 3 give S1 (-1, unselected) and S2
		// (3, selected). A reference whose schema id is not listed changes nothing.
		List<ReferenceMap> refItems = getWorkbenchRefList(workbenchId);
	    for(ReferenceMap refItem : refItems){
	    	IRefHandler refHandler = getRefHandler(refItem.getRefType());
	    	refHandler.fillRefExt(workbenchId, refItem);
	    	
	    	VersionedSchemaAttr attr = map.get(refItem.getSchemaId());
	    	if(attr != null){
	    		VersionedModelBook schema = refHandler.loadSchema(workbenchId, refItem);
	    		// When no schema is loaded, the entry is still selected but its version stays -1.
	    		if(schema != null){
		    		attr.setGenerateVersion(schema.getGenerateVersion());
	    		}
	    		attr.setSelect(true);
	    	}
	    }
		
		return new ArrayList<VersionedSchemaAttr>(map.values());
	}
	
	
	private void saveSchemaWithoutTx(String workbenchId,ReferenceMap refMap,ModelBook modelBook) 
			throws AbstractException, SQLException{
		// Copies the stored reference key onto the incoming reference, so the handler gets the key
		// already recorded for this uid. A reference with a new uid keeps whatever key it came
		// with.
		ReferenceMap oldRefMap = getWorkbenchReferenceDao().getRefMap(workbenchId, refMap.getUid());
		if(oldRefMap != null){
			refMap.setRefKey(oldRefMap.getRefKey());
		}
		
		IRefHandler handler = getRefHandler(refMap.getRefType());
		handler.saveSchema(workbenchId, refMap, modelBook);
	}	
	
	private void saveOrUpdateWorkbenchModelWithoutTx(String workbenchId,WorkbenchModel model) throws AbstractException, SQLException{
		//需要处理删除的参考关系
		WorkbenchPO po = getWorkbench(workbenchId);
		checkWritePermission(po);
		
		updateWorkbenchRefAndModel(workbenchId, model);
		
		// Runs after references and model are saved and writes back the record as loaded; this
		// class does not change its fields first.
		getWorkbenchDao().updateWorkbench(po);
	}
	
	private void updateWorkbenchRefAndModel(String workbenchId,WorkbenchModel model) throws AbstractException, SQLException{
		// Reconciles stored references with those the model now uses, matched by uid. Stored ones
		// the model no longer uses are deleted; stored ones still in use pass their reference key
		// to the model's copy. Only after that is every used reference saved, so the key copy must
		// stay ahead of the save loop.
		List<ReferenceMap> oldRefMaps = getWorkbenchRefList(workbenchId);
		List<ReferenceMap> usedRefMaps = model.pickReferences();
		
		for(ReferenceMap oldRefMap : oldRefMaps){
			ReferenceMap usedRefMap = findInRefMaps(usedRefMaps,oldRefMap.getUid());
			if(usedRefMap == null){
				getRefHandler(oldRefMap.getRefType()).deleteReference(workbenchId, oldRefMap);
			}else{
				usedRefMap.setRefKey(oldRefMap.getRefKey());
			}
		}
		
		for(ReferenceMap usedRefMap : usedRefMaps){
			getRefHandler(usedRefMap.getRefType()).saveOrUpdateReference(workbenchId, usedRefMap);
		}
		
		// The model is saved last, after every reference change, all inside the caller's
		// transaction.
		getWorkbenchModelDao().saveModel(workbenchId, model);
	}
	
	/**
	 * Linear search by uid that returns the first match, or null when none matches.
	 */
	private ReferenceMap findInRefMaps(List<ReferenceMap> refMaps,String uid){
		for(ReferenceMap refMap : refMaps){
			if(refMap.getUid().equals(uid)){
				return refMap;
			}
		}
		return null;
	}
	
	/**
	 * 重置Schema,并加载最新的Schema物理模型
	 * @param workbenchId
	 * @param refMap
	 * @return
	 * @throws AbstractException
	 * @throws SQLException
	 */
	public VersionedModelBook resetSchemaAndReload(String workbenchId,ReferenceMap refMap) 
			throws AbstractException, SQLException{
		// The lock is released before the reload, so the schema is read outside the lock and
		// transaction.
		resetSchemaWithLock(workbenchId,refMap);
		return loadSchema(workbenchId, refMap);
	}
	
	private void resetSchemaWithLock(String workbenchId,ReferenceMap referenceMap) 
			throws AbstractException, SQLException{
		ILock lock = null;
		try{
			lock = LockFactory.createLock(WORKBENCH_LOCK_KEY_PREFIX+workbenchId);
			lock.lock();
			resetSchemaWithTx(workbenchId,referenceMap);
		}catch(InterruptedException e){
			throw new WorkbenchException(e);
		}finally{
			if(lock != null){
				lock.unlock();
			}
		}
	}
	
	/**
	 * 重置Schema
	 * @param workbenchId
	 * @param referenceMap
	 * @throws AbstractException
	 * @throws SQLException
	 */
	private void resetSchemaWithTx(String workbenchId,ReferenceMap referenceMap) 
			throws AbstractException, SQLException{
		// Ownership is checked before the transaction opens; the catch blocks cover only the two
		// checked exception types, and tx.end runs on every path.
		WorkbenchPO po = getWorkbench(workbenchId);
		checkWritePermission(po);
		
		try{
			tx.beginRequired();
			resetSchemaWithoutTx(workbenchId,referenceMap);
		}catch(AbstractException e){
			tx.markRollback();
			throw e;
		}catch(SQLException e){
			tx.markRollback();
			throw e;
		}finally{
			tx.end();
		}
	}	
	
	private void resetSchemaWithoutTx(String workbenchId,ReferenceMap refMap) 
			throws AbstractException, SQLException{
		// Same key carry-over as the save path, so the reset goes to the key already stored for
		// this uid.
		ReferenceMap oldRefMap = getWorkbenchReferenceDao().getRefMap(workbenchId, refMap.getUid());
		if(oldRefMap != null){
			refMap.setRefKey(oldRefMap.getRefKey());
		}
		
		IRefHandler handler = getRefHandler(refMap.getRefType());
		handler.resetSchema(workbenchId, refMap);
	}
	
	//获取工作面板参考列表
	private List<ReferenceMap> getWorkbenchRefList(String workbenchId)
			throws AbstractIntegratedException, SQLException {
		return getWorkbenchReferenceDao().getRefList(workbenchId);
	}
	
	/**
	 * Lazily built on first call and reused afterwards; only this DAO also receives the user
	 * context.
	 */
	private WorkbenchModelDao getWorkbenchModelDao(){
		if(workbenchModelDao == null){
			workbenchModelDao = new WorkbenchModelDao(dbExecutor,userContext);
		}
		return workbenchModelDao;
	}
	
	private WorkbenchDao getWorkbenchDao(){
		if(workbenchDao == null){
			workbenchDao = new WorkbenchDao(dbExecutor);
		}
		return workbenchDao;
	}
	
	private WorkbenchReferenceDao getWorkbenchReferenceDao(){
		if(workbenchReferenceDao == null){
			workbenchReferenceDao = new WorkbenchReferenceDao(dbExecutor);
		}
		return workbenchReferenceDao;
	}
	
	private CommonPublishDomain getCommonPublishDomain() {
		if(commonPublishDomain == null){
			commonPublishDomain = new CommonPublishDomain(userContext, tx, dbExecutor);
		}
		return commonPublishDomain;
	}
	
	private QingSchemaLoader getQingSchemaLoader() {
		if(qingSchemaLoader == null){
			qingSchemaLoader = new QingSchemaLoader(userContext,dbExecutor,tx);
		}
		return qingSchemaLoader;
	}
	
	/**
	 * RefTypeEnum.valueOf throws IllegalArgumentException for a name that is not a constant and
	 * NullPointerException for null, so a stored type string must match a constant name exactly.
	 */
	private IRefHandler getRefHandler(String refTypeString) throws AbstractException{
		RefTypeEnum refType = RefTypeEnum.valueOf(refTypeString);
		return RefHandlerCreator.getRefHandler(userContext, dbExecutor,tx,refType);
	}
	
	/**
	 * 校验操作权限(只有创建者才有写权限)
	 * @param po
	 * @throws WorkbenchNotPermissionException
	 */
	private void checkWritePermission(WorkbenchPO po) throws WorkbenchNotPermissionException {
		// Write access is limited to the user whose id is stored on the workbench; any other user
		// gets WorkbenchNotPermissionException.
		if(!po.getUserId().equals(userContext.getUserId())){
			throw new WorkbenchNotPermissionException();
		}
	}
	
	private WorkbenchPO getWorkbench(String workbenchId) throws AbstractException, SQLException {
		// An empty id and a missing record both end in WorkbenchNotFoundException, so callers
		// cannot tell the two apart.
		if(StringUtils.isEmpty(workbenchId)){
			throw new WorkbenchNotFoundException();
		}
		WorkbenchPO po = getWorkbenchDao().getWorkbenchByID(workbenchId);
		if(po == null){
			throw new WorkbenchNotFoundException();
		}
		return po;
	}
	
	/**
	 * Workbench GPT Module DataSource Overview
	 * Get Workbench DataSource
	 * @param workbenchId 抽象面板部署ID
	 * @return DataSource List
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public List<WorkbenchDataSource> getDataSourceByWorkbenchId(String workbenchId) 
			throws AbstractException, SQLException {
		// An empty reference list returns an immutable empty list before any license check.
		List<ReferenceMap> referenceMaps = getWorkbenchRefList(workbenchId);
		if (CollectionUtils.isEmpty(referenceMaps)) {
			return Collections.emptyList();
		}
		
		List<WorkbenchDataSource> list = new ArrayList<WorkbenchDataSource>(referenceMaps.size());
		for (ReferenceMap refMap : referenceMaps) {
			IRefHandler refHandler = getRefHandler(refMap.getRefType());
			refHandler.fillRefExt(workbenchId, refMap);
			//有证书时才获取数据源，单个参考出错只记录日志
			if (hasLicense()) {
				try {
					List<WorkbenchDataSource> ds = refHandler.getDataSource(workbenchId, refMap);
					if (CollectionUtils.isNotEmpty(ds)) {
						list.addAll(ds);
					}
				} catch (AbstractException e) {
					LogUtil.error("workbench reference map get gpt datasource error uid: "
							+ refMap.getUid() + " refToId:" + refMap.getRefToId(), e);
				}
			}
		}
		// Merges data sources that share an id: the first one is kept and the cards of later ones
		// are appended to it. Example: X with [c1], X with [c2] and Y give X with [c1, c2] plus Y.
		// The result follows HashMap order, not reference order.
		Map<String, WorkbenchDataSource> map = new HashMap<String, WorkbenchDataSource>(16);
		for (WorkbenchDataSource ds : list) {
			WorkbenchDataSource existDS = map.get(ds.getId());
			if (existDS == null) {
				map.put(ds.getId(), ds);
				continue;
			}
			List<WorkbenchCard> cards = new ArrayList<>(16);
			if (CollectionUtils.isNotEmpty(existDS.getCards())) {
				cards.addAll(existDS.getCards());
			}
			if (CollectionUtils.isNotEmpty(ds.getCards())) {
				cards.addAll(ds.getCards());
			}
			existDS.setCards(cards);
		}
		return new ArrayList<WorkbenchDataSource>(map.values());
	}
	
	/**
	 * Workbench GPT Module DataSource Overview
	 * Get Workbench DataSource
	 * @param workbenchId 抽象面板部署ID
	 * @param refMap 参考Map
	 * @return DataSource List
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public List<WorkbenchDataSource> getDataSourceByReferenceMap(String workbenchId, ReferenceMap refMap)
			throws AbstractException, SQLException {
		// 校验是否具有证书
		checkQingLicense();

		// Unlike the per-workbench method, extension data is not filled here and errors are not
		// caught; the reference is passed to the handler as given.
		IRefHandler refHandler = getRefHandler(refMap.getRefType());
		return refHandler.getDataSource(workbenchId, refMap);
	}
	
	/**
	 * 统计当前参考类型的元数据信息
	 * @param refMap 参考Map
	 * @return StatisticsInfo
	 * @throws AbstractException ABI标准异常
	 */	
	public StatisticsInfo getStatisticsInfo(ReferenceMap refMap) throws AbstractException {
		// 校验是否具有证书
		checkQingLicense();
		// Needs only the reference; the license check runs first, and the workbench is neither
		// loaded nor checked.
		IRefHandler refHandler = getRefHandler(refMap.getRefType());
		return refHandler.getStatisticsInfo(refMap);
	}	
	
	/**
	 * GPT 生成 保存Schema数据
	 * @param workbenchId 抽象面板部署ID
	 * @param referenceMap 参考map
	 * @param modelBook Model数据
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public void saveGPTGenerateSchema(String workbenchId, ReferenceMap referenceMap, ModelBook modelBook) 
			throws AbstractException, SQLException{
		// Same lock key as the other writers, so a GPT save for one workbench takes the same lock
		// as a normal schema save.
		ILock lock = null;
		try{
			lock = LockFactory.createLock(WORKBENCH_LOCK_KEY_PREFIX+workbenchId);
			lock.lock();
			saveGPTGenerateSchemaWithTx(workbenchId,referenceMap,modelBook);
		}catch(InterruptedException e){
			throw new WorkbenchException(e);
		}finally{
			if(lock != null){
				lock.unlock();
			}
		}
	}
	
	/**
	 * GPT 生成 保存Schema数据
	 * @param workbenchId 抽象面板部署ID
	 * @param referenceMap 参考Map
	 * @param modelBook Model数据
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */	
	private void saveGPTGenerateSchemaWithTx(String workbenchId,ReferenceMap referenceMap,ModelBook modelBook) 
			throws AbstractException, SQLException{
		// Lookup, ownership check and the null model check run before the transaction, as in the
		// normal schema save.
		WorkbenchPO po = getWorkbench(workbenchId);
		
		checkWritePermission(po);
		
		if(modelBook == null){
			throw new ReferenceSchemaNotExist();
		}
		
		try{
			tx.beginRequired();
			saveGPTGenerateSchemaWithoutTx(workbenchId,referenceMap,modelBook);
		}catch(AbstractException e){
			tx.markRollback();
			throw e;
		}catch(SQLException e){
			tx.markRollback();
			throw e;
		}finally{
			tx.end();
		}
	}		
	
	private void saveGPTGenerateSchemaWithoutTx(String workbenchId,ReferenceMap refMap,ModelBook modelBook) 
			throws AbstractException, SQLException{
		// Unlike the normal schema save, the stored reference key is not copied onto the incoming
		// reference first.
		IRefHandler handler = getRefHandler(refMap.getRefType());
		handler.saveGPTGenerateSchema(workbenchId, refMap, modelBook);
	}
	
	/**
	 * Load VersionedModelBook By Workbench ReferenceMap Uid
	 * @param workbenchId 抽象面板部署ID
	 * @param refMapUid
	 * @return VersionedModelBook
	 * @throws AbstractException ABI标准异常
	 * @throws SQLException SQL异常
	 */
	public VersionedModelBook loadSchemaByRefMapUid(String workbenchId, String refMapUid) 
			throws AbstractException, SQLException {
		// Returns null for an unknown uid; the stored reference goes to the handler without its
		// extension data being filled first.
		ReferenceMap refMap = getWorkbenchReferenceDao().getRefMap(workbenchId, refMapUid);
		if(refMap == null){
			return null;
		}
		return loadSchema(workbenchId, refMap);
	}
	
    /**
     * 校验轻分析证书
     * @throws AbstractException
     */
	private void checkQingLicense() throws AbstractException {
		// QingLicenseHelper turns the check result into the outcome, including any exception it
		// raises.
		QingLicenseHelper.parseLicenseCheckResult(checkQingLicenseResult());
	}

	private boolean hasLicense() {
		return checkQingLicenseResult().isHasLicense();

	}

	/**
	 * The local variable starts null on every call, so each call asks QingLicenseHelper for a new
	 * result and nothing is cached.
	 */
	private LicenseCheckResult checkQingLicenseResult() {
		LicenseCheckResult result = null;
		if (result == null) {
			result = QingLicenseHelper.checkQingAnalysisLicense();
		}
		return result;
	}	
	
	/**
	 * Widget驱动，构造Widget设计模型数据
	 * @param workbenchId 抽象面板部署ID
	 * @param referenceMap 参考Map
	 * @return 面板设计模型数据Widget
	 * @throws SQLException SQL异常
	 * @throws AbstractException ABI标准异常
	 * @throws IOException IO异常
	 * @throws XmlParsingException 解析XML异常
	 */
	public AbstractWidget loadWidgetForDesign(String workbenchId, ReferenceMap referenceMap) throws SQLException, AbstractException, 
	    XmlParsingException, IOException {
		// Returns null when the workbench or its model is missing, as in loadModelForDesign.
		WorkbenchPO po = getWorkbenchDao().getWorkbenchByID(workbenchId);
		if(po == null){
			return null;
		}
		WorkbenchModel model = getWorkbenchModelDao().loadModel(workbenchId);
		if(model == null){
			return null;
		}
		IRefHandler refHandler = getRefHandler(referenceMap.getRefType());
		// Only the passed reference gets extension data and is reconciled into the model; other
		// stored references are left as loaded before the widget for this reference is taken.
		refHandler.fillRefExt(workbenchId, referenceMap);
		List<ReferenceMap> referenceMaps = new ArrayList<ReferenceMap>(1);
		referenceMaps.add(referenceMap);
		model.fixReferences(referenceMaps);
		return model.getWidget(referenceMap);
	}
}
