// Stand-in for the platform's attachment service: the watermark of a form is the setting abi.watermark.<form id> (its
// text); a form without the setting shows none.
package kd.bos.servicehelper.dispatch;

import java.util.LinkedHashMap;
import java.util.Map;

public class IAttachmentService {
	public static Map<String, Object> getAttachmentWaterMark(String formId) {
		String text = System.getProperty("abi.watermark." + formId);
		Map<String, Object> waterMark = new LinkedHashMap<>();
		waterMark.put("formId", formId);
		waterMark.put("enable", text != null);
		waterMark.put("text", text);
		return waterMark;
	}
}
