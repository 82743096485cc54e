package com.tibco.crypto.util;

import java.io.IOException;
import java.util.jar.Manifest;

import org.slf4j.LoggerFactory;

public class cryptoVersion {
	public static void main(String[] args) throws IOException {
		System.out.println(new StringBuilder("TIBCrypt ").append(getVersion()).toString());
	}

	public static String getVersion() {
		try {
			Manifest m = ManifestLoader.readManifest(cryptoVersion.class);
			if (m == null)
				return "3.0.0";
			return m.getMainAttributes().getValue(ManifestLoader.BUNDLE_VERSION);
		} catch (Exception e) {
			try {
				Class<?> lf = Class.forName("org.slf4j.LoggerFactory").asSubclass(LoggerFactory.class);
				Object log = lf.getMethod("getLogger", new Class[] { String.class }).invoke(null, new Object[] { cryptoVersion.class.getName() });

				log.getClass().getMethod("debug", new Class[] { String.class, Throwable.class }).invoke(log, new Object[] { "Can't load manifest", e });
			} catch (Exception e2) {
				e.printStackTrace();
				e2.printStackTrace();
			}
		}
		return "3.0.0";
	}
}
