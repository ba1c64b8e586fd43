package app.script;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated lite messages: each message answers the runtime's requests (is it
 * initialized, its field info, a new instance, a builder, its default instance) in
 * dynamicMethod, and registers its default instance by class.
 */
public abstract class ProtoMessage<M extends ProtoMessage<M, B>, B> {
    public static final Map<Class<?>, ProtoMessage<?, ?>> defaultInstances = new ConcurrentHashMap<>();

    public abstract Object dynamicMethod(int method, Object input, Object extra);

    public static <T extends ProtoMessage<T, ?>> void registerDefaultInstance(Class<T> type, T defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }
}
