// Stand-in for the AI app's chat service: a chat the user sends into a session joins that session's messages, which
// the prompt service stand-in reads with each later prompt.
package kd.bos.servicehelper.dispatch;

public class GaiService {
	public static void sendUserChat(String sessionId, long skillId, String input) {
		GaiPromptService.messages(sessionId).add(input);
	}
}
