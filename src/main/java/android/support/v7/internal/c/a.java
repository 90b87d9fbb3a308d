/*
 * Only private constants and an empty private method; nothing here is reachable from other
 * classes.
 */
package android.support.v7.internal.c;

public final class a {
    private static final boolean a = false;
    private static final int b = 120;

    private static void a() {}
}
