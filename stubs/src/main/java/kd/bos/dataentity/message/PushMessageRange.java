// Stand-in for the platform's ranges a push message goes to.
package kd.bos.dataentity.message;

public enum PushMessageRange {
	RootPage
}
