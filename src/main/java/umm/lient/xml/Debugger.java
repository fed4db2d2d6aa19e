package umm.lient.xml;

/** Static debug output switch */
public class Debugger {
	/** Debugging on or off */
	private static boolean debugMode = false;
	/** Is debugging on or off? */
	public static boolean getDebugMode() { return debugMode; }
	/** Set debugging on or off */
	public static void setDebugMode(boolean value) { debugMode = value; }
	/** If debugging is on, prints the argument */
	public static void debug(Object obj) {
		// Returns early, so the argument's string is not printed when debugging is off.
		if (!debugMode) return;
		if(obj instanceof Exception) {
			Exception e = (Exception)obj;
			debug("ERROR: " + e.getMessage());
			e.printStackTrace();
		} else {
			System.err.println(obj);
		}
	}
}
