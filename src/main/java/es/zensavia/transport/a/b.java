package es.zensavia.transport.a;

/**
 * The token service: the switches read by the library setup ({@link Pkcs11LibrarySetup}) and the monitoring agent,
 * and its one shared instance.
 */
public class b {

    /** Whether the token library is used at all. */
    public static boolean a = true;

    /** Whether the token library is taken from the installed crypto provider (Windows). */
    public static boolean b = false;

    /** Whether the library folders are searched. */
    public static boolean c = true;

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }
}
