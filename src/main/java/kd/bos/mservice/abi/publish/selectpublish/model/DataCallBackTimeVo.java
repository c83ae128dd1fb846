/*
 * Holds one returned data object and its callback time, set and read through plain accessors with
 * no checks.
 */
package kd.bos.mservice.abi.publish.selectpublish.model;

/**
 * 数据获取vo
 */
public class DataCallBackTimeVo {

	private Object data;// 返回数据

	private Long callBackTime;// 回调时间

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Long getCallBackTime() {
		return callBackTime;
	}

	public void setCallBackTime(Long callBackTime) {
		this.callBackTime = callBackTime;
	}

}
