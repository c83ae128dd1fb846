package kd.bos.mservice.abi.preparedata;

import java.util.Map;

/**
 * 获取预取数据的接口
 * 
 * 
 */
public interface IPrepareDataService {
	
	/**
	 * 主题提取数据
	 * @param paraMap
	 * @return
	 */
	public byte[] subjectStartExtractData(Map<String, String> paraMap);
	
	/**
	 * 报表提取数据
	 * @param paraMap
	 * @return
	 */
	public byte[] billStartExtractData(Map<String, String> paraMap);

	/**
	 * 已发布的报表提取数据
	 *
	 * @param paraMap
	 * @return
	 */
	public byte[] publishedStartExtractData(Map<String, String> paraMap);

	/**
	 * 已发布的仪表盘/数据集引用关系提取数据
	 *
	 * @param paraMap
	 * @return
	 */
	public byte[] publishedDsdRefAnalysisStartExtractData(Map<String, String> paraMap);

	
	/**
	 * 定时推送配置页面提取数据
	 * @param paraMap
	 * @return
	 */

	public byte[] editTimedPushStartExtractData(Map<String, String> paraMap);
	
	/**
	 * 获取服务器时间戳
	 * @param paraMap
	 * @return
	 */


	public byte[] getServerTimeStamp(Map<String, String> paraMap);

	
	/**
	 * 主题提取数据
	 * @param paraMap
	 * @return
	 */

	public byte[] loadSubjectDataInfo(Map<String, String> paraMap);
	
	
	/**
	 * 已发布的仪表盘
	 *
	 * @param paraMap
	 * @return
	 */
	public byte [] loadPublishedDataInfo(Map<String, String> paraMap);


	/**
	 * Loads the reference-analysis data for published dashboards and datasets. The result is
	 * returned as response bytes, like the other methods.
	 */
	public byte [] loadPublishedDsdRefAnalysisDataInfo(Map<String, String> paraMap);

	
	/**
	 * 定时推送配置页面加载数据
	 * @param paraMap
	 * @return
	 */
	
	public byte [] loadEditTimedPushDataInfo(Map<String, String> paraMap);

	
	/**
	 * Tries to add a resource lock using the values in paraMap.
	 */
	public byte [] tryAddResourceLock(Map<String, String> paraMap);
	
	/**
	 * 数据集管理-AI小组件提取数据
	 * @param paraMap
	 * @return
	 */
	public byte[] workbenchWidgetStartExtractData(Map<String, String> paraMap);
	
	/**
	 * 指标卡片提取数据
	 * @param paraMap
	 * @return
	 */
	public byte[] metricStartExtractData(Map<String, String> paraMap);
	/**
	 * Extracts data for the embedded assistant.
	 */
	public byte[] embeddedAssistantExtractData(Map<String, String> paraMap);
	/**
	 * Returns the system preference parameters as response bytes.
	 */
	public byte [] getSystemPreferencesParams(Map<String, String> paraMap);

}
