/*
 * Handles one private lapp request given as a servlet-style parameter map and returns the response
 * body as bytes. doLappPrivateInfo installs the injected DB executor and transaction into
 * ContextManager. It then builds the user context from request parameters, saving the datacenter
 * record first if it is missing, and dispatches by reflection to a controller method. Every
 * failure is turned into an error written into the same ResponseResult, and ContextManager is
 * always cleared afterwards.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.lightapp.context.ContextManager;
import com.kingdee.abi.lightapp.context.LappContext;
import com.kingdee.abi.lightapp.context.TXManageHelper;
import com.kingdee.abi.lightapp.controller.AbstractController;
import com.kingdee.abi.lightapp.controller.ControllerFactory;
import com.kingdee.abi.lightapp.exception.LappIllegalArgumentException;
import com.kingdee.abi.lightapp.exception.PersistentModelParseException;
import com.kingdee.abi.lightapp.exception.TimeExpireException;
import com.kingdee.abi.lightapp.model.analysis.ProductType;
import com.kingdee.abi.lightapp.model.datacenter.DatacenterDO;
import com.kingdee.abi.lightapp.model.user.UserType;
import com.kingdee.abi.lightapp.response.ResponseErrorWrap;
import com.kingdee.abi.lightapp.response.ResponseResult;
import com.kingdee.abi.lightapp.response.ResponseUtil;
import com.kingdee.abi.lightapp.service.impl.DatacenterServiceImpl;
import com.kingdee.abi.lightapp.thirdapp.AbstractUserContext;
import com.kingdee.abi.lightapp.thirdapp.UserContextFactory;
import com.kingdee.abi.lightapp.user.UserUtil;
import com.kingdee.abi.lightapp.util.MethodUtil;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.target.lapp.LappSyncDomain;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.mservice.abi.publish.lapp.domain.LappContextDomain;
import kd.bos.mservice.abi.publish.lapp.model.DatacenterModel;
import kd.bos.mservice.abi.publish.lapp.util.LappContextUtils;

public class LappPrivateService implements IUserContextable, IDBAccessable {

    /**
     * These three fields arrive through the interface setters below and must be set before
     * doLappPrivateInfo, which copies dbExecutor and tx into ContextManager.
     */
    private IDBExecutor dbExecutor;
    private ITransactionManagement tx;
    private UserContext userContext;

    /**
     * The order matters. Executor and transaction go into ContextManager before initUserContext,
     * because it may run transactional work. The user context is also bound before any controller
     * runs.
     */
    public byte[] doLappPrivateInfo(Map<String, String[]> reqParameterMap) {
        ResponseResult responseResult = new ResponseResult();
        try {
            ContextManager.setCurrentDBExecutor(dbExecutor);
            ContextManager.setCurrentTransactionManagement(tx);
            initUserContext(reqParameterMap);
            loadResponseResult(reqParameterMap, responseResult);
        } catch (RuntimeException e) {
            ResponseUtil.writeResponse(responseResult, 
                new ResponseErrorWrap(e));
        } finally {
            // Runs on success and failure alike, so nothing set for this request stays in
            // ContextManager.
            ContextManager.remove();
        }
        // String.getBytes() with no argument encodes with the platform default charset.
        return responseResult.getResult().getBytes();
    }

    /**
     * serviceType is Base64 text that decodes to a path. For example, "/tools/methodName" splits
     * to ["", "tools", "methodName"], so index 1 picks the controller and index 2 the method. A
     * decoded path with fewer segments throws ArrayIndexOutOfBoundsException, which
     * doLappPrivateInfo turns into an error response.
     */
    private void loadResponseResult(Map<String, String[]> reqParameterMap, ResponseResult responseResult) {

        String serviceType = getRequestParamValue(reqParameterMap, "serviceType");
        serviceType = StringUtils.decodeBase64ToString(serviceType);
        String[] splitPaths = serviceType.split("/");
        String pathPrefix = splitPaths[1];
        String methodName = splitPaths[2];

        AbstractController controller = ControllerFactory.getController(pathPrefix);
        // The target method is invoked with (Map, ResponseResult) in that order. A controller
        // method with another signature fails at invoke with IllegalArgumentException.
        Method method = MethodUtil.reflectGetMethod(controller.getClass(), methodName);
        try {
            method.invoke(controller, reqParameterMap, responseResult);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * The user id, type and datacenter come from the request, unless lappUserId is blank and
     * appType is given. In that case all three are resolved from the lapp context and sync domains
     * using the injected userContext, and the request's datacenterUUID is ignored.
     */
    private void initUserContext(Map<String, String[]> reqParameterMap) {

        final String lappUserId = getRequestParamValue(reqParameterMap, "lappUserId");
        final String lappUserType = getRequestParamValue(reqParameterMap,
            "lappUserType");
        String datacenterUUID = getRequestParamValue(reqParameterMap,
            "datacenterUUID");
        String appType = getRequestParamValue(reqParameterMap,
            "appType");

        try {
            UserType userType = null;
            // A blank lappUserType leaves userType null, and null is then passed to
            // UserContextFactory.
            if (StringUtils.isNotBlank(lappUserType)) {
                userType = UserType.fromPersistance(lappUserType);
            }

            String lappUserIdTemp = lappUserId;

            if (StringUtils.isBlank(lappUserIdTemp) && StringUtils.isNotBlank(appType)) {
                LappContextDomain lappContextDomain = new LappContextDomain(this.userContext, dbExecutor, tx, null);
                LappUserContext lappUserContext = lappContextDomain.getLappContext(appType, null);
                LappSyncDomain lappSyncDomain = new LappSyncDomain(this.userContext, tx, dbExecutor);
                lappUserIdTemp = lappUserContext.getLappUserId();
                userType = UserType.fromPersistance(lappUserContext.getLappUserType());
                datacenterUUID = lappSyncDomain.getSyncedDatacenterUUID();
            }

            // Makes sure a datacenter row exists before the user context is built against that
            // UUID.
            initDatacenterUUID(datacenterUUID);
            LogUtil.info(
                "login context, lappUserId: " + lappUserIdTemp + ", userType: " + userType + ", datacenterUUID: "
                    + datacenterUUID);

            AbstractUserContext userContext = UserContextFactory.getInstanceByUserType(userType);
            userContext.from(userType, lappUserIdTemp, datacenterUUID);

            UserUtil.binding(userContext);
            LappContext context = new LappContext();
            context.setUserContext(userContext);
            // The LappContext stored here is what controllers see during loadResponseResult, until
            // doLappPrivateInfo removes it.
            ContextManager.set(context);
        } catch (PersistentModelParseException e) {
            throw new RuntimeException(e);
        } catch (TimeExpireException e) {
            throw new RuntimeException(e);
        } catch (AbstractException e) {
            throw new RuntimeException(e);
        } catch (LappIllegalArgumentException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * A blank UUID skips everything. The lookup runs outside the transaction, and only a missing
     * row opens one to build and save a DatacenterDO from LappContextUtils data.
     */
    private void initDatacenterUUID(String datacenterUUID) {
        if (StringUtils.isNotBlank(datacenterUUID)) {
            DatacenterServiceImpl datacenterService = new DatacenterServiceImpl();
            DatacenterDO datacenterDO = datacenterService.findByDatacenterUUID(datacenterUUID);
            if (datacenterDO == null) {
                try {
                    TXManageHelper.beginRequired();
                    DatacenterModel datacenterModel = LappContextUtils.getDatacenterModel(datacenterUUID);
                    datacenterDO = new DatacenterDO();
                    datacenterDO.setProductType(ProductType.fromPersistance(datacenterModel.getProductType()));
                    datacenterDO.setDatacenterUUID(datacenterUUID);
                    datacenterDO.setAccountName(datacenterModel.getAccountName());
                    datacenterService.saveDatacenter(datacenterDO);
                } catch (Exception e) {
                    TXManageHelper.markRollback();
                    throw new RuntimeException(e);
                } finally {
                    TXManageHelper.end();
                }
            }
        }
    }

    /**
     * Returns the first value of a possibly multi-valued parameter, or null when the name is
     * absent or its array is empty.
     */
    private String getRequestParamValue(Map<String, String[]> reqParameterMap, String reqName) {
        String [] reqValues = reqParameterMap.get(reqName);
        if (reqValues != null) {
            if (reqValues.length > 0) {
                return reqValues[0];
            }
        }
        return null;
    }

    /**
     * Kept only for building LappContextDomain and LappSyncDomain in the appType branch of
     * initUserContext.
     */
    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    public void setDBExecutor(IDBExecutor executor) {
        this.dbExecutor = executor;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

}
