package text;

/** Builds the group codes and the file paths made of a prefix and two parts. */
public class GroupCodeGenerator {
    protected GroupCodeGenerator() {
    }

    public static String buildPath(StringBuilder start, String middle, String end) {
        return start.append(middle).append(end).toString();
    }

    public static String build(StringBuilder start, String middle, String end) {
        return buildPath(start, middle, end);
    }

    public static String concat(StringBuilder start, String middle, String end) {
        return buildPath(start, middle, end);
    }

    public static String join(StringBuilder start, String middle, String end) {
        return buildPath(start, middle, end);
    }

    public static StringBuilder generateCode(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    public static StringBuilder withSeparator(String start, String separator) {
        return generateCode(start, separator);
    }
}
