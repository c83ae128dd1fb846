// Stand-in for the engine's collector of the property file of a subject publication's data file: keeps the file for the import.
package com.kingdee.abi.manage.imexport.collector.subject.publish;

import com.kingdee.abi.manage.imexport.collector.ICollectable;

public class PublishQsPropertyCollector implements ICollectable {
}
