package app.util;

/**
 * String concatenation helper.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /**
     * Joins the parts in order with nothing between them; a null part reads "null".
     */
    public static String concat(final String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (final String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
