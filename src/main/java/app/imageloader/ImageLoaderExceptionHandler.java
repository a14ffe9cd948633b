package app.imageloader;

import coroutines.HandlerKey;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ImageLoaderExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final coil.b_2 imageLoader;

    public ImageLoaderExceptionHandler(coil.b_2 imageLoader) {
        // Registered under HandlerKey, which is the key the coroutine context looks up for this
        // element.
        super(HandlerKey.INSTANCE);
        this.imageLoader = imageLoader;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        // Only touches imageLoader, which throws if it is null. The throwable is neither logged
        // nor rethrown.
        this.imageLoader.getClass();
    }
}
