package app.script;

/** Message of an {@link AppRequest}; the request reads it as its default instance when unset. */
public final class AppInfo {
    private static final AppInfo DEFAULT_INSTANCE = new AppInfo();

    public static AppInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
