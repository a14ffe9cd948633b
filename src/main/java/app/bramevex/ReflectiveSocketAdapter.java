package app.bramevex;

/**
 * All behavior comes from SocketAdapterBase, built around the given class.
 */
public final class ReflectiveSocketAdapter extends SocketAdapterBase {
    public static final int maxVersion = 0;

    public ReflectiveSocketAdapter(Class cls) {
        super(cls);
    }
}
