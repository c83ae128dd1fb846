// Stand-in for the engine's data-preparation handler.
package com.kingdee.abi.preparedata.handler;

public abstract class AbstractPrepareDataHandler {
}
