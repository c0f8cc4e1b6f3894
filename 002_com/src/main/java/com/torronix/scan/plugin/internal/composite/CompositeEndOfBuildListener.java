/*
 * Fans one end-of-build callback out to two listeners, so both halves of a combined plugin service
 * see the same build result.
 */
package com.torronix.scan.plugin.internal.composite;

import org.gradle.internal.enterprise.GradleEnterprisePluginEndOfBuildListener;

final class CompositeEndOfBuildListener implements GradleEnterprisePluginEndOfBuildListener {

    private final GradleEnterprisePluginEndOfBuildListener primary;
    private final GradleEnterprisePluginEndOfBuildListener secondary;

    CompositeEndOfBuildListener(GradleEnterprisePluginEndOfBuildListener primary, GradleEnterprisePluginEndOfBuildListener secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void buildFinished(GradleEnterprisePluginEndOfBuildListener.BuildResult buildResult) {
        // Primary runs first; if it throws, the secondary is never notified, because nothing here
        // catches the exception.
        primary.buildFinished(buildResult);
        secondary.buildFinished(buildResult);
    }

}
