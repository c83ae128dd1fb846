/*
 * Reads and writes the links between publish records in T_ABI_PUBLISH and their menu locations in
 * T_ABI_PUB_APP_MENU. A location is a path of cloud, app, first-level menu and second-level menu.
 * Most permission-aware queries UNION two sources of rows: grants in T_ABI_PERMPUBLISH (to the
 * user, to one of the user's roles, or to a permission label found by loadPublishIdFromPermLabel),
 * and publishes owned by the user, widened to the preset user's publishes when IntegratedHelper
 * reports the current user in the Qing admin role. Each statement is a string with '?'
 * placeholders, and its values are collected in exactly the order those placeholders appear, so
 * every edit to the SQL text needs a matching edit to the value list. Rows come back through
 * ResultHandler callbacks on the shared IDBExecutor and are mapped into menu BOs, location POs or
 * PublishVOs; save, updateAppMenuInfo and deleteAppMenuInfo are the only methods that write.
 */
package kd.bos.mservice.abi.publish.appmenu.dao;

import com.kingdee.abi.collaboration.model.SpaceType;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.publish.model.PublishVO;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.SqlUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuBO;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuPO;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuVO;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;

/**
 * The only instance state is the executor, so each call builds its SQL and its bound values afresh
 * from its arguments and from the current user's admin status, which is read through
 * IntegratedHelper at call time.
 */
public class PublishAppMenuDao {
	/**
	 * Form number stamped on every menu BO built by the menu listing methods, so each entry opens
	 * the same page. That page receives publishId, caption, schemaId and the creator id (as
	 * userId) through the form params map.
	 */
	public static final String QING_ANALYSIS_APP_MENU_PAGE = "qing_analysis_app_menu";
	
	private static final String SQUARE = "square";
	private static final String ALL = "all";

	/**
	 * Every query and statement goes through this executor, and save also uses it to generate the
	 * string id of each new menu row before inserting it.
	 */
	private IDBExecutor dbExecutor;
	
	public PublishAppMenuDao(IDBExecutor dbExecutor) {
		super();
		this.dbExecutor = dbExecutor;
	}
	
	/**
	 * Returns an OR of the subject and bill sources without outer parentheses. Every caller wraps
	 * it in parentheses, because AND binds tighter than OR: unwrapped, the other WHERE conditions
	 * would apply only to the bill branch and subject rows would bypass them.
	 */
	private String getSourceCondition() {
		return "p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() +"'";
	}
	
	/**
	 * Builds the owner filter for the ownership half of a UNION: one owner placeholder for
	 * ordinary users, two for Qing admins so that publishes owned by the preset user are included
	 * too. Callers bind userId for the first placeholder and then call addPresetUserId, which adds
	 * the second value under the same role test.
	 */
	private String checkExtReportJoin() throws IntegratedRuntimeException {
		String creatorStr;
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		return creatorStr;
	}
	
	/**
	 * Supplies the value for the second owner placeholder that checkExtReportJoin adds for Qing
	 * admins. Both methods query the role independently, so the placeholder count and the value
	 * count match as long as both see the same role answer.
	 */
	private void addPresetUserId(ArrayList<Object> queryValue) throws IntegratedRuntimeException {
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
	}
	
	/**
	 * Lists the menu entries of one app that point at publishes the user can reach through a
	 * direct grant, a role grant, a label grant, or ownership. Role placeholders are built by
	 * hand: with three roles the loop starts from "?" and appends ",?" twice, giving "?,?,?".
	 */
	public List<PublishAppMenuBO> getAppQingMenu(final String appId, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		// Fallback when roleIds is null or empty: the text "null" keeps the IN list syntactically
		// valid, and IN (null) is never true, so the role branch matches nothing and no role
		// values are bound.
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		// Qing admins also see menu entries of publishes owned by the preset user, which takes a
		// second owner placeholder. The same role test is repeated below when values are bound, so
		// the two decisions must stay in step.
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		
		// 有权限的分析视图和仪表板
		String publishIdStr = "";
		// Label-granted publishes of target type 0 from any source (the null argument). The ids
		// are bound as individual placeholders, so a long label result lengthens the statement
		// accordingly.
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			// SqlUtil.appendInCondition adds a placeholder list sized to the id count. The
			// fragment is ORed into the grant condition so publishes reachable through a label
			// grant (perm type '4') count as visible. When no ids come back the fragment stays
			// empty and no ids are bound.
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// The first branch joins grants to type '0' publishes; the second joins publishes to their
		// menu rows by owner. Both branches filter on am.FAPPID, so only publishes with a menu row
		// in this app survive, and the outer t.FID IS NOT NULL drops rows without a menu id. UNION
		// plus DISTINCT collapses a publish that is both granted and owned into one row, sorted by
		// publish name.
		String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FAPPMENUID2, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID FROM ("
				+ " SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID"
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ") AND am.FAPPID=?"
				+ " UNION SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PUBLISH p "
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
				+ " WHERE " + creatorStr
				+ " AND am.FAPPID=?"
				+ " ) t"
				+ " WHERE t.FID IS NOT NULL"
				+ " ORDER BY t.FNAME ASC";
        // Values follow the placeholder order: userId, the role ids, the label publish ids and
        // appId for the grant branch, then userId, the preset id for admins, and appId for the
        // ownership branch. For a non-admin with two roles and no label ids that is six values.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
        queryValue.add(appId);
		queryValue.add(userId);
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(appId);
		
		// Maps each row to one menu BO. The menu id exposed as qingMenuId is the menu row's own
		// FID; the publish id travels only inside the form params.
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuBO>>() {
					public List<PublishAppMenuBO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuBO> list = new ArrayList<PublishAppMenuBO>(10);
						while (rs.next()) {
							PublishAppMenuBO publishAppMenu = new PublishAppMenuBO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							publishAppMenu.setQingMenuId(rs.getString("FID"));
							publishAppMenu.setQingMenuName(rs.getString("FNAME"));
							publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
							publishAppMenu.setFormNumber(QING_ANALYSIS_APP_MENU_PAGE);
							// Parameters handed to the analysis page: the publish id, the publish
							// name as caption, the schema id, and the creator id stored under the
							// key "userId".
							Map<String, String> params = new HashMap<String, String>();
							params.put("publishId", rs.getString("FPUBLISHID"));
							params.put("caption", rs.getString("FNAME"));
							params.put("schemaId", rs.getString("FSCHEMAID"));
							params.put("userId", rs.getString("FCREATORID"));
							publishAppMenu.setFormParams(params);
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Resolves publish ids visible through permission labels in two queries. First
	 * loadAvailablePermLabelId finds the labels assigned to the user or the user's roles; then
	 * publishes are selected that have a type '4' grant to one of those labels, where the label's
	 * operate row has a scene type matching the kind of publish. A null sourceType or
	 * publishToType leaves that filter out.
	 */
	public List<String> loadPublishIdFromPermLabel(String userId, Set<String> userRoleIds, Integer publishToType, PublishSourceEnum sourceType) throws AbstractIntegratedException,SQLException {
		List<String> permLabelIds = loadAvailablePermLabelId(userId, userRoleIds);
		// With no labels there is nothing to match, and returning early also avoids an IN list
		// with zero placeholders. The empty list returned is immutable; every caller in this class
		// only reads it.
		if (CollectionUtils.isEmpty(permLabelIds)) {
			return Collections.emptyList();
		}
		// 加载T1.*:主表结果，T2.fbiztag:schema表业务标识，T3.*:发布权限表有查看权限的发布任务，T4.fpermlabelid:有查看权限的权限标签id
		String sql = "SELECT DISTINCT T1.FID FROM T_ABI_PUBLISH T1 LEFT JOIN T_ABI_SASCHEMA T2 ON T1.FID = T2.FBIZTAG ";
		List<String> params = new ArrayList<>(10);
		// Tracks whether a WHERE was already written so later conditions start with AND. Example:
		// sourceType null and publishToType 0 give "WHERE T1.FTYPE = ? AND EXISTS (...)" with "0"
		// bound first, then the label ids.
		boolean hasWhere = false;
		// 1发布来源sourceType不为空时，则加载指定发布来源任务
		if (sourceType != null) {
			sql += "WHERE T1.FSOURCE = ? ";
			params.add(sourceType.name());
			hasWhere = true;
		}

		// 2发布目标publishToType不为空时，加载指定发布目标任务
		if (publishToType != null) {
			sql += (hasWhere ? "AND " : "WHERE ") + "T1.FTYPE = ? ";
			// The type is bound as its string form, matching how FTYPE is compared with the
			// literal '0' throughout this class.
			params.add(publishToType.toString());
			hasWhere = true;
		}
		// 3加载有发布权限的发布任务
		sql += (hasWhere ? "AND " : "WHERE ")
				+ "EXISTS (SELECT 1 FROM T_ABI_PERMPUBLISH T3 LEFT JOIN T_ABI_PUBLISH_PERM_OPERATE T4 ON T3.FVIEWERID = T4.FPERMLABELID WHERE "
				+ "T3.FTYPE = '4' AND T3.FPUBLISHID = T1.FID AND T4.FPERMLABELID IN ";
		// One placeholder per label id. The label ids are bound after any source and type values
		// because their placeholders come later in the text.
		sql = SqlUtil.appendInCondition(sql, permLabelIds.size());
		params.addAll(permLabelIds);

		// Restricts label operate rows to the scene of the publish: a dashboard source needs
		// 'Dashboard', an extreport source needs 'Report', and otherwise the schema row (joined by
		// business tag) decides, with FSOURCE '1' mapping to 'Square' and '0' to 'Longer'. Other
		// publishes get an empty scene value. The trailing parentheses close the CASE and the
		// EXISTS subquery.
		sql += " AND T4.FSCENETYPE = (CASE "
				+ "WHEN T1.FSOURCE = 'dashboard' THEN 'Dashboard' "
				+ "WHEN T1.FSOURCE = 'extreport' THEN 'Report' "
				+ "WHEN T2.FSOURCE = '1' THEN 'Square'" //广场内容
				+ "WHEN T2.FSOURCE = '0' THEN 'Longer' " //模块数据集
				+ "ELSE '' END))";
		// Collects publish ids in result order; DISTINCT in the query keeps a publish from
		// repeating when several schema rows or label grants match it.
		return dbExecutor.query(sql, params.toArray(), new ResultHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> publishIds = new ArrayList<String>(10);
				while(rs.next()) {
					publishIds.add(rs.getString("FID"));
				}
				return publishIds;
			}
		});
	}

	/**
	 * Finds the permission labels whose targets include the user (target type 0) or one of the
	 * user's roles (target type 1); the two conditions are ORed. When userId is empty and roleIds
	 * is empty, no WHERE is written and every distinct label id in the table is returned.
	 */
	public List<String> loadAvailablePermLabelId(String userId, Set<String> userRoleIds) throws AbstractIntegratedException,SQLException {
		String sql = "SELECT DISTINCT FPERMLABELID FROM T_ABI_PUBLISH_PERM_TARGET ";
		List<String> params = new ArrayList<>(10);
		boolean hasWhere = false;
		if (StringUtils.isNotEmpty(userId)) {
			sql += "WHERE (FTARGETTYPE = 0 AND FTARGETID = ?) ";
			params.add(userId);
			hasWhere = true;
		}
		if (CollectionUtils.isNotEmpty(userRoleIds)) {
			// Example: user u and roles {a, b} give a user condition ORed with a role IN list of
			// two placeholders, bound as u, a, b in that order.
			sql += (hasWhere ? "OR " : "WHERE ") + "(FTARGETTYPE = 1 AND FTARGETID IN ";
			sql = SqlUtil.appendInCondition(sql, userRoleIds.size()) + ") ";
			params.addAll(userRoleIds);
		}

		return dbExecutor.query(sql, params.toArray(), new ResultHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> permLabelIds = new ArrayList<String>(10);
				while(rs.next()) {
					permLabelIds.add(rs.getString("FPERMLABELID"));
				}
				return permLabelIds;
			}
		});
	}
	
	/**
	 * Lists subject and bill menu entries across all apps visible to the user through grants, or
	 * matched by modifier in the second branch, newest publish first. Unlike the per-app lists,
	 * each BO also carries a preset flag, the publish path and the publish time.
	 */
	public List<PublishAppMenuBO> getAllAppMenuPublishForDsb(String userId, Set<String> roleIds, String sType) throws SQLException, AbstractIntegratedException {
		// Fetched once and used both as a bound value and inside the row mapper, so the mapper
		// does not query the helper for every row.
		String presetUserId = IntegratedHelper.getPresetUserId();
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		// In this method the second branch compares FMODIFIERID rather than FOWNERID; admins again
		// get a second placeholder for the preset user id.
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			creatorStr = "(p.FMODIFIERID=? or p.FMODIFIERID=?)";
		} else {
			creatorStr = "p.FMODIFIERID=?";
		}
		// 有权限的分析视图和仪表板
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// No app filter here, and the parenthesised source condition is repeated in both branches
		// because each SELECT has its own WHERE. FCREATETIME is selected so the derived table can
		// be ordered by it and the mapper can report it.
		String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FAPPMENUID2, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID, FPATH, FCREATETIME FROM ("
				+ " SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE,"
				+ " p.FPATH, am.FPUBLISHID, am.FIMGURL, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID "
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ") AND (" + getSourceCondition() + ")"
				+ " UNION SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL, p.FCREATETIME FROM T_ABI_PUBLISH p"
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
				+ " WHERE " + creatorStr + " AND (" + getSourceCondition() + ") ) t"
				+ " WHERE t.FID IS NOT NULL"
				+ " ORDER BY t.FCREATETIME DESC";
        // Value order: userId, the role ids, the label publish ids for the grant branch, then
        // userId and, for admins only, the preset id for the modifier condition. No app or cloud
        // values are bound.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			queryValue.add(presetUserId);
		}
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuBO>>() {
					public List<PublishAppMenuBO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuBO> list = new ArrayList<PublishAppMenuBO>(10);
						while (rs.next()) {
							PublishAppMenuBO publishAppMenu = new PublishAppMenuBO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							publishAppMenu.setQingMenuId(rs.getString("FID"));
							publishAppMenu.setQingMenuName(rs.getString("FNAME"));
							publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
							// A row counts as preset when its creator is the preset user; equals
							// is called on presetUserId, so that id must be non-null.
							publishAppMenu.setPreset(presetUserId.equals(rs.getString("FCREATORID")));
							publishAppMenu.setPath(rs.getString("FPATH"));
							publishAppMenu.setFormNumber(QING_ANALYSIS_APP_MENU_PAGE);
							Map<String, String> params = new HashMap<String, String>();
							params.put("publishId", rs.getString("FPUBLISHID"));
							params.put("caption", rs.getString("FNAME"));
							params.put("schemaId", rs.getString("FSCHEMAID"));
							params.put("userId", rs.getString("FCREATORID"));
							// Sent as epoch milliseconds in string form, so the page receives a
							// number it can parse; FCREATETIME must be non-null because getTime is
							// called directly.
							params.put("publishTime", String.valueOf(rs.getTimestamp("FCREATETIME").getTime()));
							publishAppMenu.setFormParams(params);
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Builds the workbench list of PublishVOs across all apps: publishes granted to the user,
	 * publishes the user owns and, for Qing admins, publishes owned by the preset user except
	 * those from the extreport source. Rows are sorted by name and mapped through getPublishVO2,
	 * which writes location ids rather than names into the path text.
	 */
	public List<PublishVO> getAllAppMenuPublishForWorkbench(String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		String sqlInQuestion = "null";
		if (null != roleIds && !roleIds.isEmpty()) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		String typeStr = "";
		// Read once and reused for the extra UNION branch and for binding its value, so the branch
		// and its parameter cannot disagree.
		boolean isInRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		if (isInRole) {
			// Applied only to the admin-only third branch, so only preset-owned extreport
			// publishes are left out; the user's own extreport publishes still come through the
			// second branch.
			typeStr = " AND p.FSOURCE != 'extreport'";
		}
		// 有权限的分析视图和仪表板
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// FCLOUDID, FTYPE, FTAGID, FCARRYDATA and FUPDATETIME are selected in addition to the menu
		// columns because getPublishVO2 reads them to fill the PublishVO and build its path.
		String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FAPPMENUID2, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID, FPATH, FTYPE, "
				+ "FTAGID, FCREATETIME, FCARRYDATA, FUPDATETIME, FCLOUDID FROM("
				+ " SELECT am.FID, am.FCLOUDID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE,"
				+ " p.FPATH, p.FTYPE, p.FTAGID, am.FPUBLISHID, am.FIMGURL, p.FCREATETIME, "
				+ "p.FCARRYDATA, p.FUPDATETIME FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID "
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
				+ " UNION SELECT am.FID, am.FCLOUDID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE,"
				+ " p.FPATH, p.FTYPE, p.FTAGID, am.FPUBLISHID, am.FIMGURL, p.FCREATETIME, "
				+ "p.FCARRYDATA, p.FUPDATETIME FROM T_ABI_PUBLISH p"
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
				+ " WHERE p.FOWNERID=?";
			// A separate branch rather than an OR on owner, so the extreport exclusion applies
			// only to rows owned by the preset user. Its single owner placeholder receives the
			// preset id bound last.
			if (isInRole) {
				sql = sql + " UNION SELECT am.FID, am.FCLOUDID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID,"
						+ " P.FSOURCE, p.FPATH, p.FTYPE, p.FTAGID, am.FPUBLISHID, am.FIMGURL, p.FCREATETIME, "
						+ "p.FCARRYDATA, p.FUPDATETIME FROM T_ABI_PUBLISH p"
						+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
						+ " WHERE p.FOWNERID=?" + typeStr;
			}
			// Closes the derived table; rows whose publish has no menu row have a null FID and are
			// dropped before sorting by name.
			sql = sql + " ) t"
			+ " WHERE t.FID IS NOT NULL"
			+ " ORDER BY t.FNAME ASC";
		
        // Values: userId, the role ids, the label publish ids, then userId for the owned branch,
        // then the preset id only when the admin branch was appended.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		if (isInRole) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishVO>>() {
					// Every row becomes one PublishVO through getPublishVO2; duplicates are
					// already removed by DISTINCT in the query.
					public List<PublishVO> handle(ResultSet rs) throws SQLException {
						List<PublishVO> listVO = new ArrayList<PublishVO>(32);

						while (rs.next()) {
							PublishVO vo = getPublishVO2(rs);
							listVO.add(vo);
						}
						
						return listVO;
					}
		});
	}
	
	/**
	 * Maps one workbench row. The preset flag compares the row's creator with the preset user. For
	 * bill and report sources the source name and group path come from form lookups by FTAGID. The
	 * path text joins raw ids, for example cloud c1, app a1, first menu m1 and no second menu give
	 * "c1/a1/m1".
	 */
	private PublishVO getPublishVO2(ResultSet rs) throws SQLException {
		PublishVO vo = new PublishVO();
		vo.setId(rs.getString("FPUBLISHID"));
		vo.setPublishTargetType(rs.getInt("FTYPE"));
		vo.setName(rs.getString("FNAME"));
		vo.setTagId(rs.getString("FTAGID"));
		vo.setCarryData(rs.getBoolean("FCARRYDATA"));
		vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
		
		// Both FCREATETIME and FUPDATETIME must be non-null, since getTime is called on the
		// timestamps directly.
		vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
		vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
		
		vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
		vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
		vo.setCreatorId(rs.getString("FCREATORID"));
		String publishSourceType = rs.getString("FSOURCE");
		vo.setPublishSourceType(publishSourceType);
		if (PublishSourceEnum.bill.name().equals(publishSourceType) || PublishSourceEnum.report.name().equals(publishSourceType)) {
			try {
				vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
				vo.setPublishSourceGroupName(IntegratedHelper.queryFormFullPath(rs.getString("FTAGID")));
			} catch (IntegratedRuntimeException e) {
				// The handler may only throw SQLException, so a lookup failure is wrapped and ends
				// the mapping of the whole result set.
				throw new SQLException(e);
			}
		}
		vo.setPath(rs.getString("FPATH"));
		
		// 完整path
		String cloudId = rs.getString("FCLOUDID");
		 String appId = rs.getString("FAPPID");
		 String appMenuId = rs.getString("FAPPMENUID");
		 String appMenuId2 = rs.getString("FAPPMENUID2");
		 StringBuilder pathText = new StringBuilder();
		 pathText.append(cloudId);
		 pathText.append('/');
		 pathText.append(appId);
		 // Null or empty menu ids are skipped, so a location without menus yields "cloud/app" with
		 // no trailing or doubled slash.
		 if (appMenuId != null && !"".equals(appMenuId)) {
			 pathText.append('/');
			 pathText.append(appMenuId);
		 }
		 if (appMenuId2 != null && !"".equals(appMenuId2)) {
			 pathText.append('/');
			 pathText.append(appMenuId2);
		 }
		 vo.setPathText(pathText.toString());
		return vo;
	}

	/**
	 * Lists subject and bill menu entries placed directly under an app, without a first-level
	 * menu, in the given cloud. An absent first-level menu is matched both as NULL and as a single
	 * space, so either stored form counts as no menu.
	 */
	public List<PublishAppMenuBO> getAppPublishForDsb(String cloudId, String appId, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		
		// 有权限的分析视图和仪表板
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// Cloud, app, empty-menu and source conditions are written into both branches because each
		// SELECT filters on its own. The source literals come from the enum names, so renaming an
		// enum constant changes the SQL.
		String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID FROM ("
				+ " SELECT am.FID, am.FAPPID, am.FAPPMENUID, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID "
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND (am.FAPPMENUID is null or am.FAPPMENUID=' ') AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
				+ " AND am.FCLOUDID=? AND am.FAPPID=? AND (p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() + "')"
				+ " UNION SELECT am.FID, am.FAPPID, am.FAPPMENUID, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PUBLISH p" 
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
				+ " WHERE " + creatorStr 
				+ " AND (am.FAPPMENUID is null or am.FAPPMENUID=' ')"
				+ " AND am.FCLOUDID=? AND am.FAPPID=? AND (p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() + "')"
				+ ") t"
				+ " WHERE t.FID IS NOT NULL"
				+ " ORDER BY t.FNAME ASC";
        // Values: userId, the role ids, the label publish ids, cloudId, appId for the grant
        // branch, then userId, the preset id for admins, cloudId and appId for the ownership
        // branch.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(cloudId);
        queryValue.add(appId);
		queryValue.add(userId);
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuBO>>() {
					public List<PublishAppMenuBO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuBO> list = new ArrayList<PublishAppMenuBO>(10);
						while (rs.next()) {
							PublishAppMenuBO publishAppMenu = new PublishAppMenuBO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							publishAppMenu.setQingMenuId(rs.getString("FID"));
							publishAppMenu.setQingMenuName(rs.getString("FNAME"));
							publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
							publishAppMenu.setFormNumber(QING_ANALYSIS_APP_MENU_PAGE);
							Map<String, String> params = new HashMap<String, String>();
							params.put("publishId", rs.getString("FPUBLISHID"));
							params.put("caption", rs.getString("FNAME"));
							params.put("schemaId", rs.getString("FSCHEMAID"));
							params.put("userId", rs.getString("FCREATORID"));
							publishAppMenu.setFormParams(params);
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Lists subject and bill menu entries under one first-level menu of an app. The second-level
	 * menu column is neither selected nor filtered, so entries filed under any second-level menu
	 * of that first-level menu are returned as well.
	 */
	public List<PublishAppMenuBO> getAppMenuPublishForDsb(String cloudId, String appId, String appMenuId, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		// 有权限的分析视图和仪表板
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID FROM ("
				+ " SELECT am.FID, am.FAPPID, am.FAPPMENUID, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID "
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
				+ " AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=? AND (p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() + "')"
				+ " UNION SELECT am.FID, am.FAPPID, am.FAPPMENUID, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PUBLISH p" 
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
				+ " WHERE " + creatorStr 
				+ " AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=? AND (p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() + "')"
				+ ") t"
				+ " WHERE t.FID IS NOT NULL"
				+ " ORDER BY t.FNAME ASC";
        // Same order as the app-level query, with appMenuId bound after appId in each branch.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(cloudId);
        queryValue.add(appId);
        queryValue.add(appMenuId);
		queryValue.add(userId);
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuBO>>() {
					public List<PublishAppMenuBO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuBO> list = new ArrayList<PublishAppMenuBO>(10);
						while (rs.next()) {
							PublishAppMenuBO publishAppMenu = new PublishAppMenuBO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							publishAppMenu.setQingMenuId(rs.getString("FID"));
							publishAppMenu.setQingMenuName(rs.getString("FNAME"));
							publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
							publishAppMenu.setFormNumber(QING_ANALYSIS_APP_MENU_PAGE);
							Map<String, String> params = new HashMap<String, String>();
							params.put("publishId", rs.getString("FPUBLISHID"));
							params.put("caption", rs.getString("FNAME"));
							params.put("schemaId", rs.getString("FSCHEMAID"));
							params.put("userId", rs.getString("FCREATORID"));
							publishAppMenu.setFormParams(params);
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Lists subject and bill menu entries under one exact second-level menu; all four location
	 * parts are compared in both branches and FAPPMENUID2 is also copied into each BO.
	 */
	public List<PublishAppMenuBO> getAppMenu2PublishForDsb(String cloudId, String appId, String appMenuId, String appMenuId2, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		// 有权限的分析视图和仪表板
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FAPPMENUID2, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID FROM ("
				+ " SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID "
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
				+ " AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=? AND am.FAPPMENUID2=? AND (p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() + "')"
				+ " UNION SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL FROM T_ABI_PUBLISH p" 
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID	"
				+ " WHERE " + creatorStr 
				+ " AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=? AND am.FAPPMENUID2=? AND (p.FSOURCE = '" + PublishSourceEnum.subject.name() + "' or p.FSOURCE = '" + PublishSourceEnum.bill.name() + "')"
				+ ") t"
				+ " WHERE t.FID IS NOT NULL"
				+ " ORDER BY t.FNAME ASC";
        // Values per branch end with cloudId, appId, appMenuId and appMenuId2, in that order,
        // after the grant values or the owner values.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(cloudId);
        queryValue.add(appId);
        queryValue.add(appMenuId);
        queryValue.add(appMenuId2);
		queryValue.add(userId);
		if (IntegratedHelper.isCurrentUserInQingAdminRole()) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		queryValue.add(appMenuId2);
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuBO>>() {
					public List<PublishAppMenuBO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuBO> list = new ArrayList<PublishAppMenuBO>(10);
						while (rs.next()) {
							PublishAppMenuBO publishAppMenu = new PublishAppMenuBO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							publishAppMenu.setQingMenuId(rs.getString("FID"));
							publishAppMenu.setQingMenuName(rs.getString("FNAME"));
							publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
							publishAppMenu.setFormNumber(QING_ANALYSIS_APP_MENU_PAGE);
							Map<String, String> params = new HashMap<String, String>();
							params.put("publishId", rs.getString("FPUBLISHID"));
							params.put("caption", rs.getString("FNAME"));
							params.put("schemaId", rs.getString("FSCHEMAID"));
							params.put("userId", rs.getString("FCREATORID"));
							publishAppMenu.setFormParams(params);
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	/**
	 * Returns the distinct cloud ids that have at least one menu row on a type '0' publish,
	 * limited to one space when spaceId is non-null. The WHERE on p.FTYPE discards menu rows with
	 * no matching publish even though the join is a LEFT JOIN.
	 */
	public List<PublishAppMenuPO> getCloudListBySpace(String spaceId) throws SQLException, AbstractIntegratedException {
        String sql = "SELECT DISTINCT t.FCLOUDID FROM (SELECT am.FCLOUDID FROM T_ABI_PUB_APP_MENU am"
                + " LEFT JOIN T_ABI_PUBLISH p ON am.FPUBLISHID=p.FID WHERE p.FTYPE='0'" 
                +(spaceId == null ? "" :  " AND p.FSPACEID = ?") + ") t";
        ArrayList<Object> queryValue = new ArrayList<Object>();
        if(spaceId != null){
        	queryValue.add(spaceId);
        }
        return dbExecutor.query(sql, queryValue.toArray(),
            new ResultHandler<List<PublishAppMenuPO>>() {
                public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                    List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                    while (rs.next()) {
                        PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                        publishAppMenu.setCloudId(rs.getString("FCLOUDID"));
                        list.add(publishAppMenu);
                    }
                    return list;
                }
            });
	}
	
	/**
     * 获取所有有权限的云
     */
    public List<PublishAppMenuPO> getALLCloudList(boolean isQingAdminRole) throws SQLException, AbstractIntegratedException {
        // The #PRESET marker is replaced before binding: non-admins get an owner-not-preset
        // condition with the preset id as its only value, admins get nothing and see every cloud.
        // Example for a non-admin: "WHERE p.FOWNERID != ? AND  p.FTYPE='0'".
        String sql = "SELECT DISTINCT t.FCLOUDID FROM (SELECT am.FCLOUDID FROM T_ABI_PUB_APP_MENU am"
                + " LEFT JOIN T_ABI_PUBLISH p ON am.FPUBLISHID=p.FID WHERE #PRESET  p.FTYPE='0'";
        ArrayList<Object> queryValue = new ArrayList<Object>();
        if (!isQingAdminRole) {
            sql = sql.replace("#PRESET", "p.FOWNERID != ? AND ");
            queryValue.add(IntegratedHelper.getPresetUserId());
        } else {
            sql = sql.replace("#PRESET", "");
        }
        // The derived table is closed only after the marker replacement, keeping the inner query's
        // text intact while it is edited.
        sql += ") t";
        return dbExecutor.query(sql, queryValue.toArray(),
            new ResultHandler<List<PublishAppMenuPO>>() {
                public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                    List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                    while (rs.next()) {
                        PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                        publishAppMenu.setCloudId(rs.getString("FCLOUDID"));
                        list.add(publishAppMenu);
                    }
                    return list;
                }
            });
    }
	
	/**
	 * 获取拥有查看权限的云
	 */
	public List<PublishAppMenuPO> getCloudListIncludePermission(String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		// Returns cloud ids reachable by the user through grants on subject and bill publishes, or
		// through ownership. In the ownership branch the source condition sits in the LEFT JOIN ON
		// clause, so publishes of other sources still produce rows but with null menu columns,
		// which the outer FCLOUDID IS NOT NULL filter then removes.
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		
		// Owner condition with one or two placeholders; its values are bound by the userId
		// addition and addPresetUserId at the end of the value list.
		creatorStr = checkExtReportJoin();
		
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		String sql = "SELECT DISTINCT FCLOUDID FROM ("
				+ " SELECT am.FCLOUDID, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID"
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND (" + getSourceCondition() + ") "
						+ " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
										+ " UNION SELECT am.FCLOUDID, p.FCREATETIME FROM T_ABI_PUBLISH p"
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID and (" + getSourceCondition() + ")"
				+ "	WHERE " + creatorStr 
				+ " ) t"
				+ " WHERE t.FCLOUDID IS NOT NULL";
        // Values: userId, role ids and label publish ids for the grant branch, then userId and,
        // for admins, the preset id for the owner condition.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		addPresetUserId(queryValue);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setCloudId(rs.getString("FCLOUDID"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}

	/**
     * 获取所有拥有查看权限的云
     */
    public List<PublishAppMenuPO> getAllCloudListIncludePermission(String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
        // Same as getCloudListIncludePermission but without the source restriction, so clouds
        // holding publishes of any source are returned. The admin flag is read once and drives
        // both the owner text and the extra value.
        String sqlInQuestion = "null";
        if (null != roleIds && !roleIds.isEmpty()) {
            StringBuilder sqlInQuestionBuilder = new StringBuilder();
            sqlInQuestionBuilder.append('?');
            for (int i = 1; i < roleIds.size(); i++) {
                sqlInQuestionBuilder.append(",?");
            }
            sqlInQuestion = sqlInQuestionBuilder.toString();
        }

        String creatorStr = "";

        boolean isInRole = IntegratedHelper.isCurrentUserInQingAdminRole();
        if (isInRole) {
            creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
        } else {
            creatorStr = "p.FOWNERID=?";
        }

        String publishIdStr = "";
        List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
        if (CollectionUtils.isNotEmpty(publishIds)) {
            publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
        }
        // The grant branch filters only type '0' publishes; menu rows without a cloud id are
        // removed by the outer condition.
        String sql = "SELECT DISTINCT FCLOUDID FROM ("
                + " SELECT am.FCLOUDID, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm"
                + " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID"
                + " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
                + " WHERE p.FTYPE='0'"
                + " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
                + " UNION SELECT am.FCLOUDID, p.FCREATETIME FROM T_ABI_PUBLISH p"
                + " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
                + "	WHERE " + creatorStr
                + " ) t"
                + " WHERE t.FCLOUDID IS NOT NULL";
        // Values mirror the placeholders: userId, role ids, label ids, then userId and, for
        // admins, the preset id.
        ArrayList<Object> queryValue = new ArrayList<Object>();
        queryValue.add(userId);
        if (CollectionUtils.isNotEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
        if (CollectionUtils.isNotEmpty(publishIds)) {
            queryValue.addAll(publishIds);
        }
        queryValue.add(userId);
        if (isInRole) {
            queryValue.add(IntegratedHelper.getPresetUserId());
        }
        return dbExecutor.query(sql, queryValue.toArray(),
                new ResultHandler<List<PublishAppMenuPO>>() {
                    public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                        List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                        while (rs.next()) {
                            PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                            publishAppMenu.setCloudId(rs.getString("FCLOUDID"));
                            list.add(publishAppMenu);
                        }
                        return list;
                    }
                });
    }
	
	/**
     * 获取拥有查看权限的应用
     */
    public List<PublishAppMenuPO> getAppList(String cloudId, String userId, boolean isQingAdminRole) throws SQLException, AbstractIntegratedException {
        // Returns distinct app ids in a cloud. When userId is null the join keyword lacks LEFT and
        // becomes an inner join. For admins the owner list is the user plus the preset user; for
        // non-admins with a null userId no owner filter is added. The appended 0 writes the
        // literal '0' into the text.
        String sql = new StringBuilder().append("SELECT DISTINCT t.FAPPID FROM (SELECT am.FAPPID FROM T_ABI_PUB_APP_MENU am")
        		.append(userId == null ? "" :  " LEFT")
        		.append(" JOIN T_ABI_PUBLISH p ON am.FPUBLISHID = p.FID WHERE p.FTYPE='").append(0).append("'")
        		.append(" AND am.FCLOUDID=?")
        		.toString();
        
        if (isQingAdminRole) {
            // Example for an admin with userId u: " AND (p.FOWNERID=? or p.FOWNERID=?)" bound with
            // u and then the preset id; with a null userId only the preset id is bound.
            sql += " AND (p.FOWNERID=?" + (userId == null ? "" :  " or p.FOWNERID=?") + ")";
        } else {
        	sql += (userId == null ? "" :  " AND p.FOWNERID=?");
        }
        
        sql += " ) t";
        ArrayList<Object> queryValue = new ArrayList<Object>();
        // cloudId first, then the optional userId, then the admin's preset id, matching the order
        // in which the owner placeholders were appended.
        queryValue.add(cloudId);
        if(userId != null){
        	queryValue.add(userId);
        }
        if (isQingAdminRole) {
            queryValue.add(IntegratedHelper.getPresetUserId());
        }
        return dbExecutor.query(sql, queryValue.toArray(),
                new ResultHandler<List<PublishAppMenuPO>>() {
                    public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                        List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                        while (rs.next()) {
                            PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                            publishAppMenu.setAppId(rs.getString("FAPPID"));
                            list.add(publishAppMenu);
                        }
                        return list;
                    }
                });	
    }
    
    /**
     * Returns distinct app ids in a cloud, optionally limited to one space; with a null spaceId
     * only cloudId is bound.
     */
    public List<PublishAppMenuPO> getAppListBySpace(String cloudId,String spaceId) throws SQLException, AbstractIntegratedException {
        String sql = "SELECT DISTINCT t.FAPPID FROM (SELECT am.FAPPID FROM T_ABI_PUB_APP_MENU am"
                + " LEFT JOIN T_ABI_PUBLISH p ON am.FPUBLISHID = p.FID WHERE p.FTYPE='0'" 
                + " AND am.FCLOUDID=?"
                + (spaceId == null ? "" :  " AND p.FSPACEID = ?") + ") t";
        ArrayList<Object> queryValue = new ArrayList<Object>();
        queryValue.add(cloudId);
        if(spaceId != null){
        	queryValue.add(spaceId);
        }
        return dbExecutor.query(sql, queryValue.toArray(),
            new ResultHandler<List<PublishAppMenuPO>>() {
                public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                    List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                    while (rs.next()) {
                        PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                        publishAppMenu.setAppId(rs.getString("FAPPID"));
                        list.add(publishAppMenu);
                    }
                    return list;
                }
            });
    }
    
    /**
     * 获取所有有权限的应用
     */
    public List<PublishAppMenuPO> getAllAppList(String cloudId, boolean isQingAdminRole) throws SQLException, AbstractIntegratedException {
        // Same #PRESET marker as in getALLCloudList. The preset id is bound
        // before cloudId because the marker comes first in the text.
        String sql = "SELECT DISTINCT t.FAPPID FROM (SELECT am.FAPPID FROM T_ABI_PUB_APP_MENU am"
                + " LEFT JOIN T_ABI_PUBLISH p ON am.FPUBLISHID = p.FID WHERE #PRESET  p.FTYPE='0'"
                + " AND am.FCLOUDID=?";
        ArrayList<Object> queryValue = new ArrayList<Object>();
        if (!isQingAdminRole) {
            sql = sql.replace("#PRESET", "p.FOWNERID != ? AND ");
            queryValue.add(IntegratedHelper.getPresetUserId());
        } else {
            sql = sql.replace("#PRESET", "");
        }
        queryValue.add(cloudId);
        // The derived table is closed after the marker replacement, as in the other #PRESET
        // queries.
        sql += ") t";
        return dbExecutor.query(sql, queryValue.toArray(),
                new ResultHandler<List<PublishAppMenuPO>>() {
                    public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                        List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                        while (rs.next()) {
                            PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                            publishAppMenu.setAppId(rs.getString("FAPPID"));
                            list.add(publishAppMenu);
                        }
                        return list;
                    }
                });
    }
	/**
	 * 获取拥有查看权限的应用
	 */
	private List<PublishAppMenuPO> getAppListIncludePermission(String cloudId, String userId, Set<String> roleIds, String sType, boolean extReportJoin) throws SQLException, AbstractIntegratedException {
		// Returns app ids in a cloud that hold subject or bill publishes visible to the user
		// through grants or ownership. When extReportJoin is true, both branches add an inner join
		// to T_ABI_EXTRPT_INFO, which keeps only publishes whose tag id matches an external report
		// row.
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		
		creatorStr = checkExtReportJoin();
		
		// Inserted right after the publish join in both branches, so it filters before the menu
		// rows are joined.
		String extReportJoinSql = " INNER JOIN T_ABI_EXTRPT_INFO e ON p.FTAGID=e.FID";
		
		String publishIdStr = "";
		List<String> publishIds = loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// The cloud filter precedes the grant conditions in the first branch, so cloudId is the
		// first bound value. In the second branch the source condition lives in the ON clause, and
		// rows left with a null app id are removed by the outer condition.
		String sql = new StringBuilder()
							.append("SELECT DISTINCT FAPPID FROM ( SELECT am.FAPPID, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm")
							.append(" INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID")
				            .append(extReportJoin ? extReportJoinSql : "")
							.append(" LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID")
				            .append(" WHERE p.FTYPE='").append(0).append("' AND FCLOUDID=? AND (").append(getSourceCondition()).append(") ")
				            .append(" AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (").append(sqlInQuestion).append(") AND perm.FTYPE='1')").append(publishIdStr).append(")")
				            .append(" UNION SELECT am.FAPPID, p.FCREATETIME FROM T_ABI_PUBLISH p")
				            .append(extReportJoin ? extReportJoinSql : "")
				            .append(" left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID and (").append(getSourceCondition()).append(")")
				            .append("	WHERE ").append(creatorStr)
				            .append(" AND FCLOUDID=? ) t WHERE t.FAPPID IS NOT NULL")
				            .toString(); 
		// Values: cloudId, userId, role ids, label ids for the grant branch, then userId, the
		// admin's preset id, and cloudId for the ownership branch.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		addPresetUserId(queryValue);
		queryValue.add(cloudId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							list.add(publishAppMenu);
						}
						return list;
					}
		});
	}
	
	/**
	 * 获取所有有权限的应用
	 */
	public List<PublishAppMenuPO> getAllAppListIncludePermission(String cloudId, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		// Returns app ids in a cloud visible to the user through grants or ownership, for
		// publishes of any source. The admin flag read here drives both the owner text and the
		// extra preset value.
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		boolean isInRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		if (isInRole) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		String sql = "SELECT DISTINCT FAPPID FROM ("
				+ " SELECT am.FAPPID, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID"
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND FCLOUDID=?"
						+ " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
										+ " UNION SELECT am.FAPPID, p.FCREATETIME FROM T_ABI_PUBLISH p"
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
				+ "	WHERE " + creatorStr 
				+ " AND FCLOUDID=? ) t WHERE t.FAPPID IS NOT NULL";
        // Values follow the text: cloudId before the grant values, and cloudId again after the
        // owner values.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		if (isInRole) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(cloudId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * 获取拥有查看权限的应用
	 */
	public List<PublishAppMenuPO> getAppListIncludePermission(String cloudId, String userId, Set<String> roleIds, String sType) throws SQLException, AbstractIntegratedException {
		// Public entry point; it always passes false, so the external-report join is never added
		// through this overload.
		return getAppListIncludePermission(cloudId, userId, roleIds, sType, false);
	}
	
	/**
	 * 获取拥有查看权限的轻应用菜单
	 */
	public List<PublishAppMenuPO> getDesignAppQingMenu(String cloudId, String appId, String userId, boolean isQingAdminRole) throws SQLException, AbstractIntegratedException {
		// Returns distinct first-level menu ids under one cloud and app, restricted to the user's
		// publishes and, for admins, the preset user's. Filtering on am columns in WHERE drops
		// publishes that have no menu row despite the LEFT JOIN.
		String sql = "SELECT DISTINCT t.FAPPMENUID FROM (SELECT am.FAPPMENUID FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am"
		        + " ON am.FPUBLISHID = p.FID WHERE p.FTYPE='0' AND am.FCLOUDID=? AND am.FAPPID=?";
		if (isQingAdminRole) {
			sql += " AND (p.FOWNERID=?" + (userId == null ? "" :  " or p.FOWNERID=?") + ")";
		} else {
		    sql += (userId == null ? "" :  " AND p.FOWNERID=?");
		}
		sql += ") t";
		// cloudId and appId first, then the optional userId and the admin's preset id, the same
		// order in which the owner placeholders were appended.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		if(userId != null){
			queryValue.add(userId);
		}
		if (isQingAdminRole) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Returns distinct first-level menu ids under a cloud and app, optionally in one space; the
	 * space value is bound last because its condition is appended last.
	 */
	public List<PublishAppMenuPO> getDesignAppQingMenuBySpace(String cloudId, String appId, String spaceId) throws SQLException, AbstractIntegratedException {
        String sql = "SELECT DISTINCT t.FAPPMENUID FROM (SELECT am.FAPPMENUID FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am"
                + " ON am.FPUBLISHID = p.FID WHERE p.FTYPE='0' AND am.FCLOUDID=? AND am.FAPPID=?"
                + (spaceId == null ? "" :  " AND p.FSPACEID = ?") + ") t";
        ArrayList<Object> queryValue = new ArrayList<Object>();
        queryValue.add(cloudId);
        queryValue.add(appId);
        if(spaceId != null){
            queryValue.add(spaceId);
        }
        return dbExecutor.query(sql, queryValue.toArray(),
            new ResultHandler<List<PublishAppMenuPO>>() {
                public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
                    List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
                    while (rs.next()) {
                        PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
                        publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
                        list.add(publishAppMenu);
                    }
                    return list;
                }
            });
    }
	
	/**
	 * 获取所有有权限的轻应用菜单
	 */
	public List<PublishAppMenuPO> getAllDesignAppQingMenu(String cloudId, String appId, boolean isQingAdminRole) throws SQLException, AbstractIntegratedException {
		// Uses the #PRESET marker: non-admins exclude preset-owned publishes, admins see every
		// first-level menu under the app. The preset id, when present, is bound before cloudId and
		// appId because the marker comes first in the text.
		String sql = "SELECT DISTINCT t.FAPPMENUID FROM (SELECT am.FAPPMENUID FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am"
				+ " ON am.FPUBLISHID = p.FID WHERE #PRESET  p.FTYPE='0' AND am.FCLOUDID=? AND am.FAPPID=?";
		ArrayList<Object> queryValue = new ArrayList<Object>();
		if (!isQingAdminRole) {
			sql = sql.replace("#PRESET", "p.FOWNERID != ? AND ");
			queryValue.add(IntegratedHelper.getPresetUserId());
		} else {
			sql = sql.replace("#PRESET", "");
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		sql += ") t";
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Permission-aware list of first-level menu ids under one cloud and app for subject and bill
	 * publishes. The grant branch binds cloudId, appId, userId, role ids and label ids; the
	 * ownership branch binds userId, the admin's preset id, cloudId and appId. extReportJoin adds
	 * the external-report inner join to both branches.
	 */
	private List<PublishAppMenuPO> getDesignAppQingMenuIncludePermission(String cloudId, String appId, String userId, Set<String> roleIds, String sType, boolean extReportJoin) throws SQLException, AbstractIntegratedException {
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		String creatorStr = "";
			creatorStr = checkExtReportJoin();
		
		String extReportJoinSql = " INNER JOIN T_ABI_EXTRPT_INFO e ON p.FTAGID=e.FID";
		String publishIdStr = "";
		List<String> publishIds = loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// Unlike the app-level query, the source condition is in the WHERE of both branches, and
		// menu rows without a first-level menu id are removed by the outer condition.
		String sql = new StringBuilder()
							.append("SELECT DISTINCT FAPPMENUID FROM ( SELECT am.FAPPMENUID, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm")
							.append(" INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID")
				            .append(extReportJoin ? extReportJoinSql : "")
				            .append(" LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID")
				            .append(" WHERE p.FTYPE='").append(0).append("'")
				            .append(" AND FCLOUDID=? AND FAPPID=? AND (").append(getSourceCondition()).append(") AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (")
				            .append(sqlInQuestion).append(") AND perm.FTYPE='1')").append(publishIdStr).append(")")
				            .append(" UNION SELECT am.FAPPMENUID, p.FCREATETIME FROM T_ABI_PUBLISH p")
				            .append(extReportJoin ? extReportJoinSql : "")
				            .append(" left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID")
				            .append("	WHERE ").append(creatorStr).append(" AND FCLOUDID=? AND FAPPID=? AND (").append(getSourceCondition()).append(") ) t WHERE t.FAPPMENUID IS NOT NULL")
				            .toString();
		// Values match the text order: location values first for the grant branch, location values
		// last for the ownership branch.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		addPresetUserId(queryValue);
		queryValue.add(cloudId);
		queryValue.add(appId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * 获取所有有权限的轻应用菜单
	 */
	public List<PublishAppMenuPO> getAllAppQingMenuIncludePermission(String cloudId, String appId, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		// First-level menu ids under a cloud and app visible through grants or ownership, for
		// publishes of any source; the admin flag decides both the owner text and the preset
		// value.
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		boolean isInRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		if (isInRole) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		String sql = "SELECT DISTINCT FAPPMENUID FROM ("
				+ " SELECT am.FAPPMENUID, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID"
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND FCLOUDID=? AND FAPPID=?"
						+ " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
										+ " UNION SELECT am.FAPPMENUID, p.FCREATETIME FROM T_ABI_PUBLISH p"
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
				+ "	WHERE " + creatorStr 
				+ " AND FCLOUDID=? AND FAPPID=? ) t WHERE t.FAPPMENUID IS NOT NULL";
        // Values: cloudId, appId, userId, role ids, label ids, then userId, the preset id for
        // admins, cloudId and appId.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		if (isInRole) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * 获取拥有查看权限的轻应用菜单
	 */
	public List<PublishAppMenuPO> getDesignAppQingMenuIncludePermission(String cloudId, String appId, String userId, Set<String> roleIds, String sType) throws SQLException, AbstractIntegratedException {
		// Public entry point that always passes false for the external-report join.
		return getDesignAppQingMenuIncludePermission(cloudId, appId, userId, roleIds, sType, false);
	}
	
	/**
	 * Permission-aware list of second-level menu ids under one first-level menu, for subject and
	 * bill publishes. Each branch compares cloud, app and first-level menu, and the outer
	 * condition drops rows without a second-level menu id.
	 */
	private List<PublishAppMenuPO> getDesignAppQingMenu2IncludePermission(String cloudId, String appId, String appMenuId, String userId, Set<String> roleIds, String sType, boolean extReportJoin) throws SQLException, AbstractIntegratedException {
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
			creatorStr = checkExtReportJoin();
		
		String extReportJoinSql = " INNER JOIN T_ABI_EXTRPT_INFO e ON p.FTAGID=e.FID";
		
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		// In the grant branch the location values precede the grant values; in the ownership
		// branch they follow the owner values.
		String sql = new StringBuilder()
									.append("SELECT DISTINCT FAPPMENUID2 FROM ( SELECT am.FAPPMENUID2, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm")
									.append(" INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID")
									.append(extReportJoin ? extReportJoinSql : "")
									.append(" LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID")
									.append(" WHERE p.FTYPE='").append(0).append("'")
									.append(" AND FCLOUDID=? AND FAPPID=? AND FAPPMENUID=? AND (").append(getSourceCondition()).append(") AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (")
									.append(sqlInQuestion).append(") AND perm.FTYPE='1')").append(publishIdStr).append(")")
									.append(" UNION SELECT am.FAPPMENUID2, p.FCREATETIME FROM T_ABI_PUBLISH p")
									.append(extReportJoin ? extReportJoinSql : "")
									.append(" left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID")
									.append("	WHERE ").append(creatorStr).append(" AND FCLOUDID=? AND FAPPID=? AND FAPPMENUID=? AND (").append(getSourceCondition()).append(") ) t WHERE t.FAPPMENUID2 IS NOT NULL")
									.toString();
		// Values: cloudId, appId, appMenuId, userId, role ids, label ids, then userId, the admin's
		// preset id, cloudId, appId and appMenuId.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		addPresetUserId(queryValue);
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * 获取所有有权限的轻应用菜单
	 */
	public List<PublishAppMenuPO> getAllAppQingMenu2IncludePermission(String cloudId, String appId, String appMenuId, String userId, Set<String> roleIds) throws SQLException, AbstractIntegratedException {
		// Second-level menu ids under one first-level menu visible through grants or ownership,
		// for publishes of any source.
		String sqlInQuestion = "null";
		if (null != roleIds && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append('?');
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}
		
		String creatorStr = "";
		boolean isInRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		if (isInRole) {
			creatorStr = "(p.FOWNERID=? or p.FOWNERID=?)";
		} else {
			creatorStr = "p.FOWNERID=?";
		}
		
		String publishIdStr = "";
		List<String> publishIds =  loadPublishIdFromPermLabel(userId, roleIds, 0, null);
		if (CollectionUtils.isNotEmpty(publishIds)) {
			publishIdStr = SqlUtil.appendInCondition(" OR (perm.FTYPE='4' AND perm.FPUBLISHID IN ", publishIds.size()) + ") ";
		}
		String sql = "SELECT DISTINCT FAPPMENUID2 FROM ("
				+ " SELECT am.FAPPMENUID2, p.FCREATETIME FROM T_ABI_PERMPUBLISH perm"
				+ " INNER JOIN T_ABI_PUBLISH p ON perm.FPUBLISHID=p.FID"
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID=p.FID"
				+ " WHERE p.FTYPE='0' AND FCLOUDID=? AND FAPPID=? AND FAPPMENUID=?"
						+ " AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN (" + sqlInQuestion + ") AND perm.FTYPE='1')" + publishIdStr + ")"
										+ " UNION SELECT am.FAPPMENUID2, p.FCREATETIME FROM T_ABI_PUBLISH p"
				+ " left join T_ABI_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
				+ "	WHERE " + creatorStr 
				+ " AND FCLOUDID=? AND FAPPID=? AND FAPPMENUID=? ) t WHERE t.FAPPMENUID2 IS NOT NULL";
        // Values mirror the placeholders: three location values, the grant values, the owner
        // values, then the three location values again.
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		if (CollectionUtils.isNotEmpty(publishIds)) {
			queryValue.addAll(publishIds);
		}
		queryValue.add(userId);
		if (isInRole) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * 获取拥有查看权限的轻应用菜单
	 */
	public List<PublishAppMenuPO> getDesignAppQingMenu2IncludePermission(String cloudId, String appId, String appMenuId, String userId, Set<String> roleIds, String sType) throws SQLException, AbstractIntegratedException {
		// Public entry point that always passes false for the external-report join.
		return getDesignAppQingMenu2IncludePermission(cloudId, appId, appMenuId, userId, roleIds, sType, false);
	}
	
	/**
	 * Inserts one menu row for a publish and returns its generated id. It inserts without checking
	 * for an existing row; updateAppMenuInfo and deleteAppMenuInfo address rows by publish id.
	 */
	public String save(PublishAppMenuPO po) throws SQLException, AbstractIntegratedException {
		String sql = "INSERT INTO T_ABI_PUB_APP_MENU (FID, FCLOUDID, FCLOUDNUMBER, FAPPID, FAPPNUMBER, FAPPMENUID, FAPPMENUNUMBER, FAPPMENUID2, FAPPMENUNUMBER2, FIMGURL, FPUBLISHID) "
				+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Array slots follow the column list of the INSERT one for one, so adding a column means
        // adding a slot at the matching index.
        Object[] param = new Object[11];
        
        // The id is generated before the insert so the same value can be both stored and returned
        // to the caller.
        String fid = dbExecutor.genStringId("T_ABI_PUB_APP_MENU");
        param[0] = fid;
        param[1] = po.getCloudId();
        param[2] = po.getCloudNumber();
        param[3] = po.getAppId();
        param[4] = po.getAppNumber();
        param[5] = po.getAppMenuId();
        param[6] = po.getAppMenuNumber();
        param[7] = po.getAppMenuId2();
        param[8] = po.getAppMenuNumber2();
        param[9] = po.getImgUrl();
        param[10] = po.getPublishId();
        
        dbExecutor.execute(sql,param);
        return fid;
	}

	/**
	 * Lists the user's own type '0' publishes at one exact location. A null appMenuId or
	 * appMenuId2 means that level is absent, matched as NULL or a single space. Rows are mapped
	 * with theme names and with path text built from cloud, app and menu display names.
	 */
	public List<PublishVO> loadPublishInfos(String userId, String cloudId,
			String appId, String appMenuId, String appMenuId2) throws SQLException, AbstractIntegratedException {
		String sql = "SELECT p.FNAME, p.FID, p.FTAGID, theme.FNAME AS THEMENAME, EXTRPT.FNAME AS EXTRPTNAME, p.FTYPE, p.FPATH,"
		        + " p.FSOURCE, p.FCARRYDATA, p.FCREATETIME, p.FUPDATETIME, "
			    + " am.FCLOUDID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, am.FIMGURL, p.FTIME FROM "
			    + "T_ABI_PUBLISH p LEFT JOIN "
			    + "T_ABI_PUB_APP_MENU am ON am.FPUBLISHID = p.FID"
			    + " LEFT JOIN T_ABI_THEME theme ON THEME.FID = P.FTAGID"
			    + " LEFT JOIN T_ABI_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID"
			    + " WHERE p.FTYPE='0' AND p.FOWNERID=? AND am.FCLOUDID=? AND am.FAPPID=?";
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
		queryValue.add(cloudId);
		queryValue.add(appId);
		if (appMenuId == null) {
			sql += " AND (am.FAPPMENUID is null or am.FAPPMENUID=' ')";
		} else {
			sql += " AND am.FAPPMENUID=?";
			queryValue.add(appMenuId);
		}
		if (appMenuId2 == null) {
			sql += " AND (am.FAPPMENUID2 is null or am.FAPPMENUID2=' ')";
		} else {
			sql += " AND am.FAPPMENUID2=?";
			queryValue.add(appMenuId2);
		}
		// The preset user's list is ordered by name first; everyone else's is ordered by creation
		// time first.
		if (IntegratedHelper.getPresetUserId().equals(userId)) {
			sql += " ORDER BY p.FNAME, p.FCREATETIME ASC";
		} else {
			sql += " ORDER BY p.FCREATETIME ASC, p.FNAME";
		}
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishVO>>() {
					public List<PublishVO> handle(ResultSet rs) throws SQLException {
						List<PublishVO> listVO = new ArrayList<PublishVO>();
						
						PublishVO vo = null;
						while (rs.next()) {
							String fid = rs.getString("FID");
							// Joins to theme and report tables can repeat a publish. Repeats are
							// skipped only when adjacent; rows of one publish share name and
							// creation time, so the sort keeps them together unless another
							// publish has the same name and time.
							if (null != vo && fid.equals(vo.getId())) {
								continue;
							}
							vo = new PublishVO();
							vo.setId(fid);
							vo.setPublishTargetType(rs.getInt("FTYPE"));
							vo.setName(rs.getString("FNAME"));
							vo.setTagId(rs.getString("FTAGID"));
							vo.setCarryData(rs.getBoolean("FCARRYDATA"));
							// The preset flag comes from the userId argument, so every row in one
							// result gets the same value.
							vo.setPreset(IntegratedHelper.getPresetUserId().equals(userId));
							
							vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
							vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
							
							vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
							vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
							
							String publishSourceType = rs.getString("FSOURCE");
							vo.setPublishSourceType(publishSourceType);
							// Bill and report sources take their source name from the form
							// display-name lookup; all other sources use the joined theme name,
							// which is null when no theme matches the tag id.
							if (PublishSourceEnum.bill.name().equals(publishSourceType) || PublishSourceEnum.report.name().equals(publishSourceType)) {
								try {
									vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
								} catch (IntegratedRuntimeException e) {
									throw new SQLException(e);
								}
							} else {
                                vo.setPublishSourceName(rs.getString("THEMENAME"));
							}
							vo.setPath(rs.getString("FPATH"));
							
							// 完整path
							String cloudId = rs.getString("FCLOUDID");
							String appId = rs.getString("FAPPID");
							String appMenuId = rs.getString("FAPPMENUID");
							String appMenuId2 = rs.getString("FAPPMENUID2");
							StringBuilder pathText = new StringBuilder();
							// Builds a readable path from display names, for example
							// "CloudName/AppName/MenuName"; both menu levels are looked up
							// together with the app id.
							pathText.append(IntegratedHelperImpl.getCloudNameById(cloudId));
							pathText.append('/');
							pathText.append(IntegratedHelperImpl.getAppNameById(appId));
							if (appMenuId != null && !"".equals(appMenuId)) {
								pathText.append('/');
								pathText.append(IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId));
							}
							if (appMenuId2 != null && !"".equals(appMenuId2)) {
								pathText.append('/');
								pathText.append(IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId2));
							}
							vo.setPathText(pathText.toString());
							
							listVO.add(vo);
						}
						
						return listVO;
					}
				});
	}

	/**
	 * Lists every type '0' publish owned by userId that has a cloud and an app in its menu row,
	 * newest first, with consecutive duplicate rows skipped and each row mapped by getPublishVO.
	 */
	public List<PublishVO> loadAllPublishInfos(String userId)
			throws SQLException, AbstractIntegratedException {
		Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(userId);
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		String dataFieldStr = "";
		String dataSourceStr = "";
		String dataTypeStr = "";
		// When a Qing admin lists the preset user's publishes, only the theme tables are joined;
		// otherwise the external-report tables are joined too. Both variants select every column
		// getPublishVO reads, so the mapping is the same either way.
		if (isCurrentUserInQingAdminRole && IntegratedHelper.getPresetUserId().equals(userId)) {
			dataFieldStr = " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME,";
			dataSourceStr = " LEFT JOIN T_ABI_THEME THEME ON THEME.FID = P.FTAGID"
 				+ " LEFT JOIN T_ABI_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID";
		} else {
			dataFieldStr = " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID, ";
			dataSourceStr = " LEFT JOIN T_ABI_THEME THEME ON THEME.FID = P.FTAGID"
					  + " LEFT JOIN T_ABI_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID"
					  + " LEFT JOIN T_ABI_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID"
					  + " LEFT JOIN T_ABI_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID";
		}
		// The appended 0 writes the literal '0' into the text; the owner id is the only bound
		// value.
		String sql = new StringBuilder()
							.append(" SELECT p.FNAME, p.FID, p.FTAGID, p.FSPACEID, ")
							.append(dataFieldStr)
							.append(" p.FTYPE, p.FPATH, p.FSOURCE, p.FCARRYDATA, p.FCREATETIME, p.FCREATORID, p.FMODIFIERID, p.FUPDATETIME, ")
							.append(" am.FCLOUDID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, am.FIMGURL, p.FTIME,P.FSCHEMAUPDATETIME ")
							.append(" FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID = p.FID")
							.append(dataSourceStr)
							.append(" WHERE p.FTYPE='").append(0).append("'").append(dataTypeStr)
							.append(" AND am.FCLOUDID IS NOT NULL AND am.FAPPID IS NOT NULL AND p.FOWNERID=? ORDER BY p.FCREATETIME DESC, p.FNAME")
							.toString();
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishVO>>() {
					public List<PublishVO> handle(ResultSet rs) throws SQLException {
						List<PublishVO> listVO = new ArrayList<PublishVO>();
						
						PublishVO vo = null;
						while (rs.next()) {
							String fid = rs.getString("FID");
							if (null != vo && fid.equals(vo.getId())) {
								continue;
							}
							// The same adjacency-based skip as in loadPublishInfos, relying on the
							// FID being repeated on consecutive rows.
							vo = getPublishVO(rs, fid, userId, extRptGroupIdMapFullPath);
							listVO.add(vo);
						}
						
						return listVO;
					}
				});
	}
	
	/**
	 * Source filter for the preset-hit query. For "dashboard" or "moduleLonger", admins get a
	 * source restriction and everyone else gets "AND 1=0", which returns nothing; any other type
	 * yields an empty string and no filter. The fragment starts without a space, so the preceding
	 * SQL must end with one.
	 */
	public String generateWhereClause(boolean isCurrentUserInQingAdminRole, String currentType) {
		String whereClause = "";
		
		if("dashboard".equals(currentType)) {
			whereClause = isCurrentUserInQingAdminRole ? "AND P.FSOURCE = 'dashboard'" : "AND 1=0";
		} else if("moduleLonger".equals(currentType)) {
			whereClause = isCurrentUserInQingAdminRole ? "AND (P.FSOURCE = 'bill' OR P.FSOURCE = 'subject')" : "AND 1=0";
		}
		
		return whereClause;
	}
	
	/**
	 * Counts the publishes at one location with the same filters as
	 * loadAllPublishInfosByPagination, so the total matches the pages. Null menu arguments mean
	 * that level is absent. When isPresetPublish is true the source filter depends on the admin
	 * role; otherwise full access is assumed.
	 */
	public Integer loadAllPublishInfosByPaginationCount(boolean isPresetPublish, String spaceId, String cloudId, 
			String appId, String appMenuId, String appMenuId2, String searchText, String currentType)
			throws AbstractIntegratedException, SQLException {
		StringBuilder sqlStringBuilder = new StringBuilder();
		String selectClause = "SELECT COUNT(1) AS PUBLISHINFOCOUNT FROM T_ABI_PUBLISH P LEFT JOIN T_ABI_PUB_APP_MENU AM "
			+ "ON AM.FPUBLISHID = P.FID WHERE P.FTYPE = ?" + (spaceId == null ? "" :  " AND P.FSPACEID = ?") + " AND AM.FCLOUDID = ? AND AM.FAPPID = ? ";
		ArrayList<Object> queryValue = new ArrayList<Object>();
		// FTYPE is bound as the string "0", and the optional space value follows it because its
		// condition comes next in the text.
		queryValue.add("0");
		if(spaceId != null){
			queryValue.add(spaceId);
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		
		if(appMenuId == null) {
			selectClause += " AND (AM.FAPPMENUID is NULL OR AM.FAPPMENUID = ' ') ";
		} else {
			selectClause += " AND AM.FAPPMENUID = ? ";
			queryValue.add(appMenuId);
		}
		
		if(appMenuId2 == null) {
			selectClause += " AND (AM.FAPPMENUID2 is NULL OR AM.FAPPMENUID2 = ' ') ";
		} else {
			selectClause += " AND AM.FAPPMENUID2 = ? ";
			queryValue.add(appMenuId2);
		}
		boolean hasPermission = true;
		if (isPresetPublish) {
			hasPermission = IntegratedHelper.isCurrentUserInQingAdminRole();
		}
		String whereClause = PublishUtil.generateSourceTypeConditionSql(currentType, hasPermission, "P");
		
		sqlStringBuilder.append(selectClause).append(whereClause);
		
		// Case-insensitive name search: both sides are upper-cased, so "abc" is bound as "%ABC%".
		if (searchText != null && searchText.length() > 0) {
			sqlStringBuilder.append(" AND (UPPER(P.FNAME) LIKE ?)");
			queryValue.add("%" + searchText.toUpperCase() + "%");
		}
		
		return dbExecutor.query(sqlStringBuilder.toString(),  queryValue.toArray(),
			new ResultHandler<Integer>() {
				public Integer handle(ResultSet rs) throws SQLException {
					// COUNT always yields one row; 0 is returned only if the result unexpectedly
					// has none.
					if (rs.next()) {
						return rs.getInt("PUBLISHINFOCOUNT");
					}
					return 0;
		
				}});
	}
	
	/**
	 * Pages through the publishes at one location with theme, report-group and space columns. "TOP
	 * %s,%s" is filled with pageSize and then offset, for example 20 and 40 give "TOP 20,40", or
	 * removed when either is null. Formatting happens before the search pattern is added, so a '%'
	 * in the search value never reaches String.format.
	 */
	public List<PublishVO> loadAllPublishInfosByPagination(
			boolean isPresetPublish, String spaceId, String cloudId,
			String appId, String appMenuId, String appMenuId2, Integer pageSize,
			Integer offSet,String searchText, String currentType, String sortField,
			String sortOrder)
			throws SQLException, AbstractIntegratedException {
		Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(spaceId);

		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT TOP %s,%s P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, P.FCREATETIME, P.FUPDATETIME, P.FTIME, ")
				.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, P.FSPACEID, P.FOWNERID, P.FMODIFIERID, P.FCREATORID,"
						+ " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID, ")
				.append(" TQCS.FSPACETYPE, TQCS.FNAME AS FSPACENAME, ")
				.append(" AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2, AM.FIMGURL,P.FSCHEMAUPDATETIME ")
				.append(" FROM T_ABI_PUBLISH P ")
				.append(" LEFT JOIN T_ABI_PUB_APP_MENU AM ON AM.FPUBLISHID = P.FID ")
				.append(" LEFT JOIN T_ABI_THEME THEME ON THEME.FID = P.FTAGID ")
				.append(" LEFT JOIN T_ABI_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID ")
				.append(" LEFT JOIN T_ABI_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID ")
				.append(" LEFT JOIN T_ABI_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID ")
				.append(" LEFT JOIN T_ABI_COLLABORATION_SPACE TQCS ON P.FSPACEID = TQCS.FID")
				.append(" WHERE P.FTYPE = ? ")
				.append(spaceId == null ? "" :  " AND P.FSPACEID = ? ")
				.append(" AND AM.FCLOUDID = ? ")
				.append(" AND AM.FAPPID = ? ");

			String sql = sqlSelect.toString();
		if (null != offSet && null != pageSize) {
			sql = String.format(sql, pageSize, offSet);
		}else{
			sql = sql.replace("TOP %s,%s","");
		}
		// A new builder is started from the formatted text so the remaining conditions append to
		// the final SQL.
		sqlSelect = new StringBuilder(sql);
		ArrayList<Object> queryValue = new ArrayList<Object>();
		// Values: "0" for FTYPE, the optional space id, cloudId and appId, then menu ids and the
		// search pattern in the order their conditions are appended.
		queryValue.add("0");
		if(spaceId != null){
			queryValue.add(spaceId);
		}
		queryValue.add(cloudId);
		queryValue.add(appId);

		if (appMenuId == null) {
			sqlSelect.append(" AND (AM.FAPPMENUID is NULL OR AM.FAPPMENUID = ' ') ");
		} else {
			sqlSelect.append(" AND AM.FAPPMENUID = ? ");
			queryValue.add(appMenuId);
		}

		if (appMenuId2 == null) {
			sqlSelect.append(" AND (AM.FAPPMENUID2 is NULL OR AM.FAPPMENUID2 = ' ') ");
		} else {
			sqlSelect.append(" AND AM.FAPPMENUID2 = ? ");
			queryValue.add(appMenuId2);
		}
		boolean hasPermission = true;
		if(isPresetPublish){
			hasPermission = IntegratedHelper.isCurrentUserInQingAdminRole();
		}
		String whereClause = PublishUtil.generateSourceTypeConditionSql(currentType,hasPermission,"P");
		sqlSelect.append(whereClause);
		if (null != searchText && searchText.length() > 0) {
			sqlSelect.append(" AND (UPPER(P.FNAME) LIKE ?)");
			queryValue.add("%" + searchText.toUpperCase() + "%");
		}
		
		// Sort clause from PublishUtil for the requested field and order, appended last so it
		// follows every WHERE condition.
		String sqlSortFieldAndOrder = PublishUtil.generateSortConditionSql(sortField,sortOrder,"P");
		sqlSelect.append(sqlSortFieldAndOrder);

		return dbExecutor.query(sqlSelect.toString(), queryValue.toArray(),
				new ResultHandler<List<PublishVO>>() {
					public List<PublishVO> handle(ResultSet rs) throws SQLException {
						String presetUserId = IntegratedHelper.getPresetUserId();
						List<PublishVO> listVO = new ArrayList<PublishVO>();

						PublishVO vo = null;
						while (rs.next()) {
							String fid = rs.getString("FID");
							if (null != vo && fid.equals(vo.getId())) {
								continue;
							}
							// For a collaboration space the VO's userId becomes the space id;
							// otherwise it is the owner id, and a preset owner forces the preset
							// flag to true. The flag set by getPublishVO is never reset to false
							// here.
							vo = getPublishVO(rs, fid, spaceId, extRptGroupIdMapFullPath);
							vo.setSpaceName(rs.getString("FSPACENAME"));
							String spaceType = rs.getString("FSPACETYPE");
							if(String.valueOf(SpaceType.COLLABORATION.getValue()).equals(spaceType)){
								vo.setUserId(rs.getString("FSPACEID"));
							}else {
								String ownerId =  rs.getString("FOWNERID");
								if (presetUserId.equals(ownerId)) {
									vo.setPreset(true);
								}
								vo.setUserId(ownerId);
							}
							vo.setSpaceType(spaceType);  //设置空间类型
							listVO.add(vo);
						}

						return listVO;
					}
				});
	}
	
	/**
	 * Walks every menu row joined to a publish, with the source filter from PublishUtil at full
	 * access, and adds each row's cloud, app, first-menu and second-menu ids into the four
	 * caller-supplied sets, which must be mutable. Absent menu levels add null to the menu sets.
	 */
	public Set<String> collectNotEmptyByCloudId(Set<String> cloudIds, Set<String> appIds, Set<String> appMenuIds, Set<String> appMenuId2s)
			throws AbstractIntegratedException, SQLException {
		
		String sql = "SELECT AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2 FROM T_ABI_PUBLISH P JOIN T_ABI_PUB_APP_MENU AM "
				+ "ON AM.FPUBLISHID = P.FID WHERE 1=1";
		String whereClause = PublishUtil.generateSourceTypeConditionSql(null,true,"P");
		
		return dbExecutor.query(sql + whereClause,
			new Object[] {},
			rs -> {
				Set<String> notEmptyAppIds = new HashSet<String>();
				while (rs.next()) {
					cloudIds.add(rs.getString("FCLOUDID"));
					appIds.add(rs.getString("FAPPID"));
					appMenuIds.add(rs.getString("FAPPMENUID"));
					appMenuId2s.add(rs.getString("FAPPMENUID2"));

				}
				return notEmptyAppIds;
			});
	}
	
	/**
	 * Maps each external-report group id to its full path in two queries: first the group ids,
	 * limited to one space when given, then a self-join climbing up to three ancestors. Example:
	 * group "Q1" under "Finance" under "Reports" maps to "Reports/Finance/Q1"; ancestors beyond
	 * the fourth level are not included.
	 */
	private Map<String, String> getExtRptGroupIdMapFullPath(String spaceId)
			throws AbstractIntegratedException, SQLException {

		final String SUB_QUERY = "SELECT FID FROM T_ABI_EXTRPT_GROUP" + ((spaceId == null) ? "" : " WHERE FSPACEID = ?");
		
		List<Object> subParms = new ArrayList<Object>();
		if(spaceId != null){
			subParms.add(spaceId);
		}
		
		 List<String> idS =  dbExecutor.query(SUB_QUERY, subParms.toArray(),
					new ResultHandler<List<String>>() {
						public List<String> handle(ResultSet rs) throws SQLException {
							List<String> ids = new ArrayList<String>(16);
							while (rs.next()) {
								ids.add(rs.getString("FID"));
							}
							
							return ids;
						}
					});
		 // An empty id list returns an empty map here, because getListParamStrInSQL would still
		 // emit one placeholder and leave it without a value.
		 if(CollectionUtils.isEmpty(idS)){
			 return new HashMap<String, String>(1);
		 }

		String listParamStrInSQL = getListParamStrInSQL(idS);
		final String QUERY_TABLE = " T_ABI_EXTRPT_GROUP ";
		String pathDelimiter = "/";
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("SELECT G1.FID AS FID, G1.FNAME AS PARENT1, G2.FNAME AS PARENT2, G3.FNAME AS PARENT3, G4.FNAME AS PARENT4 ");
		buffer.append(" FROM ");
		buffer.append(QUERY_TABLE).append(" AS G1");
		buffer.append(" LEFT JOIN ");
		buffer.append(QUERY_TABLE).append(" AS G2").append(" ON G1.FPARENTID = G2.FID ");
		buffer.append(" LEFT JOIN ");
		buffer.append(QUERY_TABLE).append(" AS G3").append(" ON G2.FPARENTID = G3.FID ");
		buffer.append(" LEFT JOIN ");
		buffer.append(QUERY_TABLE).append(" AS G4").append(" ON G3.FPARENTID = G4.FID ");
		buffer.append(" WHERE G1.FID IN( ").append(listParamStrInSQL).append(" )");

		if(idS == null){
			return new HashMap<String, String>(1);
		}
		
		Object[] ids = idS.toArray();
		return dbExecutor.query(buffer.toString(), ids,
				new ResultHandler<Map<String, String>>() {
					public Map<String, String> handle(ResultSet rs) throws SQLException {
						Map<String, String> extRptGroupIdMapFullPath = new HashMap<String, String>(16);
						// The path is built from the nearest level outward, prefixing each
						// non-empty ancestor name, so the root ends up first.
						while (rs.next()) {
							String fullPath = "";
							String groupId = rs.getString("FID");
							String parent1 = rs.getString("PARENT1");
							String parent2 = rs.getString("PARENT2");
							String parent3 = rs.getString("PARENT3");
							String parent4 = rs.getString("PARENT4");
							if (StringUtils.isNotEmpty(parent1)) {
								fullPath = parent1;
							}
							if (StringUtils.isNotEmpty(parent2)) {
								fullPath = parent2 + "/" + fullPath;
							}
							if (StringUtils.isNotEmpty(parent3)) {
								fullPath = parent3 + "/" + fullPath;
							}
							if (StringUtils.isNotEmpty(parent4)) {
								fullPath = parent4 + "/" + fullPath;
							}
							extRptGroupIdMapFullPath.put(groupId, fullPath);
						}
						return extRptGroupIdMapFullPath;
					}
				});

	}

	/**
	 * Returns a placeholder list with one '?' per element, for example three elements give
	 * "?,?,?", or "null" for a null list. An empty list still yields a single '?', which is why
	 * the caller returns before reaching here with no ids.
	 */
	private String getListParamStrInSQL(List<String> paramList) {
		String sqlInParam = "null";
		if (null == paramList) {
			return sqlInParam;
		}

		StringBuilder sqlInParamBuilder = new StringBuilder();
		sqlInParamBuilder.append("?");
		for (int i = 1; i < paramList.size(); i++) {
			sqlInParamBuilder.append(",?");
		}
		sqlInParam = sqlInParamBuilder.toString();
		return sqlInParam;
	}

	/**
	 * Counts the preset user's type '0' publishes whose name contains searchText, grouped by
	 * location. The map key joins the ids with no separator, for example "c1" + "a1" + "m1" gives
	 * "c1a1m1", and skips empty menu levels. searchText must be non-null because toUpperCase is
	 * called on it.
	 */
	public Map<String,Integer> getPresetHitNumberOfAllPath(String presetUserId, String searchText, String currentType)
		throws AbstractIntegratedException, SQLException {

	boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
	StringBuilder sqlStringBuilder = new StringBuilder();
	String selectClause = "SELECT AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2, COUNT(1) AS COUNT FROM T_ABI_PUBLISH P LEFT JOIN T_ABI_PUB_APP_MENU AM "
		+ "ON AM.FPUBLISHID = P.FID WHERE P.FTYPE = ? AND P.FOWNERID = ? AND UPPER(P.FNAME) LIKE ? ";
	ArrayList<Object> queryValue = new ArrayList<Object>();
	queryValue.add("0");
	queryValue.add(presetUserId);
	queryValue.add("%" + searchText.toUpperCase() + "%");

	// The admin flag decides whether the dashboard and module types see anything; other types add
	// no source filter.
	StringBuilder whereClause = new StringBuilder(generateWhereClause(isCurrentUserInQingAdminRole, currentType));
	StringBuilder groupClause = new StringBuilder();
	groupClause.append(" GROUP BY AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2");

	sqlStringBuilder.append(selectClause).append(whereClause).append(groupClause);

	return dbExecutor.query(sqlStringBuilder.toString(), queryValue.toArray(),
		new ResultHandler<Map<String, Integer>>() {
			public Map<String, Integer> handle(ResultSet rs) throws SQLException {
				Map<String, Integer> appMenuCount = new HashMap<String, Integer>(8);
				while (rs.next()) {
					String path = rs.getString("fcloudid") + rs.getString("fappid");
					if (StringUtils.isNotEmpty(rs.getString("fappmenuid"))) {
						path += rs.getString("fappmenuid");
					}
					if (StringUtils.isNotEmpty(rs.getString("fappmenuid2"))) {
						path += rs.getString("fappmenuid2");
					}
					appMenuCount.put(path, rs.getInt("count"));
				}
				return appMenuCount;
			}
		});
	}

	/**
	 * Counts type '0' publishes per location, optionally in one space and optionally matching
	 * searchText case-insensitively. Values are bound as "0", the space id, then the pattern,
	 * matching the text because the search condition follows the space condition.
	 */
	public Map<String, Integer> getHitNumberOfAllPath(String spaceId, String searchText, String currentType)
			throws AbstractIntegratedException, SQLException {
		
		StringBuilder sqlStringBuilder = new StringBuilder();
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add("0");
		
		if(spaceId != null){
			queryValue.add(spaceId);
		}
		String searchTextSql = "";
		if(searchText != null && !searchText.isEmpty()){
			searchTextSql = " AND UPPER(P.FNAME) LIKE ? ";
			queryValue.add("%" + searchText.toUpperCase() + "%");
		}
		String selectClause = "SELECT AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2, COUNT(1) AS COUNT "
				+ "FROM T_ABI_PUBLISH P LEFT JOIN T_ABI_PUB_APP_MENU AM "
				+ "ON AM.FPUBLISHID = P.FID WHERE P.FTYPE = ?"
				+ (spaceId == null ? "" :  " AND P.FSPACEID = ?") 
				+ searchTextSql;
		
		boolean hasPermission = true;
		// Role-dependent source access applies only when the space id is the preset user id; any
		// other space is counted with full access.
		if(IntegratedHelper.getPresetUserId().equals(spaceId)){
			hasPermission = IntegratedHelper.isCurrentUserInQingAdminRole();
		}	
		String whereClause = PublishUtil.generateSourceTypeConditionSql(currentType, hasPermission, "P");
		
		StringBuilder groupClause = new StringBuilder();
		groupClause.append(" GROUP BY AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2");

		sqlStringBuilder.append(selectClause).append(whereClause).append(groupClause);

		return dbExecutor.query(sqlStringBuilder.toString(), queryValue.toArray(),
				new ResultHandler<Map<String, Integer>>() {
					public Map<String, Integer> handle(ResultSet rs) throws SQLException {
						Map<String, Integer> appMenuCount = new HashMap<String, Integer>(8);
						while (rs.next()) {
							// Keys use the same separator-free form as
							// getPresetHitNumberOfAllPath, so counts from both methods can be
							// looked up with one key format.
							String path = rs.getString("fcloudid")+ rs.getString("fappid");
							if (StringUtils.isNotEmpty(rs.getString("fappmenuid"))) {
								path += rs.getString("fappmenuid");
							}
							if (StringUtils.isNotEmpty(rs.getString("fappmenuid2"))) {
								path += rs.getString("fappmenuid2");
							}
							appMenuCount.put(path, rs.getInt("count"));
							
						}
						return appMenuCount;
					}
				});
	}

	/**
	 * Loads one publish by owner and id, provided it has a cloud and an app in its menu row; it
	 * returns null when no row matches. The same theme and report columns as the list queries are
	 * selected so getPublishVO can map the row.
	 */
	public PublishVO loadPublishInfo(String userId,  String fid)
			throws AbstractIntegratedException, SQLException {
		Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(userId);
		String sql = " SELECT p.FNAME, p.FID, p.FTAGID, p.FSPACEID, THEME.FNAME AS THEMENAME,"
            + "TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID, "
				+ "p.FTYPE, p.FPATH, p.FSOURCE, "
			    + "p.FCARRYDATA, p.FCREATETIME, p.FCREATORID, p.FMODIFIERID, p.FUPDATETIME, " 
			    + " am.FCLOUDID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, am.FIMGURL, p.FTIME,P.FSCHEMAUPDATETIME  FROM "
			    + "T_ABI_PUBLISH p"
				+ " LEFT JOIN T_ABI_PUB_APP_MENU am ON am.FPUBLISHID = p.FID"
				+ " LEFT JOIN T_ABI_THEME THEME ON THEME.FID = P.FTAGID"
				+ " LEFT JOIN T_ABI_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID"
				+ " LEFT JOIN T_ABI_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID"
				+ " LEFT JOIN T_ABI_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID"
				+ " WHERE p.FTYPE='0'"
			    + " AND am.FCLOUDID IS NOT NULL AND am.FAPPID IS NOT NULL AND p.FOWNERID=? AND p.FID=?";
			
        ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
        queryValue.add(fid);
		
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<PublishVO>() {
					public PublishVO handle(ResultSet rs) throws SQLException {
						PublishVO vo = null;
						
						// Only the first row is mapped; extra rows from the left joins are
						// ignored.
						if (rs.next()) {
							vo = getPublishVO(rs, fid, userId, extRptGroupIdMapFullPath);
						}
						
						return vo;
					}
				});
	}
		
	/**
	 * Shared mapper for the list and single-publish queries. The preset flag compares the given
	 * userId with the preset id. Bill and report sources take their name and group from form
	 * lookups; other sources take the joined theme name and theme group. Every query passed here
	 * must select FSCHEMAUPDATETIME, FMODIFIERID, FSPACEID, THEMENAME and THEMEGROUPNAME as well
	 * as the menu columns.
	 */
	private PublishVO getPublishVO(ResultSet rs, String fid, String userId, Map<String, String> extRptGroupIdMapFullPath) throws SQLException {
		PublishVO vo = new PublishVO();
		vo.setId(fid);
		vo.setPublishTargetType(rs.getInt("FTYPE"));
		vo.setName(rs.getString("FNAME"));
		vo.setTagId(rs.getString("FTAGID"));
		vo.setCarryData(rs.getBoolean("FCARRYDATA"));
		vo.setPreset(IntegratedHelper.getPresetUserId().equals(userId));
		
		// FCREATETIME and FUPDATETIME must be non-null; FSCHEMAUPDATETIME goes straight to
		// formatDateTime, so its null handling is up to that helper.
		vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
		vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
		
		vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
		vo.setCreatorId(rs.getString("FCREATORID"));
		vo.setModifierId(rs.getString("FMODIFIERID"));
		vo.setSpaceId(rs.getString("FSPACEID"));
		
		vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
		vo.setSchemaUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FSCHEMAUPDATETIME")));
		
		String publishSourceType = rs.getString("FSOURCE");
		vo.setPublishSourceType(publishSourceType);
		if (PublishSourceEnum.bill.name().equals(publishSourceType) || PublishSourceEnum.report.name().equals(publishSourceType)) {
			try {
				vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
				vo.setPublishSourceGroupName(IntegratedHelper.queryFormFullPath(rs.getString("FTAGID")));
			} catch (IntegratedRuntimeException e) {
				// The lookup failure is wrapped so it can leave the handler, which may only throw
				// SQLException.
				throw new SQLException(e);
			}
		} else {
            vo.setPublishSourceName(rs.getString("THEMENAME"));
            vo.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
		}
		vo.setPath(rs.getString("FPATH"));
		
		String cloudId = rs.getString("FCLOUDID");
		 String appId = rs.getString("FAPPID");
		 String appMenuId = rs.getString("FAPPMENUID");
		 String appMenuId2 = rs.getString("FAPPMENUID2");
		 StringBuilder pathText = new StringBuilder();
		 // The path text uses display names resolved per row, for example
		 // "CloudName/AppName/Menu1/Menu2", with empty menu levels left out.
		 pathText.append(IntegratedHelperImpl.getCloudNameById(cloudId));
		 pathText.append('/');
		 pathText.append(IntegratedHelperImpl.getAppNameById(appId));
		 if (appMenuId != null && !"".equals(appMenuId)) {
			 pathText.append('/');
			 pathText.append(IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId));
		 }
		 if (appMenuId2 != null && !"".equals(appMenuId2)) {
			 pathText.append('/');
			 pathText.append(IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId2));
		 }
		 vo.setPathText(pathText.toString());
		return vo;
	}

	/**
	 * Moves every menu row of the given publish to the new location and numbers; the image url and
	 * the row id stay unchanged.
	 */
	public void updateAppMenuInfo(PublishAppMenuPO po) throws SQLException, AbstractIntegratedException {
		String sql = "UPDATE T_ABI_PUB_APP_MENU SET FCLOUDID=?, FAPPID=?, FAPPMENUID=?, FAPPMENUID2=?, FCLOUDNUMBER=?,"
				+ " FAPPNUMBER=?, FAPPMENUNUMBER=?, FAPPMENUNUMBER2=? WHERE FPUBLISHID=?";
        // Slots follow the SET columns in order, with the publish id last for the WHERE.
        Object[] param = new Object[9];
        
        param[0] = po.getCloudId();
        param[1] = po.getAppId();
        param[2] = po.getAppMenuId();
        param[3] = po.getAppMenuId2();
        param[4] = po.getCloudNumber();
        param[5] = po.getAppNumber();
        param[6] = po.getAppMenuNumber();
        param[7] = po.getAppMenuNumber2();
        param[8] = po.getPublishId();
        
        dbExecutor.execute(sql,param);
	}

	/**
	 * Removes all menu rows of the publish; no rows is not an error.
	 */
	public void deleteAppMenuInfo(String publishId) throws SQLException, AbstractIntegratedException {
		String sql = "DELETE FROM T_ABI_PUB_APP_MENU WHERE FPUBLISHID=?";
        dbExecutor.execute(sql,new Object[]{publishId});
	}
	
	/**
	 * Returns the location of one publish, or null when it has no menu row. With several rows only
	 * the first returned is used, and no ORDER BY decides which one that is.
	 */
	public PublishAppMenuVO getAppQingMenuByPublishId(String publishId) throws SQLException, AbstractIntegratedException {
		String sql = "SELECT FCLOUDID, FCLOUDNUMBER, FAPPID, FAPPNUMBER, FAPPMENUID, FAPPMENUNUMBER, FAPPMENUID2, FAPPMENUNUMBER2,"
				+ " FIMGURL FROM T_ABI_PUB_APP_MENU WHERE FPUBLISHID=?";
		return dbExecutor.query(sql, new Object[]{publishId},
				new ResultHandler<PublishAppMenuVO>() {
					public PublishAppMenuVO handle(ResultSet rs) throws SQLException {
						if(rs.next())
						{
							PublishAppMenuVO publishAppMenu = new PublishAppMenuVO();
							publishAppMenu.setCloudId(rs.getString("FCLOUDID"));
							publishAppMenu.setCloudNumber(rs.getString("FCLOUDNUMBER"));
							publishAppMenu.setAppId(rs.getString("FAPPID"));
							publishAppMenu.setAppNumber(rs.getString("FAPPNUMBER"));
							publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							publishAppMenu.setAppMenuNumber(rs.getString("FAPPMENUNUMBER"));
							publishAppMenu.setAppMenuNumber2(rs.getString("FAPPMENUNUMBER2"));
							publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
							return publishAppMenu;
						}
						return null;
					}
				});
	}
	
	/**
	 * Returns a map from publish id to its location VO, or null rather than an empty map when the
	 * input is null or empty, so callers must check for null. The map's values are
	 * PublishAppMenuVO instances typed as Object.
	 */
	public Map<String, Object> getAppQingMenuByPublishIds(Set<String> publishIdList) throws SQLException, AbstractIntegratedException{
		String sql="SELECT FPUBLISHID, FCLOUDID, FCLOUDNUMBER, FAPPID, FAPPNUMBER, FAPPMENUID, FAPPMENUNUMBER, FAPPMENUID2, FAPPMENUNUMBER2,"+
	        " FIMGURL FROM T_ABI_PUB_APP_MENU WHERE FPUBLISHID IN (";

		if(publishIdList==null || publishIdList.size()==0){
			return null;
		}

		StringBuilder publishIdSql=new StringBuilder();
		publishIdSql.append("?");

		// With n ids the loop adds n - 1 extra placeholders, for example 3 ids give "?,?,?" before
		// the closing parenthesis. The set's iteration order does not matter for IN.
		for(int i=0;i<publishIdList.size()-1;i++){
			publishIdSql.append(",?");
		}

		publishIdSql.append(")");
		sql+=publishIdSql;

		return dbExecutor.query(sql, publishIdList.toArray(),
		new ResultHandler<Map<String,Object>>() {
			public Map<String,Object> handle(ResultSet rs) throws SQLException {
				Map<String,Object> publishIdToVOMap=new HashMap<String,Object>(8);

				while(rs.next()){
					PublishAppMenuVO publishAppMenu = new PublishAppMenuVO();
					publishAppMenu.setCloudId(rs.getString("FCLOUDID"));
					publishAppMenu.setCloudNumber(rs.getString("FCLOUDNUMBER"));
					publishAppMenu.setAppId(rs.getString("FAPPID"));
					publishAppMenu.setAppNumber(rs.getString("FAPPNUMBER"));
					publishAppMenu.setAppMenuId(rs.getString("FAPPMENUID"));
					publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
					publishAppMenu.setAppMenuNumber(rs.getString("FAPPMENUNUMBER"));
					publishAppMenu.setAppMenuNumber2(rs.getString("FAPPMENUNUMBER2"));
					publishAppMenu.setImgUrl(rs.getString("FIMGURL"));
					// A publish with several menu rows keeps only the last row read, since put
					// overwrites earlier values.
					publishIdToVOMap.put(rs.getString("FPUBLISHID"), publishAppMenu);
				}

				return publishIdToVOMap;
			}
		});
	}
	
	/**
	 * Returns distinct second-level menu ids under one first-level menu, limited to the user's
	 * publishes and, for admins, also the preset user's; a null userId removes the user from the
	 * owner filter.
	 */
	public List<PublishAppMenuPO> getDesignAppQingMenu2(String cloudId, String appId, String appMenuId, String userId, boolean isQingAdminRole) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT DISTINCT t.FAPPMENUID2 FROM (SELECT am.FAPPMENUID2 FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am"
		        + " ON am.FPUBLISHID = p.FID WHERE p.FTYPE='0' AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=?";
		if (isQingAdminRole) {
			sql += " AND (p.FOWNERID=?" + (userId == null ? "" :  " or p.FOWNERID=?") + ")";
		} else {
		    sql += (userId == null ? "" :  " AND p.FOWNERID=?");
		}
		sql += ") t";
		// Three location values first, then the optional userId and the admin's preset id, in the
		// order the owner placeholders were appended.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		if(userId != null){
			queryValue.add(userId);
		}
		if (isQingAdminRole) {
			queryValue.add(IntegratedHelper.getPresetUserId());
		}
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Returns distinct second-level menu ids under one first-level menu, limited to one space when
	 * spaceId is non-null.
	 */
	public List<PublishAppMenuPO> getDesignAppQingMenu2BySpace(String cloudId, String appId, String appMenuId, String spaceId) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT DISTINCT t.FAPPMENUID2 FROM (SELECT am.FAPPMENUID2 FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am"
		        + " ON am.FPUBLISHID = p.FID WHERE p.FTYPE='0' AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=?"
				+ (spaceId == null ? "" :  " AND p.FSPACEID = ?") + ") t";
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		if(spaceId != null){
			queryValue.add(spaceId);
		}
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Uses the #PRESET marker: non-admins exclude preset-owned publishes, admins see all. The
	 * preset id is bound before the three location values because the marker precedes them in the
	 * text.
	 */
	public List<PublishAppMenuPO> getAllDesignAppQingMenu2(String cloudId, String appId, String appMenuId, boolean isQingAdminRole) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT DISTINCT t.FAPPMENUID2 FROM (SELECT am.FAPPMENUID2 FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_PUB_APP_MENU am"
				+ " ON am.FPUBLISHID = p.FID WHERE #PRESET  p.FTYPE='0' AND am.FCLOUDID=? AND am.FAPPID=? AND am.FAPPMENUID=?";
		ArrayList<Object> queryValue = new ArrayList<Object>();
		if (!isQingAdminRole) {
			sql = sql.replace("#PRESET", "p.FOWNERID != ? AND ");
			queryValue.add(IntegratedHelper.getPresetUserId());
		} else {
			sql = sql.replace("#PRESET", "");
		}
		queryValue.add(cloudId);
		queryValue.add(appId);
		queryValue.add(appMenuId);
		sql += ") t";
		return dbExecutor.query(sql, queryValue.toArray(),
				new ResultHandler<List<PublishAppMenuPO>>() {
					public List<PublishAppMenuPO> handle(ResultSet rs) throws SQLException {
						List<PublishAppMenuPO> list = new ArrayList<PublishAppMenuPO>(10);
						while (rs.next()) {
							PublishAppMenuPO publishAppMenu = new PublishAppMenuPO();
							publishAppMenu.setAppMenuId2(rs.getString("FAPPMENUID2"));
							list.add(publishAppMenu);
						}
						return list;
					}
				});
	}
	
	/**
	 * Counts the type '0' publishes at one exact location for the filter type. It returns 0 when
	 * cloud or app is empty or the filter is "SQUARE". Here an empty menu id is matched only as
	 * NULL, not as a single space. The name search uses a plain LIKE, and non-admins do not count
	 * preset-owned publishes.
	 */
	public Integer getPublishInfosCountByPath(String cloudId, String appId, String appMenuId, String appMenuId2, String searchText, String filterType)
			throws AbstractIntegratedException, SQLException {
		
		if(StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(appId) || "SQUARE".equals(filterType)) {
			return 0;
		}
		
		String sql = "SELECT COUNT(1) AS APPMENUCOUNT "
				+ " FROM T_ABI_PUBLISH P "
				+ "LEFT JOIN T_ABI_PUB_APP_MENU AM ON AM.FPUBLISHID = P.FID "
				+ " WHERE #1 P.FTYPE = '0' AND AM.FCLOUDID = ? AND AM.FAPPID = ? ";
		
		// Replaces the #1 marker with the source restriction for the filter type; the replacements
		// end with "AND " so they sit in front of the fixed FTYPE condition.
		sql = fixFilterType(sql,"#1",filterType);
		
		// Values are added in the same order as their conditions are appended: cloud, app, menu,
		// second menu, search pattern, preset id.
		List<Object> params = new ArrayList<Object>();
		
		params.add(cloudId);
		params.add(appId);
		
		if (StringUtils.isNotEmpty(appMenuId)) {
			sql += " AND AM.FAPPMENUID = ? ";
			params.add(appMenuId);
		} else {
			sql += " AND AM.FAPPMENUID IS NULL ";
		}
		
		if (StringUtils.isNotEmpty(appMenuId2)) {
			sql += " AND AM.FAPPMENUID2 = ? ";
			params.add(appMenuId2);
		} else {
			sql += " AND AM.FAPPMENUID2 IS NULL ";
		}
		
		if (StringUtils.isNotEmpty(searchText)) {
			sql += " AND P.FNAME LIKE ? ";
			params.add("%" + searchText + "%");
		}
		
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		
		if (!isCurrentUserInQingAdminRole) {
			sql += " AND P.FOWNERID != ?";
			params.add(IntegratedHelper.getPresetUserId());
		}
		return dbExecutor.query(sql, params.toArray(),
				new ResultHandler<Integer>() {
					public Integer handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							return rs.getInt("APPMENUCOUNT");
						}
						return 0;
					}
				});
	}
	
	/**
	 * Pages through the publishes at one exact location, newest first, for the filter type. It
	 * returns null, not an empty list, when cloud or app is empty or the filter is "SQUARE". The
	 * TOP clause is filled with pageSize and offset before the filter marker is replaced, or
	 * removed when either is null.
	 */
	public List<PublishVO> loadPublishInfosByPath(String cloudId, String appId, String appMenuId,
			String appMenuId2, String searchText, String filterType, Integer offset, Integer pageSize, String spaceId)
					throws SQLException, AbstractIntegratedException {

		if(StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(appId) || "SQUARE".equals(filterType)) {
			return null;
		}

		String sql = "SELECT TOP %s,%s P.FID, P.FNAME, P.FTYPE, P.FPATH, P.FSOURCE, P.FCREATETIME, P.FCREATORID, "
				+ " AM.FCLOUDID, AM.FAPPID, AM.FAPPMENUID, AM.FAPPMENUID2 "
				+ "FROM T_ABI_PUBLISH P LEFT JOIN T_ABI_PUB_APP_MENU AM "
				+ "ON AM.FPUBLISHID = P.FID "
				+ " WHERE #1 P.FTYPE = '0' "
				+ " AND AM.FCLOUDID = ? AND AM.FAPPID = ?";

		if(null != offset && null != pageSize){
			sql = String.format(sql, pageSize, offset);
		}else{
			sql = sql.replace("TOP %s,%s","");
		}		
		sql = fixFilterType(sql,"#1",filterType);
		List<Object> params = new ArrayList<Object>();

		params.add(cloudId);
		params.add(appId);

		if (StringUtils.isNotEmpty(appMenuId)) {
			sql += " AND AM.FAPPMENUID = ?";
			params.add(appMenuId);
		} else {
			sql += " AND AM.FAPPMENUID IS NULL";
		}

		if (StringUtils.isNotEmpty(appMenuId2)) {
			sql += " AND AM.FAPPMENUID2 = ?";
			params.add(appMenuId2);
		} else {
			sql += " AND AM.FAPPMENUID2 IS NULL";
		}

		if (StringUtils.isNotEmpty(searchText)) {
			sql += " AND P.FNAME LIKE ?";
			// The value is bound, not formatted, so the doubled percent signs reach the database
			// as-is; in LIKE, two consecutive '%' match the same as one.
			params.add("%%" + searchText + "%%");
		}
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();

		if (!isCurrentUserInQingAdminRole) {
			sql += " AND P.FOWNERID != ?";
			params.add(IntegratedHelper.getPresetUserId());
		}
		if(spaceId != null){
			sql += " AND P.FSPACEID = ? ";
			params.add(spaceId);
		}

		// Ordering is appended after the optional space condition, so the space id stays the last
		// bound value.
		sql += " ORDER BY P.FCREATETIME DESC";

		return dbExecutor.query(sql, params.toArray(),
				new ResultHandler<List<PublishVO>>() {
					public List<PublishVO> handle(ResultSet rs) throws SQLException {

						List<PublishVO> publishVOs = new ArrayList<PublishVO>(20);
						List<Long> userIds = new ArrayList<Long>(20);
						while (rs.next()) {
							PublishVO publishVO = new PublishVO();
							publishVO.setId(rs.getString("FID"));
							publishVO.setPublishTargetType(rs.getInt("FTYPE"));
							publishVO.setName(rs.getString("FNAME"));
							publishVO.setCreatorId(rs.getString("FCREATORID"));
							publishVO.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
							publishVO.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
							publishVO.setPublishSourceType(rs.getString("FSOURCE"));
							// The path joins location ids with '-', for example "c1-a1-m1", with
							// empty menu levels left out; this is the same key format as
							// getPublishCountAggPath.
							String appMenuPath = rs.getString("FCLOUDID") + "-" + rs.getString("FAPPID"); 
							if(StringUtils.isNotEmpty(rs.getString("FAPPMENUID"))) {
								appMenuPath += "-" + rs.getString("FAPPMENUID");
							}
							
							if(StringUtils.isNotEmpty(rs.getString("FAPPMENUID2"))) {
								appMenuPath += "-" + rs.getString("FAPPMENUID2");
							}
							publishVO.setPath(appMenuPath);
							// Creator ids must be numeric strings; Long.parseLong throws
							// NumberFormatException for anything else and aborts the mapping.
							userIds.add(Long.parseLong(publishVO.getCreatorId()));
							publishVOs.add(publishVO);
						}
						// Names are resolved once for all rows after the loop, rather than one
						// lookup per row.
						fixUserNames(userIds, publishVOs);						
						
						return publishVOs;
					}
				});
	}
	
	/**
	 * Counts type '0' publishes per location for the filter type and optional name search, keyed
	 * by dash-joined ids such as "c1-a1-m1". It returns null for the "SQUARE" filter, and
	 * non-admins do not count preset-owned publishes.
	 */
	public Map<String,Integer> getPublishCountAggPath(String searchText, String filterType)
			throws AbstractIntegratedException, SQLException {
		
		if("SQUARE".equals(filterType)) {
			return null;
		}
		
		String sql = "SELECT AM.FCLOUDID ,AM.FAPPID ,AM.FAPPMENUID ,AM.FAPPMENUID2 , COUNT(1) AS PUBLISH_COUNT "
				+ "FROM T_ABI_PUB_APP_MENU AM LEFT JOIN T_ABI_PUBLISH P ON AM.FPUBLISHID = P.FID "
				+ "WHERE #1 #2 P.FTYPE = '0' ";
		// Two markers are used: #1 for the source restriction and #2 for the optional name search.
		// Only #2 carries a value, so the search pattern is bound before the preset id.
		sql = fixFilterType(sql,"#1",filterType);
		
		List<String> params = new ArrayList<String>(2);
		
		if (StringUtils.isNotEmpty(searchText)) {
			sql = sql.replace("#2", " P.FNAME LIKE ? AND ");
			params.add("%" + searchText + "%");
		} else {
			sql = sql.replace("#2", "");
		}
		
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		
		if (!isCurrentUserInQingAdminRole) {
			sql += " AND P.FOWNERID != ?";
			params.add(IntegratedHelper.getPresetUserId());
		}
		
		// Grouping on all four location columns produces one count per distinct location,
		// including locations whose menu levels are null.
		sql += " GROUP BY AM.FCLOUDID ,AM.FAPPID ,AM.FAPPMENUID ,AM.FAPPMENUID2 ";
		
		return dbExecutor.query(sql, params.toArray(),
				new ResultHandler<Map<String, Integer>>() {
					public Map<String, Integer> handle(ResultSet rs) throws SQLException {
						Map<String, Integer> appMenuCount = new HashMap<String, Integer>(8);
						while (rs.next()) {
							String path = rs.getString("fcloudid")+ "-" + rs.getString("fappid");
							if (StringUtils.isNotEmpty(rs.getString("fappmenuid"))) {
								path += "-" + rs.getString("fappmenuid");
							}
							if (StringUtils.isNotEmpty(rs.getString("fappmenuid2"))) {
								path += "-" + rs.getString("fappmenuid2");
							}
							appMenuCount.put(path, rs.getInt("PUBLISH_COUNT"));
						}
						return appMenuCount;
					}
				});
	}
	
	/**
	 * Looks up names for all creator ids in one call. A preset creator gets the plain name and the
	 * preset flag; any other creator gets "name(username)", for example name N and username U give
	 * "N(U)". A lookup failure is rethrown as SQLException so callers inside result handlers can
	 * propagate it.
	 */
	private void fixUserNames(List<Long> userIds, List<PublishVO> publishVOs) throws SQLException {
		try {
			Map<String, Map<String, Object>> userAndNameMap = IntegratedHelper.getUserAndName(userIds);
			
			String presetUserId = IntegratedHelper.getPresetUserId();
			
			for (PublishVO publishVO : publishVOs) {
				Map<String, Object> UserNameMap = userAndNameMap.get(publishVO.getCreatorId());
					if (presetUserId.equals(publishVO.getCreatorId())) {
						publishVO.setPreset(true);
						publishVO.setCreatorName((String)UserNameMap.get("name"));
					} else {
						publishVO.setCreatorName(UserNameMap.get("name") + "(" + UserNameMap.get("username") + ")");
					}
				}
		} catch (IntegratedRuntimeException e) {
			throw new SQLException(e);
		}
	}
	
	/**
	 * Turns the filter type into a source restriction ending in "AND ": ALL covers subject, bill
	 * and dashboard, ANALYSIS covers subject and bill, DASHBOARD covers dashboard, and null
	 * replaces the marker with a space. Any other value leaves the marker text in the SQL
	 * unchanged.
	 */
	private String fixFilterType(String sql, String replaceChar, String filterType){
		if ("ALL".equals(filterType)) {
			sql = sql.replace(replaceChar, "( P.FSOURCE = 'subject' OR P.FSOURCE = 'bill' OR P.FSOURCE = 'dashboard' ) AND ");
		} else if("ANALYSIS".equals(filterType)) {
			sql = sql.replace(replaceChar, " ( P.FSOURCE = 'subject' OR P.FSOURCE = 'bill' ) AND ");
		} else if("DASHBOARD".equals(filterType)) {
			sql = sql.replace(replaceChar, " P.FSOURCE = 'dashboard' AND ");
		}else if(null == filterType){
			sql = sql.replace(replaceChar," ");
		}
		return sql;
	}

	
}
