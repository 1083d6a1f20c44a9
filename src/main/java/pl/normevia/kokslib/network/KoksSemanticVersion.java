package pl.normevia.kokslib.network;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Semantic versions (MAJOR.MINOR.PATCH with optional -pre-release and +build) compared by
 * precedence.
 */
public final class KoksSemanticVersion {
    /**
     * Leading zeros are not allowed, and compareNumbers relies on that.
     */
    private static final String NUMBER = "0|[1-9]\\d*";
    /**
     * A pre-release identifier is either such a number or contains at least one letter or hyphen.
     */
    private static final String IDENTIFIER = "(?:" + NUMBER + "|\\d*[A-Za-z-][0-9A-Za-z-]*)";
    /**
     * Groups 1 to 3 hold major, minor and patch, and group 4 holds the pre-release. Build metadata
     * is matched without a group, so it never takes part in a comparison.
     */
    private static final Pattern VERSION = Pattern.compile("(" + NUMBER + ")\\.(" + NUMBER + ")\\.(" + NUMBER + ")"
            + "(?:-(" + IDENTIFIER + "(?:\\." + IDENTIFIER + ")*))?(?:\\+[0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*)?");

    private KoksSemanticVersion() {}

    /**
     * Empty when either value is not a semantic version; otherwise whether latest has the higher
     * precedence. Build metadata is ignored.
     */
    public static Optional<Boolean> isUpdateAvailable(String installed, String latest) {
        Matcher current = installed == null ? null : VERSION.matcher(installed);
        Matcher newest = latest == null ? null : VERSION.matcher(latest);
        // matches() needs the whole string, so a leading "v" or trailing text gives empty.
        if (current == null || newest == null || !current.matches() || !newest.matches()) return Optional.empty();
        return Optional.of(compare(newest, current) > 0);
    }

    private static int compare(Matcher left, Matcher right) {
        for (int group = 1; group <= 3; group++) {
            int result = compareNumbers(left.group(group), right.group(group));
            if (result != 0) return result;
        }
        // Reached only when major, minor and patch are all equal.
        String leftPre = left.group(4), rightPre = right.group(4);
        // A pre-release sorts below the release it belongs to.
        if (leftPre == null || rightPre == null) return Boolean.compare(leftPre == null, rightPre == null);
        String[] leftIds = leftPre.split("\\."), rightIds = rightPre.split("\\.");
        for (int index = 0; index < Math.min(leftIds.length, rightIds.length); index++) {
            // The grammar gives all-digit identifiers no leading zeros, so compareNumbers applies
            // to them.
            boolean leftNumeric = leftIds[index].matches("\\d+"), rightNumeric = rightIds[index].matches("\\d+");
            // Numeric identifiers compare as numbers and sort below text identifiers.
            int result = leftNumeric && rightNumeric ? compareNumbers(leftIds[index], rightIds[index])
                    : leftNumeric != rightNumeric ? (leftNumeric ? -1 : 1) : leftIds[index].compareTo(rightIds[index]);
            if (result != 0) return result;
        }
        // When every shared identifier is equal, the longer list wins: 1.0.0-alpha is below
        // 1.0.0-alpha.1.
        return Integer.compare(leftIds.length, rightIds.length);
    }

    /**
     * Numbers have no leading zeros, so the longer one is larger and equal lengths compare as text,
     * whatever their size.
     */
    private static int compareNumbers(String left, String right) {
        // For example, "10" against "9" gives lengths 2 and 1, so 10 is larger. Nothing is parsed,
        // so no value can overflow.
        return left.length() != right.length() ? Integer.compare(left.length(), right.length()) : left.compareTo(right);
    }
}
