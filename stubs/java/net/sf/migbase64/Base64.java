// Stand-in for MiGBase64 under its old package: hands on to com.brsanthu:migbase64 (com.migcomponents.migbase64).
package net.sf.migbase64;

public class Base64 {
	public static String encodeToString(byte[] bytes, boolean lineSep) {
		return com.migcomponents.migbase64.Base64.encodeToString(bytes, lineSep);
	}

	public static byte[] decode(String s) {
		return com.migcomponents.migbase64.Base64.decode(s);
	}
}
