// Stand-in for the platform's push message: its range, the target (a page id) and the content.
package kd.bos.dataentity.message;

public class PushMessage {
	private final PushMessageRange range;

	private final String target;

	private final String content;

	public PushMessage(PushMessageRange range, String target, String content) {
		this.range = range;
		this.target = target;
		this.content = content;
	}

	@Override
	public String toString() {
		return range + " " + target + ": " + content;
	}
}
