// Stand-in for the engine's meta of a data source; the generator stand-in needs none of its content.
package com.kingdee.abi.core.model.meta;

public class Meta {
}
