/*
 * Finds the plugin id whose META-INF/gradle-plugins/<id>.properties descriptor names a given class
 * as implementation-class. findImplementationClass first checks the plugin's own code path. It
 * then checks each META-INF/gradle-plugins/ resource visible to the plugin's class loader, mapping
 * it back to a directory or a local jar path. The class-to-id map for each path is read from a
 * directory listing or from a jar's entries and cached in cacheByPath, so later lookups for that
 * path skip the file system.
 */
package com.torronix.scan.plugin.internal.plugins.lookup;

import com.torronix.scan.plugin.internal.ErrorMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.OpenOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;
import org.gradle.internal.classpath.declarations.NioFileInterceptors;

public final class PluginImplementationLookup {
    /**
     * Keyed by code source path; each value maps implementation class to plugin id. An empty map
     * from a missing, unreadable or descriptor-free path is cached as well.
     */
    private final ConcurrentMap<String, Map<String, String>> cacheByPath = new ConcurrentHashMap<>();

    /**
     * 24 characters, the length of the descriptor directory prefix, used to cut the plugin id out
     * of a jar entry name.
     */
    public static final int PREFIX_LENGTH = "META-INF/gradle-plugins/".length();

    public static final int SUFFIX_LENGTH = ".properties".length();

    public String findImplementationClass(PluginCodeSource codeSource) {
        // Without a code path the lookup returns null at once, without searching the class loader.
        if (codeSource.codePath == null) {
            return null;
        }

        String pluginClassName = codeSource.pluginClass.getName();

        Map<String, String> mappings = getOrLoadMappings(codeSource.codePath);
        String pluginId = mappings.get(pluginClassName);
        if (pluginId != null) {
            return pluginId;
        }

        Enumeration<URL> resources;
        try {
            // getResources returns every classpath root that has this directory, which can include
            // the plugin's own code path checked above.
            resources = codeSource.pluginClass.getClassLoader().getResources("META-INF/gradle-plugins/");
        } catch (IOException e) {
            return null;
        }

        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            String protocol = url.getProtocol();

            Map<String, String> otherMappings;
            if (protocol.equals("file")) {
                // URL points at META-INF/gradle-plugins, go up two levels to reach the code source root
                otherMappings = getOrLoadMappings(ErrorMessages.toFile(url.getFile()).getParentFile().getParentFile().getAbsolutePath());
            } else if (protocol.equals("jar")) {
                try {
                    // For a jar URL the connection yields the URL of the jar file itself; jars
                    // that are not on the local file system are skipped.
                    URL p = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    if (p.getProtocol().equals("file")) {
                        otherMappings = getOrLoadMappings(p.getPath());
                    } else {
                        continue;
                    }
                } catch (IOException ignored) {
                    // A resource that cannot be opened is skipped, so one bad entry does not stop
                    // the search.
                    continue;
                }
            } else {
                continue;
            }

            pluginId = otherMappings.get(pluginClassName);
            if (pluginId != null) {
                return pluginId;
            }
        }

        return null;
    }

    private Map<String, String> getOrLoadMappings(String codeSourcePath) {
        // The check and the load are not locked together, so concurrent first calls may each load
        // the same path; putIfAbsent keeps the first map stored, while each caller returns its own
        // loaded map.
        Map<String, String> mappings = cacheByPath.get(codeSourcePath);
        if (mappings == null) {
            mappings = loadMappings(codeSourcePath);
            cacheByPath.putIfAbsent(codeSourcePath, mappings);
        }
        return mappings;
    }

    private static Map<String, String> loadMappings(String codeSourcePath) {
        File codeSourceFile = ErrorMessages.toFile(codeSourcePath);
        try {
            // A directory is scanned as exploded classes and any other existing file is opened as
            // a zip; a missing path, or an IOException such as ZipException for a non-zip file,
            // gives an empty map.
            if (FileInterceptorsDeclaration.intercept_isDirectory(codeSourceFile, "com.torronix.scan.plugin.internal.c.ai.a.a.c")) {
                return loadFromDirectory(codeSourceFile);
            } else if (FileInterceptorsDeclaration.intercept_exists(codeSourceFile, "com.torronix.scan.plugin.internal.c.ai.a.a.c")) {
                return loadFromJar(codeSourceFile);
            }
        } catch (IOException ignored) {
        }
        return Collections.emptyMap();
    }

    private static Map<String, String> loadFromDirectory(File codeSourceFile) throws IOException {
        File gradlePluginsDir = new File(codeSourceFile, "META-INF/gradle-plugins");
        if (!FileInterceptorsDeclaration.intercept_isDirectory(gradlePluginsDir, "com.torronix.scan.plugin.internal.c.ai.a.a.c")) {
            return Collections.emptyMap();
        }
        File[] files = FileInterceptorsDeclaration.intercept_listFiles(gradlePluginsDir, "com.torronix.scan.plugin.internal.c.ai.a.a.c");
        if (files == null || files.length == 0) {
            return Collections.emptyMap();
        }

        Map<String, String> mappings = new HashMap<>(1);
        for (File file : files) {
            String fileName = file.getName();
            // Only regular files ending in .properties count; the plugin id is the file name minus
            // the 11-character suffix, so my.plugin.properties gives my.plugin.
            if (FileInterceptorsDeclaration.intercept_isFile(file, "com.torronix.scan.plugin.internal.c.ai.a.a.c") && fileName.endsWith(".properties")) {
                String pluginId = fileName.substring(0, fileName.length() - SUFFIX_LENGTH);
                try (InputStream inputStream = NioFileInterceptors.intercept_newInputStream(file.toPath(), new OpenOption[0], "com.torronix.scan.plugin.internal.c.ai.a.a.c")) {
                    String implementationClass = readImplementationClass(inputStream);
                    // Keyed by class, so when two descriptors name the same class, whichever
                    // listFiles returns later wins, and listFiles order is unspecified.
                    mappings.put(implementationClass, pluginId);
                }
            }
        }
        return mappings;
    }

    private static Map<String, String> loadFromJar(File codeSourceFile) throws IOException {
        // The last descriptor read is held back so that a single descriptor yields a singleton map
        String lastPluginId = null;
        String lastMappedClassName = null;
        Map<String, String> mappingsByClassName = null;

        try (ZipFile jar = new ZipFile(codeSourceFile)) {
            Enumeration<? extends ZipEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                // Only descriptors directly inside the directory count, meaning no further slash
                // after the 24-character prefix: META-INF/gradle-plugins/my.plugin.properties
                // qualifies, META-INF/gradle-plugins/sub/x.properties does not.
                if (name.startsWith("META-INF/gradle-plugins/") && name.endsWith(".properties") && (name.indexOf("/", PREFIX_LENGTH) == -1)) {
                    // Before a new descriptor is read, the one held back is moved into the map,
                    // which is created only once a second descriptor appears.
                    if (lastPluginId != null) {
                        if (mappingsByClassName == null) {
                            mappingsByClassName = new HashMap<>(2);
                        }
                        mappingsByClassName.put(lastMappedClassName, lastPluginId);
                    }
                    lastPluginId = name.substring(PREFIX_LENGTH, name.length() - SUFFIX_LENGTH);
                    try (InputStream inputStream = jar.getInputStream(entry)) {
                        lastMappedClassName = readImplementationClass(inputStream);
                    }
                }
            }
        }
        // Zero descriptors give an empty map and exactly one gives the singleton still held;
        // otherwise the last held descriptor is added before returning.
        if (mappingsByClassName == null) {
            if (lastPluginId == null) {
                return Collections.emptyMap();
            } else {
                return Collections.singletonMap(lastMappedClassName, lastPluginId);
            }
        }
        mappingsByClassName.put(lastMappedClassName, lastPluginId);
        return mappingsByClassName;
    }

    private static String readImplementationClass(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.load(inputStream);
        // Properties.getProperty returns null when the descriptor has no implementation-class
        // entry, and callers store that value as the map key unchanged.
        return properties.getProperty("implementation-class");
    }

}
