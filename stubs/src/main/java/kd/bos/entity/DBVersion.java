// Stand-in for the platform's data version: the system property abi.db.version, or none.
package kd.bos.entity;

public class DBVersion {
	public static String getVer() {
		return System.getProperty("abi.db.version");
	}
}
