// Stand-in for the engine's service account of the mission cloud push channel.
package com.kingdee.abi.publish.target.lapp.push.missioncloud;

public class MissonCloudServiceAccount {
}
