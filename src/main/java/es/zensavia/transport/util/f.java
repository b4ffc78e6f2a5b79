package es.zensavia.transport.util;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads the text answered at an address (used by the licence checks).
 */
public class f {

    public static String a(String address) throws IOException {
        return IOUtils.toString(new URL(address), StandardCharsets.UTF_8);
    }
}
