/*
 * Holds fixed help, status and terms-of-service links for plugin and Maven extension messages, and
 * picks the slow-hostname help link for a given build tool.
 */
package com.torronix.scan.plugin.internal.meta;

import com.torronix.scan.common.buildtool.BuildToolType;

/**
 * Provides common URLs for the Scan plugins
 */
public final class Urls {

    /**
     * These are compile-time constants, so other classes inline the values, and changing one needs
     * those classes recompiled too.
     */
    public static final String termsOfServiceUrl = "https://torronix.com/terms-of-service";
    public static final String statusUrl = "https://status.torronix.com";
    public static final String pluginHelpUrl = "https://torronix.com/help/plugin";
    public static final String pluginTermsUrl = "https://torronix.com/help/plugin-terms-of-service";
    public static final String pluginLateApplyUrl = "https://torronix.com/help/plugin-late-apply";
    public static final String pluginSslUrl = "https://torronix.com/help/plugin-ssl";
    public static final String pluginEnterpriseConfigUrl = "https://torronix.com/help/plugin-enterprise-config";

    public static final String mavenExtensionSslUrl = "https://torronix.com/help/maven-extension-ssl";
    public static final String mavenExtensionTermsUrl = "https://torronix.com/help/maven-extension-terms-of-service";
    public static final String mavenExtensionEnterpriseConfigUrl = "https://torronix.com/help/maven-extension-enterprise-config";

    /**
     * These two stay private because callers reach them only through slowHostnameHelp.
     */
    private static final String mavenSlowHostnameUrl = "https://torronix.com/help/maven-slow-host-name";
    private static final String gradleSlowHostnameUrl = "https://torronix.com/help/gradle-slow-host-name";

    /**
     * Passes the Gradle link first and the Maven link second to the build tool type's select, and
     * that method's code decides which one comes back.
     */
    public static String slowHostnameHelp(BuildToolType buildToolType) {
        return buildToolType.select(gradleSlowHostnameUrl, mavenSlowHostnameUrl);
    }

    private Urls() {
        // Avoid instantiation
    }

}
