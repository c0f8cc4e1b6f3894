/*
 * Produces the HTML script block that loads Pardot's tracking script on a page, or empty content
 * when tracking is disabled. The enabled check happens once at construction. When enabled, the
 * supplier rebuilds the script on every get, so the nonce attribute and nonce value are read at
 * each call rather than fixed at startup.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.csp.ContentSecurityPolicyHeaders;
import com.torronix.ratpack.encoding.StringEncoding;
import com.torronix.ratpack.template.RockerContent;

import java.util.function.Supplier;

@Singleton
public final class PardotTrackingSnippet {

    public final Supplier<RockerContent> trackingSnippet;

    @Inject
    PardotTrackingSnippet(PardotTrackingFeature feature, PardotConfig config) {
        // The branch is chosen once, so this singleton keeps the enabled state seen at
        // construction for its whole lifetime.
        trackingSnippet = feature.isEnabled() ? () -> RockerContent.fromString(buildScript(config)) : () -> RockerContent.EMPTY;
    }

    /**
     * Both the inline script tag and the pd.js script it creates carry the CSP nonce. The loader
     * runs on window load and picks the https pi host or the http cdn host from the page's
     * protocol.
     */
    private static String buildScript(PardotConfig pardotConfig) {
        // Ids pass through StringEncoding.toJsonString so they land in the script as string literals.
        return "<script type=\"text/javascript\"" + ContentSecurityPolicyHeaders.nonceAttribute() +">\n" +
            "piAId = " + StringEncoding.toJsonString(pardotConfig.trackingAccountId) + ";\n" +
            "piCId = " + StringEncoding.toJsonString(pardotConfig.trackingCampaignId) + ";\n" +
            "\n" +
            "(function() {\n" +
            "\tfunction async_load(){\n" +
            "\t\tvar s = document.createElement('script'); s.nonce='" + ContentSecurityPolicyHeaders.currentNonceValue() + "'; s.type = 'text/javascript';\n" +
            "\t\ts.src = ('https:' == document.location.protocol ? 'https://pi' : 'http://cdn') + '.pardot.com/pd.js';\n" +
            "\t\tvar c = document.getElementsByTagName('script')[0]; c.parentNode.insertBefore(s, c);\n" +
            "\t}\n" +
            "\tif(window.attachEvent) { window.attachEvent('onload', async_load); }\n" +
            "\telse { window.addEventListener('load', async_load, false); }\n" +
            "})();\n" +
            "</script>";
    }
}
