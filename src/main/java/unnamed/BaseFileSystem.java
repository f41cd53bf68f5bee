package unnamed;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/** A file system with optional features (thumbnails, ...), looked up by the feature's class. */
public abstract class BaseFileSystem implements FileSystem {
    protected final Map<Class<?>, Object> features = new HashMap<>();

    /** The feature, or null when this file system lacks it. */
    public Object getFeature(KClass<?> feature) {
        return features.get(JvmClassMappingKt.getJavaClass(feature));
    }
}
