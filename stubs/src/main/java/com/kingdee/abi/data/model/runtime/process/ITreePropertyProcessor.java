// Stand-in for the engine's runtime processor of tree (parent-child) properties; the engine calls none of its members
// here.
package com.kingdee.abi.data.model.runtime.process;

public interface ITreePropertyProcessor {
}
