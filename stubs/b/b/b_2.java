// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Cancel listener; this replacement never cancels. */
public interface b_2 {
}
