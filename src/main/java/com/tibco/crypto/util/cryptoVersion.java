/*
 * Reports the library version from the Bundle-Version attribute of its own JAR manifest and falls
 * back to a fixed default string when there is no manifest or reading it fails.
 */
package com.tibco.crypto.util;

import java.io.IOException;
import java.util.jar.Manifest;

import org.slf4j.LoggerFactory;

public class cryptoVersion {
	public static void main(String[] args) throws IOException {
		System.out.println("TIBCrypt " + getVersion());
	}

	public static String getVersion() {
		try {
			Manifest m = ManifestLoader.readManifest(cryptoVersion.class);
			if (m == null)
				return "3.0.0";
			// Gives null, not the default, when the manifest exists but has no Bundle-Version
			// attribute.
			return m.getMainAttributes().getValue(ManifestLoader.BUNDLE_VERSION);
		} catch (Exception e) {
			try {
				// slf4j is reached through reflection, so any failure here is caught and both
				// stack traces are printed in place of a debug log entry.
				Class<?> lf = Class.forName("org.slf4j.LoggerFactory").asSubclass(LoggerFactory.class);
				Object log = lf.getMethod("getLogger", String.class).invoke(null, cryptoVersion.class.getName());

				log.getClass().getMethod("debug", String.class, Throwable.class).invoke(log, "Can't load manifest", e);
			} catch (Exception e2) {
				e.printStackTrace();
				e2.printStackTrace();
			}
		}
		return "3.0.0";
	}
}
