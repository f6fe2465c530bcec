// Stand-in for the app's bundled FTP client (shipped obfuscated as b.a.a.*, not served): the
// client b.a.a.d, with the fields and methods the code uses, handing the work on to commons-net's
// FTPClient.
package b.a.a;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class d {
    /** Transfer type: 2 binary, otherwise text. Set under w. */
    public int n;
    /** Passive data connections. Set under w. */
    public boolean m;
    /** Lock of the options n and m. */
    public final Object w = new Object();
    /** Lock of s, t and u, which an abort reads and sets from another thread. */
    public final Object x = new Object();
    /** A data transfer runs. */
    public boolean s;
    /** The running transfer's stream; closing it stops the transfer. */
    public InputStream t;
    /** The running transfer was aborted; cleared as each download starts. */
    public boolean u;

    private final FTPClient client = new FTPClient();

    /** Disconnects, first sending QUIT when quit is set. */
    public void a(boolean quit) throws IOException {
        if (quit) client.quit();
        client.disconnect();
    }

    /** Connects to host on port 21; IllegalStateException when already connected. */
    public void b(String host) throws IOException {
        if (client.isConnected()) throw new IllegalStateException("Client already connected");
        client.connect(host);
    }

    public void a(String user, String password) throws IOException {
        if (!client.login(user, password)) throw new IOException(client.getReplyString());
    }

    /** Changes the working folder. */
    public void a(String path) throws IOException {
        if (!client.changeWorkingDirectory(path)) throw new IOException(client.getReplyString());
    }

    /** Lists the working folder. */
    public l[] a() throws IOException {
        options();
        FTPFile[] files = client.listFiles();
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) throw new IOException(client.getReplyString());
        l[] result = new l[files.length];
        for (int k = 0; k < files.length; k++) {
            result[k] = new l();
            result[k].a = files[k].getName();
            result[k].c = files[k].getTimestamp().getTime();
            result[k].d = files[k].getSize();
            result[k].e = files[k].isDirectory() ? 1 : 0;
        }
        return result;
    }

    /** Deletes a file. */
    public void c(String path) throws IOException {
        if (!client.deleteFile(path)) throw new IOException(client.getReplyString());
    }

    /**
     * Downloads remote from offset on, appending to local when offset is above 0. Closing t (an
     * abort) stops the transfer with an IOException.
     */
    public void a(String remote, File local, long offset, i listener) throws IOException {
        synchronized (x) {
            u = false;
        }
        options();
        client.setRestartOffset(offset);
        InputStream in = client.retrieveFileStream(remote);
        if (in == null) throw new IOException(client.getReplyString());
        synchronized (x) {
            s = true;
            t = in;
        }
        try (OutputStream out = new FileOutputStream(local, offset > 0)) {
            listener.b();
            byte[] buffer = new byte[65536];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                listener.a(count);
            }
        } finally {
            synchronized (x) {
                s = false;
                t = null;
            }
            in.close();
        }
        if (!client.completePendingCommand()) throw new IOException(client.getReplyString());
        listener.a();
    }

    private void options() throws IOException {
        synchronized (w) {
            if (m) client.enterLocalPassiveMode(); else client.enterLocalActiveMode();
            client.setFileType(n == 2 ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
        }
    }
}
