// Stand-in for the support library's obfuscated action-bar tab listener: android.support.v7.internal.a.r only keeps it.
package android.support.v7.app;

public interface f {
}
