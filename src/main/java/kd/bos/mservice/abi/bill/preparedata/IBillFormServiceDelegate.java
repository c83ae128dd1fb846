/*
 * Forwards a named operation on a business object and table, with extra arguments, to an external
 * service.
 */
package kd.bos.mservice.abi.bill.preparedata;

/**
 * 
 *将操作代理给外部实现的BOS服务。
 */
public interface IBillFormServiceDelegate {
	
	public Object invokeBOSService(String operationType,String bizObjId,String tableId,Object... args);

}
