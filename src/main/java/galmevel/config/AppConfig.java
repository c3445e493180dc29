/*
 * Static flags, all false at start; because they are public and not final, any code can switch
 * them on at run time.
 */
package galmevel.config;

/**
 * Debug switches of the player and the SDK screens. All off; each turns on the logging of its part.
 */
public final class AppConfig {
	public static boolean debug = false;
	public static boolean debugLog = false;
	public static boolean verboseLog = false;
	public static boolean DEBUG = false;
	public static boolean debugVideo = false;
	public static boolean debugPlayer = false;
	public static boolean debugController = false;
}
