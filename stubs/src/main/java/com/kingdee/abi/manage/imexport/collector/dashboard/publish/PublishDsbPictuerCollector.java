// Stand-in for the engine's collector of a dashboard picture: keeps the file for the import.
package com.kingdee.abi.manage.imexport.collector.dashboard.publish;

import com.kingdee.abi.manage.imexport.collector.ICollectable;

public class PublishDsbPictuerCollector implements ICollectable {
}
