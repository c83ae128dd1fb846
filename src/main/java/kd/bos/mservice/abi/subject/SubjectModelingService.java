/*
 * Serves model-loading requests, each method taking a map of string parameters and returning a
 * serialized byte response. Most methods decode JSON parameters with ModelDecoder, choose a source
 * domain through SourceDomainFactory, call it with the inherited userContext, and wrap the result
 * in ResponseSuccessWrap before ResponseUtil.output. Failures are also serialized by
 * ResponseUtil.output, but several methods catch only AbstractSourceException, so other exceptions
 * leave the method. The data center domain is resolved once and shared by the two data center
 * methods.
 */
package kd.bos.mservice.abi.subject;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.SourceDomainFactory;
import com.kingdee.abi.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.kingdee.abi.data.domain.source.db.IConnectionFactory;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.ModelDecoder;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.vo.Entities;
import com.kingdee.abi.data.model.vo.Sources;
import com.kingdee.abi.data.util.SourceFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.subject.AbstractSubjectModelingService;
import com.kingdee.abi.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterDomain;
import kd.bos.mservice.abi.data.domain.ERPCloudEntitySourceDomain;
import kd.bos.mservice.abi.data.domain.mdd.ERPCloudMDDSourceDomain;
import kd.bos.mservice.abi.integration.bizstrategy.IQingDbCenterStrategy;
import kd.bos.mservice.abi.util.AppUtil;
import kd.bos.mservice.abishared.integration.bizstrategyimpl.BizSourceConversionStrategyImpl;

/**
 * 加载模型需要的接口
 */
public class SubjectModelingService extends AbstractSubjectModelingService {

    /**
     * Cached data center domain, filled on first use by getDbCenterDomain and reused by
     * checkDBCenterPermission and getDBCenterAppDBType.
     */
    private ERPCloudDBCenterDomain dbCenterDomain;

    private ERPCloudDBCenterDomain getDbCenterDomain() {
        if (dbCenterDomain == null) {
            // The strategy is looked up from the registrar only while the cache is empty; later
            // calls skip the registrar entirely.
            IQingDbCenterStrategy dbCenterStrategy = CustomStrategyRegistrar.getStrategy(IQingDbCenterStrategy.class);
            dbCenterDomain = dbCenterStrategy.getDBCenterDomain();
        }
        return dbCenterDomain;
    }

    /**
     * 根据应用编号获取应用名称
     *
     * @return 应用名称json
     */
    @Override
    public byte[] loadAppNameByAppNumber(Map<String, String> params) {
        String appNumber = params.get("appNumber");
        Map<String, String> data = new HashMap<>(1);
        String appName = "";
        // The permission check runs first, so a caller without access gets the serialized
        // AbstractException and the name lookup never runs.
        try {
            AppUtil.checkAppPerm(appNumber);
        } catch (AbstractException e) {
            return (ResponseUtil.output(e));
        }
        try {
            appName = AppUtil.loadAppNameByAppNumber(appNumber);
        } catch (Exception e) {
            LogUtil.error("get app name failed", e);
            appName = Messages.getMLS(userContext, "appNotFound", "应用不存在",
                    Messages.ProjectName.MSERVICE_ABI);
        }
        data.put("appName", appName);
        return ResponseUtil.output(new ResponseSuccessWrap(data));
    }

    /**
     * 检查erp云的主数据权限
     */
    @Override
    public byte[] checkERPCloudMDDPermission(Map<String, String> params) {
        // Always answers success with true; params are not read.
        return (ResponseUtil.output(new ResponseSuccessWrap(true)));
    }

    /**
     * 判断用户的数据中心是否可用
     */
    @Override
    public byte[] checkDBCenterPermission(Map<String, String> params) throws IntegratedRuntimeException {

        return (ResponseUtil.output(new ResponseSuccessWrap(getDbCenterDomain().checkDBCenterPermission(userContext))));
    }

    /**
     * 获取租户应用用户数据中心的数据库类型
     */
    @Override
    public byte[] getDBCenterAppDBType(Map<String, String> params) {
        String appNumber = params.get("appNumber");
        return (ResponseUtil.output(new ResponseSuccessWrap(getDbCenterDomain().getDBType(appNumber))));
    }

    /**
     * mysql 是否会超过61张表
     */
    @Override
    public byte[] checkMysqlMoreThan61Tables(Map<String, String> params) {
        String arrjsonEntity = params.get("entities");
        String jsonSources = params.get("sources");
        // The entities parameter holds a list and sources a collection, and the entity's own
        // source reference selects the matching source from it.
        Entities entities = ModelDecoder.decode(arrjsonEntity, Entities.class);
        Sources sources = ModelDecoder.decode(jsonSources, Sources.class);

        ERPCloudEntitySourceDomain cloudEntitySourceDomain = new ERPCloudEntitySourceDomain();
        boolean falg = false;

        try {
            // Only the first entity is checked and it must be an Entity; only
            // AbstractSourceException becomes an error response, other exceptions propagate.
            Entity entity = (Entity) entities.getEntities().get(0);
            AbstractSource foundSource = sources.getSource(entity.getSource());
            falg = cloudEntitySourceDomain.isOkForMySQLMoreThan61Tables(userContext, entity, foundSource);
        } catch (AbstractSourceException e) {
            return (ResponseUtil.output(e));
        }

        return (ResponseUtil.output(new ResponseSuccessWrap(falg)));
    }

    /**
     * 取得实体名称
     */
    @Override
    public byte[] getEntityTitle(Map<String, String> params) {
        try {
            String jsonEntity = params.get("entity");
            String jsonSource = params.get("source");
            AbstractSource source = ModelDecoder.decode(jsonSource, AbstractSource.class);
            AbstractEntity entity = ModelDecoder.decode(jsonEntity, AbstractEntity.class);
            // The concrete source domain is chosen from the decoded source, and the broad catch
            // turns any failure, decoding included, into an error response.
            AbstractDataSourceDomain sourceDomain = SourceDomainFactory.getSourceDomain(source);
            return (ResponseUtil.output(new ResponseSuccessWrap(sourceDomain.getEntityTitle(userContext, entity))));
        } catch (Exception e) {
            return (ResponseUtil.output(e));
        }
    }

    @Override
    public byte[] loadUsableSchemas(Map<String, String> params) {
        try {
            String jsonSource = params.get("source");
            // The source is rebuilt with SourceFactory.instancefromJson rather than ModelDecoder,
            // then converted to a DBSource that drives both the adapter and its connection
            // factory.
            AbstractSource source = SourceFactory.instancefromJson(jsonSource);

            DBSource dbSource = AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
            AbstractDBSourceJDBCAdapter jdbcAdapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);
            IConnectionFactory connectionFactory = BizSourceConversionStrategyImpl.createConnFactory(dbSource);
            // The connection factory is set on the adapter before getUsableSchemas runs, so the
            // schema query has it available.
            jdbcAdapter.setConnectionFactory(connectionFactory);
            Map<String, String> result = jdbcAdapter.getUsableSchemas(userContext, dbSource);

            ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);

            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return (ResponseUtil.output(e));
        }
    }

    /**
     * 取得主数据应用列表：
     */
    @Override
    public byte[] getMDDAppList(Map<String, String> params) {
        try {
            String jsonSource = params.get("source");
            AbstractSource source = ModelDecoder.decode(jsonSource, AbstractSource.class);

            // The cast assumes the factory returns an ERPCloudMDDSourceDomain for this source; any
            // other domain throws ClassCastException, which the AbstractSourceException handler
            // does not catch.
            ERPCloudMDDSourceDomain sourceDomain = (ERPCloudMDDSourceDomain) SourceDomainFactory
                    .getSourceDomain(source);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(sourceDomain.getMDDAppList(userContext, source));

            return ResponseUtil.output(wrap);
        } catch (AbstractSourceException e) {
            return (ResponseUtil.output(e));
        }
    }

    /**
     * 取得主数据数据库列表：
     */
    @Override
    public byte[] getMDDDatabaseList(Map<String, String> params) {
        try {
            String jsonSource = params.get("source");
            AbstractSource source = ModelDecoder.decode(jsonSource, AbstractSource.class);

            ERPCloudMDDSourceDomain sourceDomain = (ERPCloudMDDSourceDomain) SourceDomainFactory
                    .getSourceDomain(source);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(sourceDomain.getMDDDatabaseList(userContext, source));

            return ResponseUtil.output(wrap);
        } catch (AbstractSourceException e) {
            return (ResponseUtil.output(e));
        }
    }

    @Override
    public byte[] getMDDDimensionFilterText(Map<String, String> params) {
        try {
            String jsonSource = params.get("source");
            // The dimensionId parameter is passed on as the dimension number.
            String dimensionNumber = params.get("dimensionId");
            String displayType = params.get("displayType");
            String selected = params.get("selected");
            // Only the exact string "true" enables scope: "TRUE", "1" or a missing value all give
            // false.
            boolean isScope = "true".equals(params.get("isScope"));

            AbstractSource source = ModelDecoder.decode(jsonSource, AbstractSource.class);

            ERPCloudMDDSourceDomain sourceDomain = (ERPCloudMDDSourceDomain) SourceDomainFactory
                    .getSourceDomain(source);
            // All parameters other than isScope are passed through as raw strings, so a missing
            // key arrives as null.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(sourceDomain
                    .getMDDDimensionFilterText(userContext, source, dimensionNumber, displayType, selected,
                            isScope));

            return ResponseUtil.output(wrap);
        } catch (AbstractSourceException e) {
            return (ResponseUtil.output(e));
        }
    }

}
