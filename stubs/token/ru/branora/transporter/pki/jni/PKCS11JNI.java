/*
 * Stand-in for the native PKCS#11 bridge (JNI over the token maker's PKCS#11 library), as the installer's
 * app.j uses it: open the library by path, look a slot up by token name, finalize.
 * No device is present: the library file must exist, and the token slots are the names listed, in slot
 * order, in the system property pkcs11.token.slots (comma separated; none when unset).
 */
package ru.branora.transporter.pki.jni;

import java.io.File;

public class PKCS11JNI {

    private final String[] slots;
    private boolean finalized;

    public PKCS11JNI(String libraryPath) {
        if (libraryPath == null || !new File(libraryPath).isFile()) {
            throw new UnsatisfiedLinkError("PKCS#11 library not found: " + libraryPath);
        }
        String list = System.getProperty("pkcs11.token.slots", "").trim();
        this.slots = list.isEmpty() ? new String[0] : list.split("\\s*,\\s*");
    }

    /** Index of the slot holding the token of that name; -1 when no such token is present. */
    public int findSlot(String tokenName) {
        if (finalized) {
            throw new IllegalStateException("PKCS#11 library already finalized");
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].equals(tokenName)) {
                return i;
            }
        }
        return -1;
    }

    public void cFinalize() {
        finalized = true;
    }
}
