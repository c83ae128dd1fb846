// Stand-in for the platform's URL service: the domain context URL is the setting abi.domainContextUrl.
package kd.bos.url;

public class UrlService {
	public static String getDomainContextUrl() {
		return System.getProperty("abi.domainContextUrl", "http://localhost:8080/ierp/");
	}
}
