/*
 * Sets up a Windows account for a service by running net, ntrights, secedit and icacls through
 * ExecUtil, whose result map is read here under the keys exitValue, stdInput and errInput.
 * createUser drives the sequence: create the user, add it to the Administrators group, make sure
 * Administrators have full inherited access to the parent of app.home, then make sure the user may
 * log on as a service. Both repair steps follow a check, fix, recheck pattern and only log an
 * error when the recheck still fails. Helper files are placed under app.home/bin.
 */
package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.updater.installer.util.ExecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountManager {
    private final static Logger log = LoggerFactory.getLogger(AccountManager.class);
    /**
     * Leading slash makes the resource resolve from the classpath root; getNTRightsPath copies
     * this bundled executable out to disk before each use.
     */
    private static final String NAME_OF_NTRIGHTS = "/ntrights.exe";
    public static final String DEFAULT_USER = "utm";
    public static final String DEFAULT_SETUP_DIR = "TT";
    public static final String BIN_DIR = "bin";
    private static final String GRANT_RIGHT_COMMAND_PATTERN = "{0} +r {1} -u {2} -m \\\\%COMPUTERNAME%";
    private final static String CHECK_UTM_LOGON_SERVICE_COMMAND = "secedit /export /areas USER_RIGHTS /cfg ";
    /**
     * Both privilege names are found by plain substring search in secedit export lines; the deny
     * name does not contain the allow name, so each line matches at most one of them.
     */
    private static final String SEVICE_LOGON_RIGHT = "SeServiceLogonRight";
    private static final String SEVICE_DENY_LOGON_RIGHT = "SeDenyServiceLogonRight";


    /**
     * Deny entries in the export are recognised by SID, but ntrights is given account names, so
     * each well-known principal has an English and a Russian display name and both are tried,
     * since the name that exists depends on the system language.
     */
    private static final String EVERYONE_SID = "S-1-1-0";
    private static final String EVERYONE_EN = "Everyone";
    private static final String EVERYONE_RU = "Все";

    private static final String LOCAL_ACCOUNT_SID = "S-1-5-113";
    private static final String LOCAL_ACCOUNT_EN = "Local account";
    private static final String LOCAL_ACCOUNT_RU = "Локальная учетная запись";

    private static final String LOCAL_AND_ADMINISTRATORS_SID = "S-1-5-114";
    private static final String LOCAL_AND_ADMINISTRATORS_EN = "Local account and member of Administrators group";
    private static final String LOCAL_AND_ADMINISTRATORS_RU = "Локальная учетная запись и член группы \\\"Администраторы\\\"";

    /**
     * Read once per instance; every method that builds a path from it needs the property set
     * before the instance is constructed.
     */
    String appHome = System.getProperty("app.home");


    /**
     * The exit value is only logged, so createUser carries on even when net reports an error such
     * as an existing account.
     */
    public void addUser(String userName, String password) throws IOException {
        log.info("Добавляем пользователя [{}]", userName);
        List<String> addUserCommand = new ArrayList<>();
        addUserCommand.add("net");
        addUserCommand.add("user");
        addUserCommand.add(userName);
        addUserCommand.add(password);
        addUserCommand.add("/add");
        Map <String, String> result = ExecUtil.execute(addUserCommand);
        log.debug("Exit value: [{}]", result.get("exitValue"));
        log.debug("Std input: [{}]", result.get("stdInput"));
        log.debug("Err input: [{}]", result.get("errInput"));
    }

    public void deleteUser(String userName) throws IOException {
        log.info("Удаляем пользователя [{}]", userName);
        List<String> deleteUserCommand = new ArrayList<>();
        deleteUserCommand.add("net");
        deleteUserCommand.add("user");
        deleteUserCommand.add(userName);
        deleteUserCommand.add("/delete");
        Map<String, String> result = ExecUtil.execute(deleteUserCommand);
        log.debug("Exit value: [{}]", result.get("exitValue"));
        log.debug("Std input: [{}]", result.get("stdInput"));
        log.debug("Err input: [{}]", result.get("errInput"));
    }

    /**
     * Each call extracts ntrights.exe into app.home/bin again and runs "ntrights +r right -u
     * user"; the outcome is only logged.
     */
    public void grantUserRight(String right, String user) throws IOException {
        log.info("Предоставить пользователю [{}] право [{}]", user, right);
        String binDir = Paths.get(appHome, BIN_DIR).toString();
        List<String> grantUserRightCommand = new ArrayList<>();
        grantUserRightCommand.add(getNTRightsPath(binDir));
        grantUserRightCommand.add("+r");
        grantUserRightCommand.add(right);
        grantUserRightCommand.add("-u");
        grantUserRightCommand.add(user);
        Map<String, String> result = ExecUtil.execute(grantUserRightCommand);
        log.debug("Exit value: [{}]", result.get("exitValue"));
        log.debug("Std input: [{}]", result.get("stdInput"));
        log.debug("Err input: [{}]", result.get("errInput"));
    }

    /**
     * Same as grantUserRight but with -r; checkUserRight calls it once per language variant, so
     * one of each pair is expected to fail.
     */
    public void revokeUserRight(String right, String user) throws IOException {
        log.info("Отменить для пользователя [{}] право [{}]", user, right);
        String binDir = Paths.get(appHome, BIN_DIR).toString();
        List<String> grantUserRightCommand = new ArrayList<>();
        grantUserRightCommand.add(getNTRightsPath(binDir));
        grantUserRightCommand.add("-r");
        grantUserRightCommand.add(right);
        grantUserRightCommand.add("-u");
        grantUserRightCommand.add(user);
        Map<String, String> result = ExecUtil.execute(grantUserRightCommand);
        log.debug("Exit value: [{}]", result.get("exitValue"));
        log.debug("Std input: [{}]", result.get("stdInput"));
        log.debug("Err input: [{}]", result.get("errInput"));
    }

    /**
     * The recheck sees the policy after both the grant made here and any deny entries that
     * checkUserRight revoked during the first check.
     */
    public void proccessUserRights(String user) throws IOException {
        if (!checkUserRight(user)) {
            grantUserRight(SEVICE_LOGON_RIGHT, user);
            if (!checkUserRight(user)) {
                log.error("Есть ограничения на вход в качестве службы от имени [{}]", user);
            }
        }
    }

    /**
     * Exports the local user-rights policy to bin/seceditout.cfg and scans it line by line;
     * checkResult stays true once any line matches, and the loop still visits every line so all
     * deny entries get handled. Example: a line "SeServiceLogonRight = *S-1-5-20,utm" with user
     * utm sets the result to true.
     */
    public boolean checkUserRight(String user) throws IOException {
        boolean checkResult = false;
        log.info("Проверка прав пользователя[{}] на вход в систему в качестве службы", user);
        String binDir = Paths.get(appHome, BIN_DIR).toString();
        String secEditOut = Paths.get(binDir, "seceditout.cfg").toString();
        
        List<String> checkUserRightCommand = new ArrayList<>();
        checkUserRightCommand.add("secedit");
        checkUserRightCommand.add("/export");
        checkUserRightCommand.add("/areas");
        checkUserRightCommand.add("USER_RIGHTS");
        checkUserRightCommand.add("/cfg");
        checkUserRightCommand.add(secEditOut);
        Map<String, String> result = ExecUtil.execute(checkUserRightCommand);
        log.debug("Exit value: [{}]", result.get("exitValue"));
        log.debug("Std input: [{}]", result.get("stdInput"));
        log.debug("Err input: [{}]", result.get("errInput"));
        List<String> rightsList;
        // The export is decoded as UTF-16LE, so the code relies on secedit writing that encoding;
        // if no file exists the FileNotFoundException propagates out of this method.
        try (InputStream rightsIn = new FileInputStream(secEditOut)) {
            rightsList = IOUtils.readLines(rightsIn, StandardCharsets.UTF_16LE);
        }
        for (String rightLine : rightsList) {
            if (rightLine.contains(SEVICE_LOGON_RIGHT) && rightLine.contains(user)) {
                log.info("Пользователь [{}] внесен в список пользователей для входа в качестве службы", user);
                checkResult = true;
            }
            // A deny line may name several principals, so each SID is tested independently and
            // revoking one does not skip the others.
            if (rightLine.contains(SEVICE_DENY_LOGON_RIGHT)) {
                if (rightLine.contains(EVERYONE_SID)) {
                    log.error("ВНИМАНИЕ!!! Всем пользователям запрещен вход в качестве службы!");
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, EVERYONE_RU);
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, EVERYONE_EN);
                }
                if (rightLine.contains(LOCAL_ACCOUNT_SID)) {
                    log.error("ВНИМАНИЕ!!! Всем локальным пользователям запрещен вход в качестве службы!");
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, LOCAL_ACCOUNT_RU);
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, LOCAL_ACCOUNT_EN);

                }
                if (rightLine.contains(LOCAL_AND_ADMINISTRATORS_SID)) {
                    log.error("ВНИМАНИЕ!!! Всем локальным пользователям и группе администраторы запрещен вход в качестве службы!");
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, LOCAL_AND_ADMINISTRATORS_RU);
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, LOCAL_AND_ADMINISTRATORS_EN);

                }
                if (rightLine.contains(user)) {
                    log.error("ВНИМАНИЕ!!! Пользователю [{}] запрещен вход в качестве службы!", user);
                    revokeUserRight(SEVICE_DENY_LOGON_RIGHT, user);
                }
            }
        }
        return checkResult;
    }

    /**
     * Overwrites any existing destDir/ntrights.exe with the bundled copy and returns its absolute
     * path; destDir must already exist for the FileOutputStream to open.
     */
    private String getNTRightsPath(String destDir) throws IOException {
        try (InputStream in = AccountManager.class.getResourceAsStream(NAME_OF_NTRIGHTS)) {
            File destFile = new File(destDir, "ntrights.exe");
            try (OutputStream out = new FileOutputStream(destFile)) {
                IOUtils.copy(in, out);
            }
            return destFile.getAbsolutePath();
        }
    }

    /**
     * The group name depends on the system language, so Russian, English and German names are
     * tried in order until net exits with "0". Example: on an English system the Russian attempt
     * fails, the English one succeeds and the German one is never run; if all three fail, nothing
     * beyond the logged output signals it.
     */
    public void addToAdministratorsGroup(String userName) throws IOException {
        log.info("Добавление пользователя [{}] в группу Администраторы", userName);
        String[] adminNames = {"Администраторы", "Administrators", "Administratoren"};
        for (String adminName : adminNames) {
            List<String> addToAdminUserCommand = new ArrayList<>();
            addToAdminUserCommand.add("net");
            addToAdminUserCommand.add("localgroup");
            addToAdminUserCommand.add(adminName);
            addToAdminUserCommand.add(userName);
            addToAdminUserCommand.add("/add");
            Map <String, String> result = ExecUtil.execute(addToAdminUserCommand);
            log.debug("Exit value: [{}]", result.get("exitValue"));
            log.debug("Std input: [{}]", result.get("stdInput"));
            log.debug("Err input: [{}]", result.get("errInput"));
            if (result.get("exitValue").equals("0")) break;
        }
    }

    public void proccessAccessList(String user) throws IOException {
        if (!checkAccessList(user)) {
            changeAccessList(user);
            if (!checkAccessList(user)) {
                log.error("Есть ограничения на доступ к папке транспорта");
            }
        }
    }

    public boolean checkAccessList(String user) throws IOException {
        boolean fullAccess = false;
        boolean denyAccess = false;
        String defaultPath = new File(appHome).getCanonicalFile().getParent();
        log.info("Проверка прав доступа на папку [{}] для пользователя [{}] в группе Администраторы", defaultPath, user);
        List<String> checkAccessListCommand = new ArrayList<>();
        checkAccessListCommand.add("icacls");
        checkAccessListCommand.add(defaultPath);
        Map<String, String> result = ExecUtil.execute(checkAccessListCommand);
        log.debug("Exit value: [{}]", result.get("exitValue"));
        log.debug("Std input: [{}]", result.get("stdInput"));
        log.debug("Err input: [{}]", result.get("errInput"));
        if (result.get("exitValue").equals("0")) {
            String stdIn = result.get("stdInput");

            // Only lines naming the Administrators group in Russian or English are inspected.
            String[] stdInLines = stdIn.split("\n");
            for (String line : stdInLines) {
                if (line.contains("Администраторы") || line.contains("Administrators")) {
                   if (line.contains("DENY")) {
                        log.info("Есть ограничения доступа [{}], которые необходимо устранить", line);
                        denyAccess = true;
                    }
                   // Full access means full control (F) inherited by both files (OI) and
                   // subfolders (CI); for example "BUILTIN\Administrators:(OI)(CI)(F)" sets
                   // fullAccess.
                   if (line.contains("(OI)") && line.contains("(CI)") && line.contains("(F)")) {
                        fullAccess = true;
                   }
                }
            }
            // A DENY entry wins even when a full grant is also present, because deny entries take
            // precedence in Windows access checks.
            if (denyAccess || !fullAccess) {
                log.info("Отсутствует полный доступ к папке и ее вложениям");
                return false;
            } else {
                return true;
            }
        } else {
            log.error("Не удалось проверить права доступа!!!");
            return false;
        }
    }

    /**
     * /grant:r replaces the group's explicit grants with full control inherited by files and
     * subfolders; the loop stops at the first group name icacls accepts with exit value "0".
     */
    public void changeAccessList(String user) throws IOException {
        String defaultPath = new File(appHome).getCanonicalFile().getParent();
        log.info("Попытка дать полные права доступа на папку [{}] для группы Администраторы", defaultPath, user);
        String[] names = {"Администраторы", "Administrators"};
        for (String name : names) {
            List<String> checkAccessListCommand = new ArrayList<>();
            checkAccessListCommand.add("icacls");
            checkAccessListCommand.add(defaultPath);
            checkAccessListCommand.add("/grant:r");
            checkAccessListCommand.add("\"" + name + "\"");
            checkAccessListCommand.add("(OI)(CI)F");
            Map<String, String> result = ExecUtil.execute(checkAccessListCommand);
            log.debug("Exit value: [{}]", result.get("exitValue"));
            log.debug("Std input: [{}]", result.get("stdInput"));
            log.debug("Err input: [{}]", result.get("errInput"));
            if (result.get("exitValue").equals("0")) break;
        }
    }

    /**
     * Order matters: the account must exist before it can join the group, and group membership
     * comes before the access check because that check looks only at Administrators entries. An
     * IOException from any step stops the remaining steps, while non-zero exit codes do not.
     */
    public void createUser(String user, String password) throws IOException, URISyntaxException {
        addUser(user, password);
        addToAdministratorsGroup(user);
        proccessAccessList(user);
        proccessUserRights(user);
    }
}
