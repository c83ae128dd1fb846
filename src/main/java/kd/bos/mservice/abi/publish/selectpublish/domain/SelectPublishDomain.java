/*
 * Routes publish-selection queries to the target-specific domains (analysis center, app menu,
 * lapp, email and chat robot) and combines their answers. The four collaborators given to the
 * constructor are shared by five lazily created sub-domains; each is built on first use and kept
 * for later calls. Path-based queries switch on a pathType string and wrap the result in a
 * DataCallBackTimeVo stamped with the current time. Count queries merge the per-target maps into
 * one response.
 */
package kd.bos.mservice.abi.publish.selectpublish.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.exception.MismatchSourceTypeException;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.model.PushTargetType;
import com.kingdee.abi.publish.target.analysiscenter.domain.AnalysisCenterManageDomain;
import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.kingdee.abi.publish.target.email.domain.EmailConfigManageDomain;
import com.kingdee.abi.publish.target.lapp.LappDomain;
import com.kingdee.abi.publish.target.lapp.exception.ExecuteSqlException;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.ChatRobotSchedulePushDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.abi.publish.appmenu.exception.AppMenuException;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuFolderNode;
import kd.bos.mservice.abi.publish.selectpublish.model.DataCallBackTimeVo;
import kd.bos.mservice.abi.publish.selectpublish.model.PublishTreeMenu;

public class SelectPublishDomain {
	
	private IDBExecutor dbExecutor;
	private ITransactionManagement tx;
	private UserContext userContext;
	private IScheduleEngine scheduleEngine;
	private AnalysisCenterManageDomain analysisCenterDomain;
	private AppMenuManageDomain appMenuManageDomain;
	private EmailConfigManageDomain emailConfigManageDomain;
	private ChatRobotSchedulePushDomain chatRobotSchedulePushDomain;
	private LappDomain lappDomain;
	
	/**
	 * Only stores the collaborators; no sub-domain is built until a query needs it.
	 */
	public SelectPublishDomain(ITransactionManagement tx, IDBExecutor dbExecutor,
			UserContext userContext, IScheduleEngine scheduleEngine) {
        this.dbExecutor = dbExecutor;
        this.tx = tx;
        this.userContext = userContext;
        this.scheduleEngine = scheduleEngine;
	}
	
	/**
	 * Each accessor below follows this pattern: it creates its sub-domain on the first call with
	 * the shared collaborators, then returns the same instance.
	 */
	private AnalysisCenterManageDomain getAnalysisCenterManageDomain() {
        if (analysisCenterDomain == null) {
        	analysisCenterDomain = new AnalysisCenterManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return analysisCenterDomain;
    }
	
	private AppMenuManageDomain getAppMenuManageDomain() {
        if (appMenuManageDomain == null) {
        	appMenuManageDomain = new AppMenuManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return appMenuManageDomain;
    }
	
	private EmailConfigManageDomain getEmailConfigManageDomain() {
        if (emailConfigManageDomain == null) {
        	emailConfigManageDomain = new EmailConfigManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return emailConfigManageDomain;
    }
	
	private ChatRobotSchedulePushDomain getChatRobotSchedulePushDomain() {
        if (chatRobotSchedulePushDomain == null) {
        	chatRobotSchedulePushDomain = new ChatRobotSchedulePushDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return chatRobotSchedulePushDomain;
    }
	
	private LappDomain getLappManageDomain() {
        if (lappDomain == null) {
        	lappDomain = new LappDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return lappDomain;
    }
	
	/**
	 * 获取单据发布管理树
	 * */  
	public PublishTreeMenu getPublishMenuTree() throws AbstractIntegratedException, SQLException, AppMenuException {
		PublishTreeMenu publishTreeMenu = new PublishTreeMenu();
		// The center groups and the app menu tree are loaded independently and set side by side on
		// one PublishTreeMenu; an exception in either load aborts the whole tree.
		List<QingCenterGroupVO> qingCenterGroupVOS = getAnalysisCenterManageDomain().loadAllCenterGroup(false, false);
		publishTreeMenu.setCenterTree(qingCenterGroupVOS);
		PublishAppMenuFolderNode appMenuTree = getAppMenuManageDomain().getAppMenuTree(null, true, false, false);
		publishTreeMenu.setAppMenuTree(appMenuTree);
		return publishTreeMenu;
	}
	
	/**
     * 根据指定路径获取发布信息
     * */
	public DataCallBackTimeVo getPublishDataByPath(List<String> relationIds, String pathType, String searchText,
			String filterType, Integer targetPage, Integer pageSize) throws AbstractIntegratedException, SQLException,
			PublishException {
		DataCallBackTimeVo dataCallBackTimeVo = new DataCallBackTimeVo();
		// The timestamp is taken before the query runs, so it marks when loading started, in epoch
		// milliseconds.
		dataCallBackTimeVo.setCallBackTime(new Date().getTime());
		Object data = null;
		// An unrecognised or null pathType matches no branch, and the VO is returned with null
		// data rather than an error.
		if ("center".equals(pathType)) {
			data = getAnalysisCenterManageDomain().loadPublishInfosByPath(relationIds, searchText, filterType, targetPage, pageSize);
		} else if ("appMenu".equals(pathType)) {
			// relationIds must hold at least four entries in this order: cloud id, app id and two
			// menu ids. A shorter list throws IndexOutOfBoundsException, and extra entries are
			// ignored.
			String cloudId = relationIds.get(0), appId = relationIds.get(1), appMenuId = relationIds.get(2), appMenuId2 = relationIds.get(3);
			data = getAppMenuManageDomain().loadPublishInfosByPath(cloudId, appId, appMenuId, appMenuId2, searchText, filterType, targetPage, pageSize);
		} else if ("lapp".equals(pathType)) {
			// Here the ids are treated as publish ids, and no search, filter or paging is applied.
			data = getLappManageDomain().loadPublishInfoByPublishIds(relationIds);
		}
        dataCallBackTimeVo.setData(data);
		return dataCallBackTimeVo;
	}

	/**
     * 根据指定路径获取发布定时推送信息，返回分页结果
     * */
	public DataCallBackTimeVo getTimedPushDataByPath(String pathType, String searchText,
			String filterType, Integer targetPage, Integer pageSize) throws AbstractIntegratedException, SQLException,
			MismatchSourceTypeException, ExecuteSqlException {
		DataCallBackTimeVo dataCallBackTimeVo = new DataCallBackTimeVo();
		dataCallBackTimeVo.setCallBackTime(new Date().getTime());
		Map<String, Object> result = null;
		if ("email".equals(pathType)) {
			result = getEmailConfigManageDomain().loadEmailConfigInfos(searchText, filterType, targetPage, pageSize);
		} else {
			// Any pathType other than "email", "vx" or "dd", including null, falls back to
			// YZJ_ROBOT; for example, "abc" loads YZJ_ROBOT configs.
			PushTargetType pushTargetType = PushTargetType.YZJ_ROBOT;
			if ("vx".equals(pathType)) {
				pushTargetType = PushTargetType.WXQYH_ROBOT;
			} else if ("dd".equals(pathType)) {
				pushTargetType = PushTargetType.DINGDING_ROBOT;
			}
			result = getChatRobotSchedulePushDomain().loadLappPushConfigInfos(pushTargetType, searchText, filterType, targetPage, pageSize);		
		}
		// The requested pathType is echoed into the result so the caller can tell which list it
		// received; this writes into the map the sub-domain returned.
		result.put("pathType", pathType);
		dataCallBackTimeVo.setData(result);
		return dataCallBackTimeVo;
	}
    
    /**
     * 获取各路径下的发布数量，按照分类聚合
     */
	public Map<String, Map<String, Integer>> getPublishCountInAllMenu(String searchText, String filterType) 
			throws AbstractIntegratedException, SQLException {
		// { "center": { "pathId1": 2, "pathId2": 3 }, "appMenu": { "pathId3": 4, "pathId4": 5 } }
		Map<String, Map<String, Integer>> publishCount = new HashMap<>(2);
		// Each entry holds one sub-domain's counts keyed by path id, as in the example above, and
		// both sub-domains receive the same search text and filter.
		publishCount.put("center", getAnalysisCenterManageDomain().getPublishCountAggPath(searchText, filterType));
		publishCount.put("appMenu", getAppMenuManageDomain().getPublishCountAggPath(searchText, filterType));
		return publishCount;
	}
	
	/**
     * 获取所有类型定时推送配置数量，按照分类聚合
     */
	public Map<String, Integer> getPushConfigCountInAllMenu(String searchText, String filterType) 
			throws AbstractIntegratedException, SQLException {
		// The robot count map itself becomes the result and gets an "email" key added; if the map
		// already had that key, its value is overwritten.
		Map<String, Integer> timedPushCount = getChatRobotSchedulePushDomain().getLappPushConfigCount(searchText, filterType);
		timedPushCount.put("email", getEmailConfigManageDomain().getEmailPushConfigCount(searchText, filterType));
		return timedPushCount;
	}
}
