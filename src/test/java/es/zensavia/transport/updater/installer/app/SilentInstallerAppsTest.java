package es.zensavia.transport.updater.installer.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.zensavia.transport.key.KeyMaster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The silent install in a temporary installer home, with no hardware key and a service runner (the
 * procrun.exe setting) that records each command it gets.
 */
public class SilentInstallerAppsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installWithoutTokenStopsBeforeAnyServiceIsRegistered() throws Exception {
        File home = folder.newFolder("home");
        File conf = new File(home, "conf/transport.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("transport.decrypt=false\ntransport.app.home=" + new File(home, "transport")
                + "\nupdater.app.home=" + new File(home, "updater") + "\nmonitoring.app.home="
                + new File(home, "monitoring") + "\n").getBytes(StandardCharsets.UTF_8));
        File calls = new File(home, "calls");
        File runner = folder.newFile("prunsrv");
        Files.write(runner.toPath(), ("#!/bin/sh\necho \"$1\" >> " + calls + "\n").getBytes(StandardCharsets.UTF_8));
        runner.setExecutable(true);

        KeyMaster.getInstance().setPKCS11ConfigFile(null);
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("app.home", home.getAbsolutePath());
        System.setProperty("procrun.exe", runner.getAbsolutePath());
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new SilentInstallerApps().install();
        } finally {
            System.setOut(oldOut);
            System.clearProperty("app.home");
            System.clearProperty("procrun.exe");
        }
        assertFalse("no service command may run", calls.exists());
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("Аппаратный ключ не найден"));
    }
}
