// Stand-in for the engine's collector of a subject publication's box model: keeps the file for the import.
package com.kingdee.abi.manage.imexport.collector.subject.publish;

import com.kingdee.abi.manage.imexport.collector.ICollectable;

public class PublishBoxCollector implements ICollectable {
}
