// Stand-in for the platform's text resources: a text is its default (Chinese) text.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project) {
		// The key and project are ignored here, where the platform looks the key up in that
		// project's resources for the user's language.
		return text;
	}
}
