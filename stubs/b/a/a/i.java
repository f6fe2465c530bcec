// Stand-in for the app's bundled FTP client (shipped obfuscated as b.a.a.*, not served): the
// transfer listener b.a.a.i, with the callbacks the code implements.
package b.a.a;

public interface i {
    /** The transfer completed. */
    void a();

    /** The transfer started. */
    void b();

    /** length more bytes arrived. */
    void a(int length);
}
