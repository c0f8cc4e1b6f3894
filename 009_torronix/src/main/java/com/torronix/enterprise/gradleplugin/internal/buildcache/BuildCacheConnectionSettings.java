/*
 * Holds resolved build cache connection values, all in final fields set once by the constructor.
 * GradleEnterpriseBuildCacheServiceFactory.createConnectionSettings builds it and stores it on the
 * ConfiguredBuildCache. createBuildCacheClient then reads it to describe the cache and configure
 * the HTTP client.
 */
package com.torronix.enterprise.gradleplugin.internal.buildcache;

import com.torronix.enterprise.common.result.Result;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.http.ServerClient;
import com.torronix.scan.agent.http.server.proxy.ProxyConfig;
import com.torronix.scan.plugin.internal.project.ProjectId;

import java.util.List;
import java.util.Optional;

final class BuildCacheConnectionSettings {
    final ServerClient gradleEnterpriseAddress;
    /**
     * Equals gradleEnterpriseAddress when no separate cache server is configured; otherwise it is
     * the parsed configured server.
     */
    final ServerClient buildCacheAddress;
    final String path;
    final boolean allowInsecureProtocol;
    final boolean allowUntrustedServer;
    final boolean useExpectContinue;
    /**
     * Stored as given, without a copy, unlike headers.
     */
    final List<ProxyConfig> proxies;
    final Headers headers;
    /**
     * Left holds an access key string and right holds username/password; empty when neither was
     * found.
     */
    final Optional<Result<String, GradleEnterpriseBuildCache.UsernameAndPassword>> accessKeyOrUserPass;
    final Optional<ProjectId> projectId;

    BuildCacheConnectionSettings(
        ServerClient gradleEnterpriseAddress,
        ServerClient buildCacheAddress,
        String path,
        boolean allowInsecureProtocol,
        boolean allowUntrustedServer,
        boolean useExpectContinue,
        List<ProxyConfig> proxies,
        Headers userSpecifiedHeaders,
        Optional<Result<String, GradleEnterpriseBuildCache.UsernameAndPassword>> accessKeyOrUserPassOpt,
        Optional<ProjectId> projectId
    ) {
        this.gradleEnterpriseAddress = gradleEnterpriseAddress;
        this.buildCacheAddress = buildCacheAddress;
        this.path = path;
        this.allowInsecureProtocol = allowInsecureProtocol;
        this.allowUntrustedServer = allowUntrustedServer;
        this.useExpectContinue = useExpectContinue;
        this.proxies = proxies;
        // Holds the result of copy() rather than the caller's Headers instance, so these settings
        // get their own Headers object.
        this.headers = userSpecifiedHeaders.copy();
        this.accessKeyOrUserPass = accessKeyOrUserPassOpt;
        this.projectId = projectId;
    }
}
