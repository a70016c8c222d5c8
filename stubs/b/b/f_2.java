// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Start listener, told when the download starts. */
public interface f_2 {
    void a();
}
