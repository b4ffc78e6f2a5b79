package es.zensavia.http;

import es.zensavia.transport.a_2;
import es.zensavia.transport.d_2;
import es.zensavia.transport.g.h;
import es.zensavia.transport.g.l;
import es.zensavia.transport.o;
import es.zensavia.transport.util.c;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.derby.iapi.error.StandardException;
import org.slf4j.LoggerFactory;

/**
 * Базовый абстрактный сервлет: пути к файлам, криптография, отправка сообщений.
 */
public abstract class AbstractServlet extends HttpServlet {
    private static final org.slf4j.Logger a_3 = LoggerFactory
            .getLogger(AbstractServlet.class);
    private boolean e = false;

    /**
     * Загружает криптографические данные из файла с указанным именем.
     */
    private static ru.branora.crypto.g a(String name) throws ConfigurationException,
            IOException, GeneralSecurityException {
        try {
            a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            ru.branora.crypto.c crypto = ru.branora.crypto.c.a();
            File file = c(name);
            FileInputStream stream = new FileInputStream(file);
            Throwable primary = null;
            byte[] bytes;
            try {
                try {
                    bytes = IOUtils.toByteArray(stream);
                } catch (Throwable thrown) {
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                // закрытие потока с сохранением подавленного исключения
                if (primary != null) {
                    try {
                        site$260(stream);
                    } catch (Throwable closeError) {
                        site$261(primary, closeError);
                    }
                } else {
                    site$262(stream);
                }
                throw thrown;
            }
            site$263(stream);
            if (a_3.isDebugEnabled()) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), name,
                        "[" + bytes.length + " bytes]");
            }
            ru.branora.crypto.g result = crypto.a(bytes);
            a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    protected abstract byte[] a(String requestPath,
                                HttpServletRequest request) throws ServletException, IOException;

    /**
     * Удаляет файл с указанным именем, если он существует.
     */
    private static void b(String name) {
        if (site$264(name)) {
            return;
        }
        File file;
        if (!site$265(file = c(name))) {
            return;
        }
        if (site$266(file)) {
            return;
        }
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$267(file));
        try {
            site$268(site$269(file));
        } catch (Exception ex) {
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""), site$270(file), ex);
        }
    }

    /**
     * Полный путь к файлу с указанным именем.
     */
    private static File c(String name) {
        File parentDirectory;
        es.zensavia.transport.a.a config = es.zensavia.transport.a.a.b();
        if (config.b(DiagnosisServlet$AbstractServlet$2.F(""))) {
            parentDirectory = new File(config.a(DiagnosisServlet$AbstractServlet$2.F("")));
        } else {
            String homeDirectory = config
                    .getString(DiagnosisServlet$AbstractServlet$2.F(""));
            parentDirectory = new File(homeDirectory,
                    DiagnosisServlet$AbstractServlet$2.F(""));
        }
        return new File(parentDirectory, name);
    }

    /**
     * Сохраняет поток данных в файл.
     */
    protected static File a(String name, InputStream stream)
            throws IOException {
        try {
            File file = c(name);
            FileOutputStream output = new FileOutputStream(file);
            Throwable primary = null;
            try {
                try {
                    IOUtils.copy(stream, output);
                } catch (Throwable thrown) {
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                // закрытие потока с сохранением подавленного исключения
                if (primary != null) {
                    try {
                        site$271(output);
                    } catch (Throwable closeError) {
                        site$272(primary, closeError);
                    }
                } else {
                    site$273(output);
                }
                throw thrown;
            }
            site$274(output);
            return file;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Отправляет сообщение; при ошибке с определённым SQLSTATE повторяет отправку.
     */
    private static void a(l message) {
        try {
            es.zensavia.transport.h transport = es.zensavia.transport.h.a();
            o transmitter = transport.c();
            try {
                transmitter.a(message.h());
            } catch (Exception ex) {
                Throwable cause = a_2.a(ex);
                if (cause instanceof StandardException) {
                    StandardException exception = (StandardException) cause;
                    if (site$275(DiagnosisServlet$AbstractServlet$2.F(""),
                            exception.getSQLState())) {
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""),
                                site$276(site$277(site$278())));
                        site$279();
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""),
                                site$280(site$281(site$282())));
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                        transmitter.a(message.h());
                        return;
                    }
                }
                throw ex;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Отправляет сообщение с подтверждением; при ошибке с определённым SQLSTATE
     * повторяет отправку.
     */
    private static void a(l message, h receiptHandler) {
        try {
            es.zensavia.transport.h transport = es.zensavia.transport.h.a();
            o transmitter = transport.c();
            boolean already = false;
            try {
                already = transmitter.a(message, 0, message.f());
                if (receiptHandler != null) {
                    transmitter.b(receiptHandler);
                }

            } catch (Exception ex) {
                Throwable cause = a_2.a(ex);
                if (cause instanceof StandardException) {
                    StandardException exception = (StandardException) cause;
                    if (site$283(a$AbstractServlet$1.H(""), exception.getSQLState())) {
                        a_3.debug(a$AbstractServlet$1.H(""),
                                site$284(site$285(site$286())));
                        site$287();
                        a_3.debug(a$AbstractServlet$1.H(""),
                                site$288(site$289(site$290())));
                        a_3.debug(a$AbstractServlet$1.H(""));
                        if (!already) {
                            transmitter.a(message, 0, message.f());
                        }
                        if (receiptHandler != null) {
                            transmitter.b(receiptHandler);
                        }
                        return;
                    }
                }
                throw ex;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }

    }

    @Override
    public void destroy() {
        a_3.info(site$291(site$292(new StringBuilder(a$AbstractServlet$1.H("")),
                getServletName())));

        super.destroy();
        try {
            a_3.info(a$AbstractServlet$1.H(""));
            ru.branora.crypto.c.b();
        } catch (Exception ex) {
            a_3.error(a$AbstractServlet$1.H(""), ex);
        }
    }

    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
        response.setContentType(DiagnosisServlet$AbstractServlet$2.F(""));
        response.setCharacterEncoding(DiagnosisServlet$AbstractServlet$2.F(""));
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter writer = response.getWriter();
        Date lastOpenSession;
        String message;
        if ((lastOpenSession = d_2.a()) == null) {
            message = c.b();
        } else {
            message = c.a(DiagnosisServlet$AbstractServlet$2.F(""),
                    site$293(site$294(lastOpenSession)));
        }
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), message);
        site$295(writer, message);
        site$296(writer);
    }
}
