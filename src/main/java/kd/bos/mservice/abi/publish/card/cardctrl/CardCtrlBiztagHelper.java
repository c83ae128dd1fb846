package kd.bos.mservice.abi.publish.card.cardctrl;

public class CardCtrlBiztagHelper
{
	private static final String START_TAG = "cardctrl";
	/**
	 * 获取报表管理控件设计时的biztag，用于其引用控件的引用管理
	 * 
	 * @param publishId 当前发布的Id
	 * @param formId 控件所属FormId
	 * @param ctrlId 报表管理控件Id
	 * @return 设计期控件biztag
	 */
	public static String getDesignTimeBiztag(String publishId, String formId, String ctrlId)
	{
		// For example, publishId "p1", formId "f1" and ctrlId "c1" give "p1_cardctrl_f1_c1". Parts
		// that contain '_' make the result hard to split back.
		StringBuilder sb = new StringBuilder();
		sb.append(publishId);
		sb.append('_');
		sb.append(START_TAG);
		sb.append('_');
		sb.append(formId);
		sb.append('_');
		sb.append(ctrlId);
		return sb.toString();
	}
}
