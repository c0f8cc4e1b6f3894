package com.torronix.ratpack.robots;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Holds a rendered robots.txt body with no trailing newline.
 */
public final class RobotsTxt {

    public final String content;

    private RobotsTxt(String content) {
        this.content = content;
    }

    /**
     * Generate a disallowing robots.txt file.
     *
     * For example:
     * <pre>RobotsTxt.of("/unsubscribe", "/api/")</pre>
     *
     * will generate
     * <pre> {@code
     * User-agent: *
     * Disallow: /api/
     * Disallow: /unsubscribe
     * }
     * </pre>
     */
    public static RobotsTxt of(String... disallows) {
        // The TreeSet sorts the paths and drops duplicates, so ("/unsubscribe", "/api/", "/api/")
        // gives two lines with /api/ first. No arguments gives just the User-agent line, and a
        // null path throws.
        String content = "User-agent: *\n"
            .concat(FluentIterable
                .from(new TreeSet<>(Arrays.asList(disallows)))
                .transform(d -> "Disallow: " + d)
                .join(Joiner.on("\n")));

        return new RobotsTxt(content);
    }

    /**
     * Use this to deny all agents from crawling your pages.
     *
     * Generates:
     * <pre> {@code
     * User-agent: *
     * Disallow: /
     * }
     * </pre>
     */
    public static RobotsTxt disallowAll() {
        return of("/");
    }
}
