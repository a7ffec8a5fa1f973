package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in settings: the values that the stand-ins of outside SDKs (a device's location fix, the identity a
 * sign-in completes with) take from the run. Read once from standin.properties on the class path (the build
 * copies stubs/standin.properties there), as UTF-8; a missing key reads as "".
 */
public class StandinSettings {

	private static Properties settings;

	public static synchronized String get(String key) {
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = StandinSettings.class.getClassLoader().getResourceAsStream("standin.properties");
				if (in != null) {
					settings.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				}
			} catch (Exception e) {
				System.err.println("standin.properties: " + e);
			}
		}
		return settings.getProperty(key, "").trim();
	}
}
