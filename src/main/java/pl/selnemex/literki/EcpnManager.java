package pl.selnemex.literki;

/**
 * Holds the GCM registration token.
 */
public class EcpnManager {
	/**
	 * Null before registration, empty after unregistering.
	 */
	private static String devToken;
	
	public static String getDevToken() {
		return devToken;
	}
	
	public static void setDevToken(String token) {
		devToken = token;
	}
}
