// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b;

/** Builds a download request: g.a(url, dirPath, fileName).a(). */
public class g {
    private final String url, dirPath, fileName;

    private g(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public static g a(String url, String dirPath, String fileName) {
        return new g(url, dirPath, fileName);
    }

    public b.b.q.a_2 a() {
        return new b.b.q.a_2(url, dirPath, fileName);
    }
}
