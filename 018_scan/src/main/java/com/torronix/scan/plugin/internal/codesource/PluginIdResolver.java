/*
 * Maps a plugin implementation class to the id declared for it in
 * META-INF/gradle-plugins/<id>.properties descriptors, where the file name is the id and
 * implementation-class names the class. It first reads the descriptors under the class's own code
 * source path, which can be a directory or a jar. If none of them names the class, it scans every
 * descriptor folder visible to the class's loader. Descriptor maps are cached per root path and
 * answers per class, so each root is read at most once and a class with no id is remembered as
 * null.
 */
package com.torronix.scan.plugin.internal.codesource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class PluginIdResolver {

    /**
     * Maps a root path to a map from implementation class name to plugin id; roots that are
     * missing, unreadable or empty are stored as empty maps.
     */
    private final Map<String, Map<String, String>> pluginIdsByRoot = new HashMap<>();
    private final Map<Class<?>, String> pluginIdsByClass = new IdentityHashMap<>();

    final String getPluginId(CodeSourceInfo codeSourceInfo) {
        // A class with no known path yields null and is not cached.
        if (codeSourceInfo.sourcePath == null) {
            return null;
        }
        // containsKey is used rather than a null check on get, so a null id is cached too and the
        // search is not repeated.
        if (!pluginIdsByClass.containsKey(codeSourceInfo.pluginClass)) {
            pluginIdsByClass.put(codeSourceInfo.pluginClass, findPluginId(codeSourceInfo));
        }

        return pluginIdsByClass.get(codeSourceInfo.pluginClass);
    }

    private String findPluginId(CodeSourceInfo codeSourceInfo) {
        String pluginClassName = codeSourceInfo.pluginClass.getName();
        // Fast path: descriptors packaged in the same root as the class itself.
        String pluginId = getPluginMapForRoot(codeSourceInfo.sourcePath).get(pluginClassName);
        if (pluginId != null) {
            return pluginId;
        }

        Enumeration<URL> resources;
        try {
            // Lists the descriptor folder in each classpath root of the class's loader; an I/O
            // error here ends the search with null.
            resources = codeSourceInfo.pluginClass.getClassLoader().getResources("META-INF/gradle-plugins/");
        } catch (IOException ex) {
            return null;
        }

        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            String resourceProtocol = resource.getProtocol();
            Map<String, String> map;
            if (resourceProtocol.equals("file")) {
                // A file URL points at root/META-INF/gradle-plugins, so two getParentFile calls
                // climb back to the root, e.g. /out/classes/META-INF/gradle-plugins/ gives
                // /out/classes.
                map = getPluginMapForRoot(new File(resource.getFile()).getParentFile().getParentFile().getAbsolutePath());
            } else if (resourceProtocol.equals("jar")) {
                try {
                    // For a jar: URL the outer jar file is the root; jars that are not local
                    // files, or that cannot be opened, are skipped.
                    URL jarFileUrl = ((JarURLConnection) resource.openConnection()).getJarFileURL();
                    if (!jarFileUrl.getProtocol().equals("file")) {
                        continue;
                    }
                    map = getPluginMapForRoot(jarFileUrl.getPath());
                } catch (IOException ignored) {
                    continue;
                }
            } else {
                continue;
            }
            pluginId = map.get(pluginClassName);
            if (pluginId != null) {
                return pluginId;
            }
        }

        return null;
    }

    private Map<String, String> getPluginMapForRoot(String root) {
        Map<String, String> rootMap = pluginIdsByRoot.get(root);
        if (rootMap == null) {
            rootMap = readPluginMapForRoot(root);
            pluginIdsByRoot.put(root, rootMap);
        }
        return rootMap;
    }

    /**
     * A directory is read as an unpacked root and any other existing file as a jar; a missing root
     * or an I/O error gives an empty map.
     */
    private static Map<String, String> readPluginMapForRoot(String root) {
        File rootFile = new File(root);
        try {
            if (rootFile.isDirectory()) {
                return readDirectoryPlugins(rootFile);
            }
            if (rootFile.exists()) {
                return readJarPlugins(rootFile);
            }
        } catch (IOException ignored) {
            // When we get an exception trying to scan the root, we just treat it as there being not found plugins.
        }
        return Collections.emptyMap();
    }

    private static Map<String, String> readDirectoryPlugins(File rootFile) throws IOException {
        File pluginsDir = new File(rootFile, "META-INF/gradle-plugins");
        if (!pluginsDir.isDirectory()) {
            return Collections.emptyMap();
        }

        File[] files = pluginsDir.listFiles();
        if (files == null || files.length == 0) {
            return Collections.emptyMap();
        }

        Map<String, String> pluginIdMap = new HashMap<>(1);
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && fileName.endsWith(".properties")) {
                // The id is the file name without .properties, e.g. com.example.hello.properties
                // gives com.example.hello. A descriptor lacking implementation-class is stored
                // under a null key and so never matches a class name.
                String pluginId = fileName.substring(0, fileName.length() - ".properties".length());
                InputStream inputStream = new FileInputStream(file);
                try {
                    pluginIdMap.put(readImplementationClass(inputStream), pluginId);
                } finally {
                    inputStream.close();
                }
            }
        }
        return pluginIdMap;
    }

    private static Map<String, String> readJarPlugins(File rootFile) throws IOException {
        Map<String, String> pluginIdMap = new HashMap<>(1);
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(rootFile));
        try {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String zipEntryName = zipEntry.getName();
                // A leading slash is dropped so entries written as /META-INF/... still match.
                if (zipEntryName.startsWith("/")) {
                    zipEntryName = zipEntryName.substring(1);
                }
                if (zipEntryName.startsWith("META-INF/gradle-plugins/")) {
                    String fileName = zipEntryName.substring("META-INF/gradle-plugins/".length());
                    // Only descriptors directly inside the folder count; entries in nested
                    // subfolders are ignored.
                    if (fileName.endsWith(".properties") && !fileName.contains("/")) {
                        String pluginId = fileName.substring(0, fileName.length() - ".properties".length());
                        // Reading from a ZipInputStream stops at the end of the current entry, so
                        // after Properties.load the loop can move on with getNextEntry.
                        pluginIdMap.put(readImplementationClass(zipInputStream), pluginId);
                    }
                }
                zipEntry = zipInputStream.getNextEntry();
            }
        } finally {
            zipInputStream.close();
        }
        return pluginIdMap;
    }

    /**
     * Returns null when the descriptor has no implementation-class key.
     */
    private static String readImplementationClass(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.load(inputStream);
        return properties.getProperty("implementation-class");
    }

}
