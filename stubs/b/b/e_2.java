// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Progress listener, told as bytes arrive. */
public interface e_2 {
    void a(i progress);
}
