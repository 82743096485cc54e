/*
 * Loads a properties file from the root of the classpath once, during construction, and answers
 * lookups from it. A missing file or a read error is printed to standard output rather than
 * thrown, which leaves the table empty, so every lookup then returns null.
 */
package com.renvetro.cept.cps.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * reads resource and loads all properties from the given property file
 *
 */
public class PropertyLoader {
	private Properties prop = new Properties();

	public PropertyLoader(String propertyFile) {
		try (InputStream in = getClass().getResourceAsStream("/" + propertyFile)) {
			if (in == null) {
				throw new FileNotFoundException(propertyFile);
			}
			prop.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}

	public String getProperty(String key) {
		return prop.getProperty(key);
	}

	public String getProperty(String key, String environment) {
		// Appends an underscore and the environment to the key, e.g. getProperty("db.url", "PROD")
		// reads db.url_PROD.
		return prop.getProperty(key + "_" + environment);
	}

}
