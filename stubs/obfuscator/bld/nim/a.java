/*
 * Stand-in for the obfuscator runtime's resource stream (not available): passes the wrapped
 * resource stream through unchanged.
 */
package bld.nim;

import java.io.FilterInputStream;
import java.io.InputStream;

public class a extends FilterInputStream {

    public a(InputStream in) {
        super(in);
    }
}
