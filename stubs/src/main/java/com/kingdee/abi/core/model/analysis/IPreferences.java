// Stand-in for the engine's preferences of an analysis page.
package com.kingdee.abi.core.model.analysis;

public interface IPreferences {
}
