/*
 * Reads the JAR manifest of the archive a given class was loaded from. readManifest resolves the
 * code source location of the class, turns it into a jar: URL if needed, opens that archive
 * through a JarURLConnection and returns its manifest, closing the JarFile afterwards. Both steps
 * run inside AccessController.doPrivileged, so a checked exception from either action reaches the
 * caller wrapped in a PrivilegedActionException.
 */
package com.tibco.crypto.util;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class ManifestLoader {

	private static class ClassLocationAction implements PrivilegedExceptionAction<URL> {
		private final Class<?> clazz;

		ClassLocationAction(Class<?> clazz) {
			this.clazz = clazz;
		}

		public URL run() throws ClassNotFoundException {
			return this.clazz.getProtectionDomain().getCodeSource().getLocation();
		}
	}

	private static class JarFileAction implements PrivilegedExceptionAction<JarFile> {
		private final URL url;

		JarFileAction(URL jarURL) throws IOException {
			this.url = jarURL;
		}

		public JarFile run() throws Exception {
			try {
				JarURLConnection connection = (JarURLConnection) this.url.openConnection();

				// With caching off, getJarFile returns a JarFile that is not shared through the
				// URL cache, so closing it in readManifest affects no other user.
				connection.setUseCaches(false);

				return connection.getJarFile();
			} catch (IOException e) {
				// The URL is added to the message, so a location that is not a JAR (such as a
				// classes directory) can be identified from the error.
				throw new Exception(e + " for " + this.url, e);
			}
		}

	}

	static final Attributes.Name BUNDLE_VERSION = new Attributes.Name("Bundle-Version");

	static Manifest readManifest(Class<?> c) throws Exception {
		URL url = AccessController.doPrivileged(new ClassLocationAction(c));

		if (!url.getProtocol().equalsIgnoreCase("jar")) {
			// A plain location such as file:/lib/x.jar becomes jar:file:/lib/x.jar!/, the form
			// that a JarURLConnection needs to address the archive root.
			url = new URL("jar:" + url + "!/");
		}

		try (JarFile jar = AccessController.doPrivileged(new JarFileAction(url))) {
			return jar.getManifest();
		}
	}
}
