package es.zensavia.transport.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * Кодирование данных в Base64 (одной строкой).
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (OutputStream out = new Base64OutputStream(buffer, true, 0, null)) {
            out.write(data);
        }
        return new String(buffer.toByteArray(), StandardCharsets.US_ASCII);
    }
}
