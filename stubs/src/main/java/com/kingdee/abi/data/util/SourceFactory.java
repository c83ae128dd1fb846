// Stand-in for the engine's source factory: business-metadata source classes are registered by type with the model
// decoder; a source is made from its JSON, or (empty, to be filled by fromXml) from its XML element's type.
package com.kingdee.abi.data.util;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.ModelDecoder;

public class SourceFactory {
	public static void registBizMetaSource(String bizMetaType, Class<?> sourceClass) {
		ModelDecoder.registerSourceType(bizMetaType, sourceClass);
	}

	public static AbstractSource instancefromJson(String json) {
		return ModelDecoder.decode(json, AbstractSource.class);
	}

	public static AbstractSource instanceFromXml(IXmlElement node) throws ReflectiveOperationException {
		return (AbstractSource) ModelDecoder.getSourceClass(node.getAttribute("type")).getDeclaredConstructor().newInstance();
	}
}
