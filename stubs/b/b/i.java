// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Download progress: a bytes received so far of b bytes in all (-1 when the server does not say). */
public class i {
    public long a;
    public long b;

    public i(long a, long b) {
        this.a = a;
        this.b = b;
    }
}
