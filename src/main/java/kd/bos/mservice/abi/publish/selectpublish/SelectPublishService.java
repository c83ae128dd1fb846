/*
 * Exposes the publish-selection operations as request handlers that take a string parameter map
 * and return serialized bytes. Collaborators arrive through the four setters, and one
 * SelectPublishDomain, built from them on first use, does the work, so the setters must run before
 * any handler. Each handler reads and converts its parameters, calls the matching domain method,
 * wraps the result in a ResponseSuccessWrap and serializes it. Any exception, including a bad
 * number in the paging parameters, is serialized in its place, so a handler returns bytes rather
 * than throwing.
 */
package kd.bos.mservice.abi.publish.selectpublish;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.publish.selectpublish.domain.SelectPublishDomain;
import kd.bos.mservice.abi.publish.selectpublish.model.DataCallBackTimeVo;
import kd.bos.mservice.abi.publish.selectpublish.model.PublishTreeMenu;

public class SelectPublishService implements IDBAccessable, IUserContextable, IScheduleEngineable  {
	
	private IDBExecutor dbExecutor;
	private ITransactionManagement tx;
	private UserContext userContext;
	private IScheduleEngine scheduleEngine;
	/**
	 * Created once by getSelectPublishDomain and then reused; it keeps the collaborators it was
	 * built with, so a setter called after the first request does not reach it.
	 */
	private SelectPublishDomain selectPublishDomain;
	
	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}
	
	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Override
	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Builds the domain on the first call from whatever the four fields hold at that moment; a
	 * field that has not been set yet is passed in as null.
	 */
	private SelectPublishDomain getSelectPublishDomain() {
		if (selectPublishDomain == null) {
			selectPublishDomain = new SelectPublishDomain(tx, dbExecutor, userContext, scheduleEngine);
		}
		return selectPublishDomain;
	}
	
	/**
	 * 获取单据发布管理树
	 * */  
	public byte[] getPublishMenuTree(Map<String, String> params) {
		try {
	        // The params map is not read: the tree depends only on the injected context.
	        PublishTreeMenu publishTreeMenu = getSelectPublishDomain().getPublishMenuTree();
	        ResponseSuccessWrap wrap = new ResponseSuccessWrap(publishTreeMenu);
		    return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
	}
	
    /**
     * 根据指定路径获取发布信息
     * */
	public byte[] getPublishDataByPath(Map<String, String> params) {
		try {
            String arrRelationId = params.get("arrRelationId");
            String pathType = params.get("pathType"); 
            // arrRelationId is a JSON array of strings whose meaning depends on pathType; for
            // example, for "appMenu" the domain reads the first four entries as cloud, app and two
            // menu ids.
            List<String> relationIds = JsonUtil.decodeFromStringToList(arrRelationId, String.class);
            String searchText = params.get("searchText");
            String filterType = params.get("filterType");
            // A missing or empty value becomes null, which leaves paging to the domain; "20"
            // becomes 20, while "abc" throws NumberFormatException, and the catch below turns that
            // into an error response.
            Integer pageSize = StringUtils.isNotEmpty(params.get("pageSize")) ? Integer.parseInt(params.get("pageSize")) : null;
            Integer targetPage = StringUtils.isNotEmpty(params.get("targetPage")) ? Integer.parseInt(params.get("targetPage")) : null;
	        DataCallBackTimeVo dataCallBackTimeVo = getSelectPublishDomain().getPublishDataByPath(relationIds, pathType, searchText, filterType, targetPage, pageSize);
	        ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataCallBackTimeVo);
		    return ResponseUtil.output(wrap);
        } catch (Exception e) {
            // Errors are serialized like results, so the caller must inspect the returned bytes to
            // tell a failure from a success.
            return ResponseUtil.output(e);
        }
	}
	
    /**
     * 根据指定路径获取发布定时推送信息，返回分页结果
     * */
	public byte[] getTimedPushDataByPath(Map<String, String> params) {
		try {
            String pathType = params.get("pathType"); 
            String searchText = params.get("searchText");
            String filterType = params.get("filterType");
            Integer pageSize = StringUtils.isNotEmpty(params.get("pageSize")) ? Integer.parseInt(params.get("pageSize")) : null;
            Integer targetPage = StringUtils.isNotEmpty(params.get("targetPage")) ? Integer.parseInt(params.get("targetPage")) : null;
	        // Unlike getPublishDataByPath, no relation ids are read; the domain chooses email or
	        // robot configs from pathType alone.
	        DataCallBackTimeVo dataCallBackTimeVo = getSelectPublishDomain().getTimedPushDataByPath(pathType, searchText, filterType, targetPage, pageSize);
	        ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataCallBackTimeVo);
		    return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
	}
    
    /**
     * 获取所有菜单下的发布数量
     */
    public byte[] getPublishCountInAllMenu(Map<String, String> params) {
    	try {
            String filterType = params.get("filterType");
            String searchText = params.get("searchText");
            // Both filters go to the domain unchanged and are null when absent from params; the
            // result maps "center" and "appMenu" to per-path counts.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getSelectPublishDomain().getPublishCountInAllMenu(searchText, filterType));
		    return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    /**
     * 获取定时推送配置数量
     * */
    public byte[] getPushConfigCountInAllMenu(Map<String, String> params) {
    	try {
            String filterType = params.get("filterType");
            String searchText = params.get("searchText");
	        // The result is the domain's robot push count map with an "email" count added to it.
	        ResponseSuccessWrap wrap = new ResponseSuccessWrap(getSelectPublishDomain().getPushConfigCountInAllMenu(searchText, filterType));
		    return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
	
}
