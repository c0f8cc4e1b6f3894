package com.torronix.develocity.agent.gradle.buildcache;

import org.gradle.api.Action;
import org.gradle.caching.configuration.AbstractBuildCache;

/**
 * The remote build cache configuration type of the Develocity server. Without a server of its own
 * the cache is the Develocity server's (or the Edge the check-in chose), at {@code path} (default
 * {@code cache}).
 */
public class DevelocityBuildCache extends AbstractBuildCache {

    private String server;
    private String path;
    private Boolean allowUntrustedServer;
    private boolean allowInsecureProtocol;
    private boolean useExpectContinue;
    private UsernameAndPassword usernameAndPassword;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Null when not set: the develocity extension's allowUntrustedServer applies.
     */
    public Boolean getAllowUntrustedServer() {
        return allowUntrustedServer;
    }

    public void setAllowUntrustedServer(Boolean allowUntrustedServer) {
        this.allowUntrustedServer = allowUntrustedServer;
    }

    public boolean getAllowInsecureProtocol() {
        return allowInsecureProtocol;
    }

    public void setAllowInsecureProtocol(boolean allowInsecureProtocol) {
        this.allowInsecureProtocol = allowInsecureProtocol;
    }

    public boolean getUseExpectContinue() {
        return useExpectContinue;
    }

    public void setUseExpectContinue(boolean useExpectContinue) {
        this.useExpectContinue = useExpectContinue;
    }

    /**
     * Null when not set: the access key for the server is used, if there is one.
     */
    public UsernameAndPassword getUsernameAndPassword() {
        return usernameAndPassword;
    }

    public void usernameAndPassword(Action<? super UsernameAndPassword> action) {
        if (usernameAndPassword == null) {
            usernameAndPassword = new UsernameAndPassword();
        }
        action.execute(usernameAndPassword);
    }

    public static class UsernameAndPassword {

        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
