/*
 * Fans each build operation notification (started, progress, finished) out to two listeners in a
 * fixed order, so both halves of a combined plugin service observe the same operation stream.
 */
package com.torronix.scan.plugin.internal.composite;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;
import org.jetbrains.annotations.NotNull;

final class CompositeOperationListener implements BuildOperationNotificationListener {

  private final BuildOperationNotificationListener primary;
  private final BuildOperationNotificationListener secondary;

  CompositeOperationListener(BuildOperationNotificationListener primary, BuildOperationNotificationListener secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public void started(@NotNull BuildOperationStartedNotification notification) {
    // Every callback passes the same notification object to primary, then secondary; an exception
    // from primary stops delivery to secondary for that notification, since no call is guarded.
    primary.started(notification);
    secondary.started(notification);
  }

  @Override
  public void progress(@NotNull BuildOperationProgressNotification notification) {
    primary.progress(notification);
    secondary.progress(notification);
  }

  @Override
  public void finished(@NotNull BuildOperationFinishedNotification notification) {
    primary.finished(notification);
    secondary.finished(notification);
  }

}
