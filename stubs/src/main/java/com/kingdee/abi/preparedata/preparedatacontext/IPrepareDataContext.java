// Stand-in for the engine's context of a data preparation.
package com.kingdee.abi.preparedata.preparedatacontext;

public interface IPrepareDataContext {
}
