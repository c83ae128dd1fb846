// Stand-in for the engine's interface of a target's details of a publish (its place and path name).
package com.kingdee.abi.util;

public interface IPublishDetailProvider {
}
