/*
 * Stand-in for the obfuscator runtime's resource stream (not available): passes the wrapped
 * resource stream through unchanged.
 */
package xhi.xuo;

import java.io.FilterInputStream;
import java.io.InputStream;

public class e extends FilterInputStream {

    public e(InputStream in) {
        super(in);
    }
}
