/*
 * Declares methods a and b, each taking a file alone or a file and a string.
 */
package ru.branora.keytool.b;

import java.io.File;

public interface a {

    void a(File s, String s2);

    void b(File s, String s2);

    void a(File s);

    void b(File s);
}
