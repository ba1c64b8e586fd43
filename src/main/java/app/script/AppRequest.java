/*
 * Message object holding a name, an AppInfo, an enabled flag and an AppConfig. Field presence is
 * tracked as bits in bitField0_: 1 for appInfo, 2 for config, 4 for enabled and 8 for name. The
 * nested-message getters substitute their type's default instance when the field is null, so
 * callers must use the has methods to tell an absent field from a default one. One
 * DEFAULT_INSTANCE is built and registered with ProtoMessage when the class loads, and
 * dynamicMethod hands it out alongside new instances and builders.
 */
package app.script;

public final class AppRequest extends ProtoMessage<AppRequest, AppRequestBuilder> implements ProtoMessageView {
    private String name_ = "";
    private AppInfo appInfo_;
    private int bitField0_;
    private boolean enabled_;
    private AppConfig config_;

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // The selector is shifted down by one, so method 1 returns the byte 1, while method 2 has
        // no case and falls to null like any unknown selector.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", "", ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new AppRequest();
            case 4:
                return new AppRequestBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static AppRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setName(AppRequest appRequest, String name) {
        // Bit 8 is set before the value is stored, so hasNameSet reports true even when the stored
        // name equals the empty default.
        appRequest.bitField0_ |= 8;
        appRequest.name_ = name;
    }

    public final AppInfo getAppInfo() {
        AppInfo appInfo;
        appInfo = appInfo_;
        return appInfo == null ? AppInfo.getDefaultInstance() : appInfo;
    }

    public final boolean hasAppInfo() {
        return (bitField0_ & 1) != 0;
    }

    public final AppConfig getConfig() {
        AppConfig config;
        config = config_;
        return config == null ? AppConfig.getDefaultInstance() : config;
    }

    public final boolean hasConfig() {
        return (bitField0_ & 2) != 0;
    }

    public final boolean isEnabled() {
        return enabled_;
    }

    public final boolean hasEnabled() {
        return (bitField0_ & 4) != 0;
    }

    public final String getName() {
        return name_;
    }

    public final boolean hasNameSet() {
        return (bitField0_ & 8) != 0;
    }

    public static AppRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    private static final AppRequest DEFAULT_INSTANCE;
    static {
        AppRequest defaultInstance = new AppRequest();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(AppRequest.class, defaultInstance);
    }

}
