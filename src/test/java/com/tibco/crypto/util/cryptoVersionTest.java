/*
 * Checks that the version program prints the Bundle-Version from the manifest of the jar its class
 * came from. The test packs the compiled classes of that package into a temporary jar with a
 * chosen version, loads the class through a separate loader and captures what its main method
 * prints.
 */
package com.tibco.crypto.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class cryptoVersionTest {

    @Test
    public void printsTheBundleVersionOfItsJar() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A version that appears nowhere else, so the printed text can only come from this
        // manifest.
        manifest.getMainAttributes().put(ManifestLoader.BUNDLE_VERSION, "9.8.7");
        File jar = File.createTempFile("crypto", ".jar");
        jar.deleteOnExit();
        // The code-source location of the test classpath is taken as a directory of class files,
        // whose package folder is copied.
        Path classes = new File(cryptoVersion.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            // listFiles returns only the entries directly in the folder, so classes in subpackages
            // are not copied.
            for (File f : classes.resolve("com/tibco/crypto/util").toFile().listFiles()) {
                out.putNextEntry(new JarEntry("com/tibco/crypto/util/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        // The SLF4J jar is added to the loader because the loaded classes need its logger classes.
        URL slf4j = org.slf4j.LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The platform loader as parent keeps the test classpath out, so the class and its
        // manifest come from the temporary jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(), slf4j}, ClassLoader.getPlatformClassLoader())) {
            System.setOut(new PrintStream(printed, true));
            loader.loadClass(cryptoVersion.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            // System.out is restored in finally, so a failing main does not leave output
            // redirected for later tests.
            System.setOut(stdout);
        }
        // The line is the fixed name followed by the version, with surrounding whitespace trimmed.
        assertEquals("TIBCrypt 9.8.7", printed.toString().trim());
    }
}
