// Stand-in for the engine's progress of a data preparation.
package com.kingdee.abi.preparedata.cache;

public class ProgressModel {
}
