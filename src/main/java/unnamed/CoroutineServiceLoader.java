/*
 * Returns coroutine service implementations from fixed single-element lists, one Android-specific
 * instance per kind. Each call constructs a new instance and returns an iterator over it. Any
 * throwable during construction becomes a ServiceConfigurationError that keeps the original as its
 * cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies coroutine service implementations as fixed lists.
 */
public final class CoroutineServiceLoader {

    public static Iterator loadExceptionHandlers() {
        try {
            // Arrays.asList is fixed-size, so the returned iterator's remove throws
            // UnsupportedOperationException.
            List<CoroutineExceptionHandler> list = Arrays.asList(new AndroidExceptionPreHandler());
            return list.iterator();
        } catch (Throwable e) {
            // The message may be null when the cause has none.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            List<MainDispatcherFactory> list = Arrays.asList(new AndroidDispatcherFactory());
            return list.iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
