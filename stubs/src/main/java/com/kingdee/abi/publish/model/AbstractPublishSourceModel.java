// Stand-in for the engine's model of a published source, handed to publish targets.
package com.kingdee.abi.publish.model;

public abstract class AbstractPublishSourceModel {
}
