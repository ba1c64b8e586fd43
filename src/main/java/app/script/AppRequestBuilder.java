package app.script;

/** Builder of an {@link AppRequest}: holds the message it builds, a new one when given none. */
public final class AppRequestBuilder {
    public final AppRequest message;

    public AppRequestBuilder(AppRequest message) {
        this.message = message != null ? message : new AppRequest();
    }
}
