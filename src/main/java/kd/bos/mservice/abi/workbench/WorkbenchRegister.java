/*
 * Wires workbench implementation classes into framework factories, keyed by enum values. It covers
 * group domains for three ref path types, ref handlers for Qing and dashboard, publish data-source
 * generators for bill and subject sources, pin-tab domains for four paths, and one design
 * data-source provider. Registration happens only when regist is called; nothing in this class
 * calls it.
 */
package kd.bos.mservice.abi.workbench;

import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;
import com.kingdee.abi.workbench.domain.WorkbenchGroupDomainFactory;
import com.kingdee.abi.workbench.domain.WorkbenchPinTabDomainFactory;
import com.kingdee.abi.workbench.model.RefHandlerType;
import com.kingdee.abi.workbench.model.RefPathType;
import com.kingdee.abi.workbench.reference.RefHandlerFactory;
import com.kingdee.abi.workbench.reference.datasource.BillDataSourceGenerator;
import com.kingdee.abi.workbench.reference.datasource.PublishDataSourceFactory;
import com.kingdee.abi.workbench.reference.datasource.SubjectPublishDataSourceGenerator;
import com.kingdee.abi.workbench.reference.refhandler.DsbRefHandler;
import com.kingdee.abi.workbench.reference.refhandler.QingRefHandler;

import kd.bos.mservice.abi.workbench.domain.AnalysisCenterDomain;
import kd.bos.mservice.abi.workbench.domain.AppMenuDomain;
import kd.bos.mservice.abi.workbench.domain.CardLibraryDomain;
import kd.bos.mservice.abi.workbench.domain.QingPinTabDomain;
import kd.bos.mservice.abi.workbench.domain.WorkbenchDesignDomain;
import kd.bos.mservice.abi.workbench.domain.WorkbenchPinTabDomain;

public class WorkbenchRegister {


    /**
     * 注册
     */
    public static void regist() {

        // Each of the three ref path types gets its own group domain class. The qingCenter path
        // uses AnalysisCenterDomain, which builds its tree from published analysis-center groups.
        WorkbenchGroupDomainFactory.register(RefPathType.qingCenter,
                AnalysisCenterDomain.class);
        WorkbenchGroupDomainFactory.register(RefPathType.cardLibrary,
                CardLibraryDomain.class);

        WorkbenchGroupDomainFactory.register(RefPathType.appMenu,
                AppMenuDomain.class);


        //注册几个RefHandler
        RefHandlerFactory.register(RefHandlerType.qing, QingRefHandler.class);
        // Registered by class, like every other call here; the factory receives a type, not an
        // instance.
        RefHandlerFactory.register(RefHandlerType.dashboard,
                DsbRefHandler.class);

        //注册发布数据源
        PublishDataSourceFactory.register(PublishSourceEnum.bill,
                BillDataSourceGenerator.class);
        PublishDataSourceFactory.register(PublishSourceEnum.subject,
                SubjectPublishDataSourceGenerator.class);
        //注册固定标签页
        WorkbenchPinTabDomainFactory.register(RefPathType.appMenu,QingPinTabDomain.class);
        // The app menu, card library and qingCenter paths share one pin-tab class, while only the
        // workbench path uses its own.
        WorkbenchPinTabDomainFactory.register(RefPathType.cardLibrary,QingPinTabDomain.class);
        WorkbenchPinTabDomainFactory.register(RefPathType.qingCenter,QingPinTabDomain.class);
        WorkbenchPinTabDomainFactory.register(RefPathType.workbench, WorkbenchPinTabDomain.class);

        // Unlike the other calls, this registration takes no key, only the class.
        WorkbenchDataSourceProvider.register(WorkbenchDesignDomain.class);
    }
}
