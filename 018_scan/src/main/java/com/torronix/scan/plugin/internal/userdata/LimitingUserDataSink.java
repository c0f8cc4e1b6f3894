/*
 * Caps how many tags, custom values and links reach the delegate sink, and how long their strings
 * may be. Each add method collects length and count violations. If it finds any, it reports them
 * to the ViolationReporter with the category and name, and drops the entry. Otherwise it claims a
 * slot on that category's atomic counter and forwards the entry only if the slot is within the
 * cap. Rejected entries never advance a counter, so they don't use up the cap.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.plugin.internal.BuildScanUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class LimitingUserDataSink implements UserDataSink {

    private final UserDataSink delegate;
    private final ViolationReporter reporter;

    /**
     * Number of slots claimed per category; the caps are 50 tags, 1000 values and 20 links.
     */
    private AtomicInteger tagCount = new AtomicInteger();
    private AtomicInteger valueCount = new AtomicInteger();
    private AtomicInteger linkCount = new AtomicInteger();

    LimitingUserDataSink(UserDataSink delegate, ViolationReporter reporter) {
        this.delegate = delegate;
        this.reporter = reporter;
    }

    @Override
    public final void addTag(String tag) {

        List<ViolationKind> reasons = null;

        // A tag of exactly 200 characters passes because the check is strictly greater than; a
        // null tag never counts as too long.
        if (exceedsLength(tag, 200)) {
            reasons = BuildScanUtils.listOf(ViolationKind.TOO_LONG_NAME);
        }

        // A 201-character tag arriving after 50 accepted tags gets both TOO_LONG_NAME and OVER_MAX
        // in a single report.
        int currentCount = tagCount.get();
        if (currentCount >= 50) {
            reasons = BuildScanUtils.append(reasons, ViolationKind.OVER_MAX);
        }

        if (reasons != null) {
            reporter.report(LimitCategory.TAG, tag, reasons);
            return;
        }

        // the limit may have been reached concurrently since the check above
        int count = tagCount.getAndIncrement();
        // If two threads both read 49 above, both reach this point; one gets 49 and is forwarded,
        // the other gets 50 and is reported as OVER_MAX.
        if (count >= 50) {
            reporter.report(LimitCategory.TAG, tag, BuildScanUtils.listOf(ViolationKind.OVER_MAX));
        } else {
            delegate.addTag(tag);
        }
    }

    @Override
    public final void addValue(String name, String value) {

        List<ViolationKind> reasons = null;

        if (exceedsLength(name, 1000)) {
            reasons = BuildScanUtils.listOf(ViolationKind.TOO_LONG_NAME);
        }

        // value may be null, which never counts as too long.
        if (exceedsLength(value, 100000)) {
            reasons = BuildScanUtils.append(reasons, ViolationKind.TOO_LONG_VALUE);
        }

        int currentCount = valueCount.get();
        if (currentCount >= 1000) {
            reasons = BuildScanUtils.append(reasons, ViolationKind.OVER_MAX);
        }

        if (reasons != null) {
            reporter.report(LimitCategory.VALUE, name, reasons);
            return;
        }

        // the limit may have been reached concurrently since the check above
        int count = valueCount.getAndIncrement();
        if (count >= 1000) {
            reporter.report(LimitCategory.VALUE, name, BuildScanUtils.listOf(ViolationKind.OVER_MAX));
        } else {
            delegate.addValue(name, value);
        }
    }

    @Override
    public final void addLink(String label, String url) {

        List<ViolationKind> reasons = null;

        if (exceedsLength(label, 100)) {
            reasons = BuildScanUtils.listOf(ViolationKind.TOO_LONG_NAME);
        }

        if (exceedsLength(url, 1000)) {
            reasons = BuildScanUtils.append(reasons, ViolationKind.TOO_LONG_VALUE);
        }

        int currentCount = linkCount.get();
        if (currentCount >= 20) {
            reasons = BuildScanUtils.append(reasons, ViolationKind.OVER_MAX);
        }

        if (reasons != null) {
            reporter.report(LimitCategory.LINK, label, reasons);
            return;
        }

        // the limit may have been reached concurrently since the check above
        int count = linkCount.getAndIncrement();
        if (count >= 20) {
            reporter.report(LimitCategory.LINK, label, BuildScanUtils.listOf(ViolationKind.OVER_MAX));
        } else {
            delegate.addLink(label, url);
        }
    }

    private static boolean exceedsLength(String s, int maxLength) {
        return s != null && s.length() > maxLength;
    }
}
