package es.zensavia.transport.updater.installer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The updater service install step, run against a service runner (the procrun.exe setting) that
 * records each command it gets and answers 8 ("already installed") to every install.
 */
public class UpdaterInstallerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearRunner() {
        System.clearProperty("procrun.exe");
    }

    @Test
    public void alreadyInstalledServiceIsRemovedAndInstallTriedOnceMore() throws Exception {
        File calls = folder.newFile("calls");
        File runner = folder.newFile("prunsrv");
        Files.write(runner.toPath(), ("#!/bin/sh\necho \"$1\" >> " + calls + "\ncase \"$1\" in //IS//*) exit 8;; esac\n")
                .getBytes(StandardCharsets.UTF_8));
        runner.setExecutable(true);
        System.setProperty("procrun.exe", runner.getAbsolutePath());
        try {
            new UpdaterInstaller().install();
            fail("a service that stays installed must stop the install");
        } catch (InstallerException expected) {
            assertEquals("Ошибка установки. Не удалось удалить уже установленную службу [Transport-Updater]",
                    expected.getMessage());
        }
        assertEquals(Arrays.asList("//IS//Transport-Updater", "//SS//Transport-Updater", "//DS//Transport-Updater",
                "//IS//Transport-Updater"), Files.readAllLines(calls.toPath()));
    }
}
