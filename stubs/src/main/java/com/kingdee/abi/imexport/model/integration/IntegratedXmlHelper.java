// Stand-in for the engine's registry of integration XML readers by integrated type; reads a package's
// Integration element into its meta.
package com.kingdee.abi.imexport.model.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.imexport.model.Integration;
import com.kingdee.abi.imexport.model.PackageMeta;

public class IntegratedXmlHelper {
	public interface IGetIntegrationFromXml {
		Integration.AbstractIntegratedSubNode fromXml(IXmlElement xml, String type, String version);
	}

	private static final Map<IntegratedType, IGetIntegrationFromXml> READERS = new ConcurrentHashMap<>();

	public static void regist(IntegratedType type, IGetIntegrationFromXml reader) {
		READERS.put(type, reader);
	}

	public static void fromXml(IXmlElement integration, String version, PackageMeta meta) {
		for (IXmlElement integrated : integration.searchChildren("Integrated")) {
			IntegratedType type = IntegratedType.valueOf(integrated.getAttribute("type"));
			meta.addIntegration(type, READERS.get(type).fromXml(integrated, type.name(), version));
		}
	}
}
