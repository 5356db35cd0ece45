/*
 * Holds one process-wide map from an interface class to its implementation. Modules publish
 * services under the interface, and other code looks them up by that interface without knowing the
 * implementation.
 */
package com.tencent.klevin.base.router;

import java.util.concurrent.ConcurrentHashMap;

/** 服务注册表：以接口类为键。 */
public final class ModuleRouter {
    private static final ModuleRouter INSTANCE = new ModuleRouter();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ModuleRouter() {
    }

    public static ModuleRouter getInstance() {
        return INSTANCE;
    }

    /** 未注册时为 null。 */
    public <T> T getService(Class<T> key) {
        // The cast checks the stored object against the key. register's signature keeps the two
        // matching.
        return key.cast(services.get(key));
    }

    /**
     * Registering again under the same key replaces the earlier service.
     */
    public <T> void register(Class<T> key, T service) {
        services.put(key, service);
    }

    public void unregister(Class<?> key) {
        services.remove(key);
    }
}
