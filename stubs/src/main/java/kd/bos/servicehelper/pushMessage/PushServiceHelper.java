// Stand-in for the platform's push service: reports each message it would push to the client on standard output.
package kd.bos.servicehelper.pushMessage;

import kd.bos.dataentity.message.PushMessage;

public class PushServiceHelper {
	public static void push(PushMessage message) {
		System.out.println("push " + message);
	}
}
