package app.auth;

/** Another name some screens use for AccessChecker, the app's network check; every member lives there. */
public final class ChatPermissionChecker extends AccessChecker {
}
