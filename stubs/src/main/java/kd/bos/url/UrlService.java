// Stand-in for the platform's URL service: the domain context URL is the setting abi.domainContextUrl, and an image's
// full URL is its stored path under that URL.
package kd.bos.url;

public class UrlService {
	public static String getDomainContextUrl() {
		return System.getProperty("abi.domainContextUrl", "http://localhost:8080/ierp/");
	}

	public static String getImageFullUrl(String path) {
		return getDomainContextUrl() + (path.startsWith("/") ? path.substring(1) : path);
	}
}
