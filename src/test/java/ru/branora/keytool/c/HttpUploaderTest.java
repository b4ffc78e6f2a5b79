package ru.branora.keytool.c;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import ru.branora.stub.rsa.RsaServer;

/**
 * HttpUploader's upload to the stand-in's upload address: the SSL context it sets up first comes
 * from a hidden call site bound by a blank name, so it stops there and nothing is posted.
 */
public class HttpUploaderTest {

    @Test
    public void uploadStopsAtTheHiddenSslContextCallSite() throws Exception {
        File places = File.createTempFile("places", ".json");
        File part = File.createTempFile("part", ".bin");
        File body = File.createTempFile("body", ".txt");
        Files.write(places.toPath(), "[]".getBytes());
        Files.write(part.toPath(), new byte[] {1, 2, 3});
        RsaServer server = new RsaServer(places);
        try {
            HttpUploader.upload(Collections.singletonMap("key", part), server.getUploadUrl(), body, null);
            fail();
        } catch (NoSuchMethodError e) {
            assertTrue(server.uploads().isEmpty());
        } finally {
            server.stop();
            places.delete();
            part.delete();
            body.delete();
        }
    }
}
