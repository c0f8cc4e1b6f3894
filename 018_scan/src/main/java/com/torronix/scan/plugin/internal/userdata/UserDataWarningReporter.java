/*
 * Gathers entries rejected by LimitingUserDataSink and, on flush, logs them as grouped warnings.
 * report only appends a PendingCapture to an in-memory list. flush walks that list, counts entries
 * per category, and files each entry's name under every violation kind it carries. It then warns
 * once for each category that had entries, in the order tags, custom values, links: a heading
 * line, then one line per violation kind that has names. The limits printed here are literals
 * equal to the caps in LimitingUserDataSink.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.logging.ScanLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserDataWarningReporter implements ViolationReporter {

    /**
     * Filled by report and read by flush; flush does not clear it, so entries remain after a
     * flush.
     */
    private final List<PendingCapture> entries = new ArrayList<PendingCapture>();
    private final ScanLogger reporter;

    /**
     * Formats counts and limits with the default locale's grouping, for example 100000 as 100,000
     * in an English locale.
     */
    private static final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    /**
     * Irregular plural forms used by pluralize; words not in the map get an s appended.
     */
    private static final Map<String, String> pluralForms;

    static {
        pluralForms = new HashMap<String, String>();
        pluralForms.put("was", "were");
        pluralForms.put("its", "their");
    }

    public UserDataWarningReporter(ScanLogger reporter) {
        this.reporter = reporter;
    }

    /**
     * Nothing is logged here; the category, name and violation list are kept until flush.
     */
    @Override
    public final void report(int category, String value, List<ViolationKind> violations) {
        entries.add(new PendingCapture(category, value, violations));
    }

    @Override
    public final void flush() {
        // The counts include each rejected entry once, while the name lists can hold the same name
        // under several kinds.
        int tagsMissed = 0;
        List<String> maxTagsExceeded = null;
        List<String> maxTagLengthExceeded = null;

        int linksMissed = 0;
        List<String> maxLinksExceeded = null;
        List<String> maxLinkLabelExceeded = null;
        List<String> maxLinkUrlExceeded = null;

        int valuesMissed = 0;
        List<String> maxValuesExceeded = null;
        List<String> maxValueLabelExceeded = null;
        List<String> maxValueValueExceeded = null;

        for (PendingCapture entry : entries) {
            switch (entry.kind) {
                // Example: a 201-character tag sent after the cap carries OVER_MAX and
                // TOO_LONG_NAME, so tagsMissed rises by 1 and the name lands in both lists.
                case LimitCategory.TAG:
                    tagsMissed++;
                    for (ViolationKind violation : entry.violations) {
                        switch (violation) {
                            case OVER_MAX:
                                maxTagsExceeded = BuildScanUtils.append(maxTagsExceeded, entry.name);
                                break;
                            // A tag has one string, so both length kinds go into the single
                            // tag-length list.
                            case TOO_LONG_NAME:
                            case TOO_LONG_VALUE:
                                maxTagLengthExceeded = BuildScanUtils.append(maxTagLengthExceeded, entry.name);
                                break;
                        }
                    }
                    break;

                case LimitCategory.LINK:
                    linksMissed++;
                    for (ViolationKind violation : entry.violations) {
                        switch (violation) {
                            case OVER_MAX:
                                maxLinksExceeded = BuildScanUtils.append(maxLinksExceeded, entry.name);
                                break;
                            case TOO_LONG_NAME:
                                maxLinkLabelExceeded = BuildScanUtils.append(maxLinkLabelExceeded, entry.name);
                                break;
                            case TOO_LONG_VALUE:
                                maxLinkUrlExceeded = BuildScanUtils.append(maxLinkUrlExceeded, entry.name);
                                break;
                        }
                    }
                    break;

                case LimitCategory.VALUE:
                    valuesMissed++;
                    for (ViolationKind violation : entry.violations) {
                        switch (violation) {
                            case OVER_MAX:
                                maxValuesExceeded = BuildScanUtils.append(maxValuesExceeded, entry.name);
                                break;
                            case TOO_LONG_NAME:
                                maxValueLabelExceeded = BuildScanUtils.append(maxValueLabelExceeded, entry.name);
                                break;
                            case TOO_LONG_VALUE:
                                maxValueValueExceeded = BuildScanUtils.append(maxValueValueExceeded, entry.name);
                                break;
                        }
                    }
                    break;
            }
        }

        // The heading reads like WARNING: 2 build scan tags were not captured:, and detail lines
        // follow only for kinds that collected names.
        if (tagsMissed > 0) {
            reporter.warn(
                BuildScanUtils.join(
                    "",
                    "WARNING: " + numberFormat.format(tagsMissed) + " build scan " + pluralize(tagsMissed, "tag") + " " + pluralize(tagsMissed, "was") + " not captured:"
                )
            );
            if (!BuildScanUtils.isEmpty(maxTagsExceeded)) {
                reporter.warn(BuildScanUtils.join(maxTagsExceeded, " - Maximum number of tags (" + numberFormat.format(50L) + ") exceeded: "));
            }
            if (!BuildScanUtils.isEmpty(maxTagLengthExceeded)) {
                reporter.warn(BuildScanUtils.join(maxTagLengthExceeded, " - Maximum tag length (" + numberFormat.format(200L) + ") exceeded: "));
            }
        }

        if (valuesMissed > 0) {
            reporter.warn(
                BuildScanUtils.join(
                    "",
                    "WARNING: " + numberFormat.format(valuesMissed) + " build scan custom " + pluralize(valuesMissed, "value") + " " + pluralize(valuesMissed, "was") + " not captured:"
                )
            );
            if (!BuildScanUtils.isEmpty(maxValuesExceeded)) {
                reporter.warn(BuildScanUtils.join(maxValuesExceeded, " - Maximum number of custom values (" + numberFormat.format(1000L) + ") exceeded: "));
            }
            if (!BuildScanUtils.isEmpty(maxValueLabelExceeded)) {
                reporter.warn(BuildScanUtils.join(maxValueLabelExceeded, " - Maximum custom value key length (" + numberFormat.format(1000L) + ") exceeded: "));
            }
            if (!BuildScanUtils.isEmpty(maxValueValueExceeded)) {
                reporter.warn(BuildScanUtils.join(maxValueValueExceeded, " - Maximum custom value value length (" + numberFormat.format(100000L) + ") exceeded: "));
            }
        }

        if (linksMissed > 0) {
            reporter.warn(
                BuildScanUtils.join(
                    "",
                    "WARNING: " + numberFormat.format(linksMissed) + " build scan " + pluralize(linksMissed, "link") + " " + pluralize(linksMissed, "was") + " not captured:"
                )
            );
            if (!BuildScanUtils.isEmpty(maxLinksExceeded)) {
                reporter.warn(BuildScanUtils.join(maxLinksExceeded, " - Maximum number of links (" + numberFormat.format(20L) + ") exceeded: "));
            }
            if (!BuildScanUtils.isEmpty(maxLinkLabelExceeded)) {
                reporter.warn(BuildScanUtils.join(maxLinkLabelExceeded, " - Maximum link label length (" + numberFormat.format(100L) + ") exceeded: "));
            }
            if (!BuildScanUtils.isEmpty(maxLinkUrlExceeded)) {
                reporter.warn(BuildScanUtils.join(maxLinkUrlExceeded, " - Maximum link url length (" + numberFormat.format(1000L) + ") exceeded: "));
            }
        }
    }

    /**
     * Returns word unchanged only when count is 1, so 0 and 2 both take the plural: pluralize(3,
     * was) gives were, and pluralize(3, tag) gives tags.
     */
    private static String pluralize(int count, String word) {
        if (count == 1) {
            return word;
        } else {
            if (pluralForms.containsKey(word)) {
                return pluralForms.get(word);
            } else {
                return word + "s";
            }
        }
    }
}
