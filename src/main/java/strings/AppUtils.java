package strings;

/** Another name some screens use for util.AppUtils, the one helper class; every member lives there. */
public final class AppUtils extends util.AppUtils {
    private AppUtils() {
    }
}
