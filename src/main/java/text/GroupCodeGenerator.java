/*
 * Joins string parts into paths and codes using StringBuilder.
 */
package text;

/** Builds the group codes and the file paths made of a prefix and two parts. */
public final class GroupCodeGenerator {
    private GroupCodeGenerator() {
    }

    /**
     * Appends to the caller's builder itself. With start holding "AB", buildPath(start, "1", "x")
     * returns "AB1x", and start now holds "AB1x" too.
     */
    public static String buildPath(StringBuilder start, String middle, String end) {
        return start.append(middle).append(end).toString();
    }

    public static StringBuilder generateCode(String start, String next) {
        return new StringBuilder(start).append(next);
    }
}
