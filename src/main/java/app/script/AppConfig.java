package app.script;

/** Message of an {@link AppRequest}; the request reads it as its default instance when unset. */
public final class AppConfig {
    private static final AppConfig DEFAULT_INSTANCE = new AppConfig();

    public static AppConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
