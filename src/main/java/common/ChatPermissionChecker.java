package common;

/** Another name some screens use for app.auth.AccessChecker, the app's network check; every member lives there. */
public final class ChatPermissionChecker extends app.auth.AccessChecker {
}
