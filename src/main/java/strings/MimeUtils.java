package strings;

/** Joins a prefix and a value, such as "image" and "/*" into a MIME type. */
public final class MimeUtils {

    public static String concat(String first, String second) {
        return first + second;
    }
}
