package app.imageloader;

public final class ImageLoaderHolder {
    public static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();
    /**
     * Static and mutable, it stays null until something assigns it.
     */
    public static coil.b_2 imageLoader;
}
