// Stand-in for the support library's obfuscated view-animation update listener: only the member that android.support.v7.internal.a implements.
package android.support.v4.view;

public interface gn {
    /** Called on each frame of the animation. */
    void a();
}
