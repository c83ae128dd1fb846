// Stand-in for the platform's home-page card service: reports each card id it remaps on standard output.
package kd.bos.servicehelper.portal;

import java.util.Map;

public class MainPageCardServiceHelper {
	public static void updateQingCardId(Map<String, String> oldAndNewPublishIdMap) {
		for (Map.Entry<String, String> entry : oldAndNewPublishIdMap.entrySet()) {
			System.out.println("home page card " + entry.getKey() + " -> " + entry.getValue());
		}
	}
}
