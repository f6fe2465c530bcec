// Stand-in for the app's bundled FTP client (shipped obfuscated as b.a.a.*, not served): the
// listing entry b.a.a.l, with the fields the code reads.
package b.a.a;

import java.util.Date;

public class l {
    /** Name. */
    public String a;
    /** Modification date. */
    public Date c;
    /** Size in bytes. */
    public long d;
    /** Type: 0 file, 1 folder. */
    public int e;
}
