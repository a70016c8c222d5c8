// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Pause listener; this replacement never pauses. */
public interface d_2 {
    void onPause();
}
