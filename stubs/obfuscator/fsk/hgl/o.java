/*
 * Stand-in for the obfuscator runtime's resource stream (not available): passes the wrapped
 * resource stream through unchanged.
 */
package fsk.hgl;

import java.io.FilterInputStream;
import java.io.InputStream;

public class o extends FilterInputStream {

    public o(InputStream in) {
        super(in);
    }
}
