// Stand-in for the engine's visitor of one entity's data.
package com.kingdee.abi.datasource.spec;

public abstract class AbstractSingleDataSourceVisitor {
}
