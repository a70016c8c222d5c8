// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Why a download failed. */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
