// Stand-in for the engine's integration part of a package: each node is written as XML and may add files.
package com.kingdee.abi.imexport.model;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

import com.kingdee.abi.common.xml.IXmlElement;

public class Integration {
	public abstract static class AbstractIntegratedSubNode {
		public abstract IXmlElement toXml();

		public abstract void exportFile(ZipOutputStream zos) throws IOException;
	}
}
