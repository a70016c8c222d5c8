// Stand-in for the download library that the download screen calls under obfuscated names (stubs/).
package b.b.q;

import android.os.Handler;
import android.os.Looper;

import b.b.b_2;
import b.b.c_2;
import b.b.d_2;
import b.b.e_2;
import b.b.f_2;
import b.b.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: K(listener) fetches the URL with an HTTP GET on a worker thread into
 * new File(dirPath, fileName). Every listener is called on the main thread.
 */
public class a_2 {
    private final String url, dirPath, fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private f_2 onStart;
    private e_2 onProgress;

    public a_2(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public void F(f_2 listener) {
        onStart = listener;
    }

    public void D(d_2 listener) {
    }

    public void C(b_2 listener) {
    }

    public void E(e_2 listener) {
        onProgress = listener;
    }

    public void K(final c_2 listener) {
        new Thread(() -> {
            if (onStart != null) {
                main.post(onStart::a);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
                }
                long total = connection.getContentLengthLong();
                long received = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        received += n;
                        final i progress = new i(received, total);
                        if (onProgress != null) {
                            main.post(() -> onProgress.a(progress));
                        }
                    }
                }
                main.post(listener::a);
            } catch (Exception e) {
                final b.b.a_2 error = new b.b.a_2(e.toString());
                main.post(() -> listener.b(error));
            }
        }).start();
    }
}
