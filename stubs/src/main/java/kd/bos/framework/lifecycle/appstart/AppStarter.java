// Stand-in for the platform's application start hook: the host calls start() once when the application starts.
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {
	void start();
}
