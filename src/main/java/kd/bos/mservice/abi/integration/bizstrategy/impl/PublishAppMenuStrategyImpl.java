/*
 * Turns stored application menu locations into readable paths and filters SQL by menu location.
 * buildMenuPath loads the app menu tree once. For each resource whose origin type is "0", it
 * decodes the JSON origin path into a map of cloud, app and menu ids. It then walks the tree
 * matching those ids level by level and joins the collected display names with "/". appendMenuPath
 * adds a path condition to a query and pushes the matching bind value onto the caller's parameter
 * list.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.strategy.publishmenu.IPublishMenuStrategy;
import com.kingdee.abi.filesystem.manager.fileresource.model.FileResourceVO;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.abi.publish.appmenu.model.AbstractPublishAppMenuNode;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuFolderNode;

public class PublishAppMenuStrategyImpl implements IPublishMenuStrategy {
    @Override
    public String getId() {
        return IPublishMenuStrategy.class.getName();
    }

    @Override
    public void buildMenuPath(List<FileResourceVO> list, String userId, UserContext ctx, ITransactionManagement transaction, IDBExecutor executor) throws Exception {
        //获取应用菜单的树形结构
        PublishAppMenuFolderNode rootNode = getPublishManageDomain(ctx, transaction, executor).getAppMenuTree(null, true, false, false);
        // The same tree is reused for every resource, and resources of other origin types keep
        // their path name unchanged.
        for (FileResourceVO fileResourceVO : list) {
            if ("0".equals(fileResourceVO.getFromTargetType())) {
                Map map = (Map) JsonUtil.decodeFromString(fileResourceVO.getFromPath(), Map.class);
                String appMenuPathName = getAppMenuPathName(rootNode,map);
                fileResourceVO.setFromPathName(appMenuPathName);
            }
        }

    }
    /**
     * The deepest level found picks the format. For example, cloud "Finance", app "GL" and menu
     * "Reports" with no second-level menu give "Finance/GL/Reports". An empty result map gives "".
     */
    private String getAppMenuPathName(PublishAppMenuFolderNode rootNode,Map<String,String> pathMap){
        HashMap<String, String> resultPathMap = new HashMap<>();
        recursion(rootNode.getChildren(),resultPathMap,pathMap);
       String sFullPathName = "";
       if(!resultPathMap.isEmpty()) {
           String sAppMenuName2 = resultPathMap.get("appMenuName2");
           String sAppMenuName = resultPathMap.get("appMenuName");
           String sAppName = resultPathMap.get("appName");
           String sCloudName = resultPathMap.get("cloudName");
           if (StringUtils.isNotBlank(sAppMenuName2)) {
               sFullPathName = sCloudName + "/" + sAppName + "/" + sAppMenuName + "/" + sAppMenuName2;
           } else if (StringUtils.isNotBlank(sAppMenuName)) {
               sFullPathName = sCloudName + "/" + sAppName + "/" + sAppMenuName;
           } else if (StringUtils.isNotBlank(sAppName)) {
               sFullPathName = sCloudName + "/" + sAppName;
           } else if (StringUtils.isNotBlank(sCloudName)) {
               sFullPathName = sCloudName;
           }
       }

        return sFullPathName;

    }
    private void recursion(List<AbstractPublishAppMenuNode> children,Map<String,String> resultPathMap,Map<String,String> pathMap){

       if(children==null||children.size()==0){
           return;
       }
       for(AbstractPublishAppMenuNode node:children) {
           // A node's level is decided by its most specific non-blank id, checked from appMenuId2
           // upward. A matching second-level menu records its name but is never descended. Other
           // levels skip on a mismatch, and on a match they record the name and recurse into
           // folder children.
           if(StringUtils.isNotBlank(node.getAppMenuId2())){
               if(node.getAppMenuId2().equals(pathMap.get("appMenuId2"))){
                   resultPathMap.put("appMenuName2",node.getDisplayName());
               }
               continue;
           }else if(StringUtils.isNotBlank(node.getAppMenuId())){
               // If the map has no "appMenuId" key, equals against null fails and the node is
               // skipped.
               if(!node.getAppMenuId().equals(pathMap.get("appMenuId"))){
                   continue;
               }
               resultPathMap.put("appMenuName",node.getDisplayName());
           }else if(StringUtils.isNotBlank(node.getAppId())){
               if(!node.getAppId().equals(pathMap.get("appId"))){
                   continue;
               }
               resultPathMap.put("appName",node.getDisplayName());
           }else if(StringUtils.isNotBlank(node.getCloudId())){
               if(!node.getCloudId().equals(pathMap.get("cloudId"))){
                   continue;
               }
               resultPathMap.put("cloudName",node.getDisplayName());
           }else{
               continue;
           }
           if(node instanceof PublishAppMenuFolderNode){
               recursion(((PublishAppMenuFolderNode) node).getChildren(),resultPathMap,pathMap);
           }
       }


    }

    private AppMenuManageDomain getPublishManageDomain(UserContext userContext, ITransactionManagement transaction, IDBExecutor executor) {
        // A fresh domain is built on every call, with null passed as its last argument.
        return new AppMenuManageDomain(userContext, transaction, executor, null);
    }

    @Override
    public String appendMenuPath(String originSql, String path, List<Object> appendParams) {
        StringBuilder sqlBuilder = new StringBuilder(originSql);
        Map map = (Map) JsonUtil.decodeFromString(path, Map.class);
        Object appMenuId = map.get("appMenuId");
        // With a menu id, any stored path whose JSON contains "appMenuId":"<id>" matches, whatever
        // its other keys. For example, id 42 binds %%"appMenuId":"42"%%, where the doubled % acts
        // as a plain wildcard. Without an id, the raw path string must match exactly. Either way
        // the value is bound, not spliced into the SQL.
        if (appMenuId != null) {
            sqlBuilder.append(" AND FPATH like ? ");
            appendParams.add("%%\"appMenuId\":\"" + appMenuId + "\"%%");
        } else {
            sqlBuilder.append(" AND FPATH=?");
            appendParams.add(path);
        }
        return sqlBuilder.toString();
    }
}
