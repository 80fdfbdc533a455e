/*
 * Keeps at most one live Module per class loader, holding each only through a weak reference so
 * the map does not keep it alive. getOrCreateModule returns a cached module if its reference is
 * still set, otherwise creates one and races other threads with putIfAbsent, returning whichever
 * live module ends up mapped.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches modules per class loader, holding them only through weak references.
 */
public final class ModuleCache {

    public static final Module getOrCreateModule(Class<?> contextClass) {
        var classLoader = ReflectUtils.getClassLoader(contextClass);
        var classLoaderKey = new ClassLoaderKey(classLoader);
        WeakReference<Module> moduleRef = moduleCache.get(classLoaderKey);
        if (moduleRef != null) {
            Module module = moduleRef.get();
            if (module != null) {
                return module;
            }

            // The two-argument remove deletes the entry only if it still holds this cleared
            // reference, so a fresh entry stored by another thread meanwhile is kept.
            moduleCache.remove(classLoaderKey, moduleRef);
        }
        var module = Module.Companion.create(classLoader);
        /*
         * The key's class loader reference is cleared once the cache has been updated
         */
        try {
            while (true) {
                // The loop repeats because a competing entry may itself hold a cleared reference;
                // removing it at the end lets the next putIfAbsent install this module.
                WeakReference<Module> existing = moduleCache.putIfAbsent(classLoaderKey, new WeakReference<>(module));
                if (existing == null) {
                    return module;
                }
                Module existingModule = existing.get();
                if (existingModule != null) {
                    return existingModule;
                }
                moduleCache.remove(classLoaderKey, existing);
            }
        } finally {
            classLoaderKey.setReference(null);
        }
    }

    private static final ConcurrentMap<ClassLoaderKey, WeakReference<Module>> moduleCache = new ConcurrentHashMap<>();
}
