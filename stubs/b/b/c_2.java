// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Download listener: a() when the file is complete, b(error) when the download fails. */
public interface c_2 {
    void a();

    void b(a_2 error);
}
