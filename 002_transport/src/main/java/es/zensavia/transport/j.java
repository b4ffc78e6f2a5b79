package es.zensavia.transport;

import es.zensavia.transport.a.a;
import es.zensavia.transport.util.c;
import es.zensavia.transport.util.i;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.LoggerFactory;

/**
 * Job de Quartz que procesa y exporta los mensajes pendientes.
 */
@DisallowConcurrentExecution
public class j implements Job {

    private static final org.slf4j.Logger e_3 = LoggerFactory.getLogger(j.class);

    /**
     * Instancia de org.apache.log4j.Logger.
     */
    private static final Logger f_3 = Logger.getLogger(j$j$1.Y(""));

    private static boolean g = false;

    /**
     * Activa la transformación de los mensajes pendientes.
     */
    public static boolean a_2 = false;

    /**
     * Activa la exportación de los mensajes pendientes. Está activado por defecto.
     */
    public static boolean b = true;

    /**
     * Selecciona qué contenido del mensaje se exporta.
     */
    public static boolean c_2;

    /**
     * Número máximo de intentos de exportación de cada mensaje.
     */
    public static int d;

    /**
     * Método principal de la implementación del job de Quartz. Invoca a {@code a()} y escribe trazas de información.
     *
     * @param jec contexto de ejecución
     */
    @Override
    public void execute(final JobExecutionContext jec) throws JobExecutionException {
        e_3.info(j$j$1.Y(""));
        a();
    }

    /**
     * Método principal de procesamiento de los mensajes pendientes.
     */
    public final void a() {
        e_3.info(j$j$1.Y(""));

        m store = site$0(site$1());
        try {
            final List<Long> idList = site$2(store, new Integer[]{site$3(8), site$4(0)});
            if (!idList.isEmpty()) {
                e_3.info(j$j$1.Y(""), site$5(idList.size()));
                if (a_2) {
                    a(idList, store);
                }
                if (b) {
                    b(idList, store);
                }
                e_3.info(j$j$1.Y(""));
            }
        } catch (Throwable t2) {
            e_3.error(j$j$1.Y(""), t2);
        }

        // Valor configurable que, si es positivo, se pasa a la consulta
        int limit = a.a().a(j$j$1.Y(""), 60);
        f_2 folder = site$6(site$7());
        try {
            List<Long> idList;
            if (limit <= 0) {
                idList = site$8(folder, new Integer[]{site$9(8), site$10(1008), site$11(0), site$12(1000)});
            } else {
                idList = site$13(folder, limit, new Integer[]{site$14(8), site$15(1008), site$16(0), site$17(1000)});
            }
            if (!idList.isEmpty()) {
                e_3.info(j$j$1.Y(""), site$18(idList.size()));
                a(idList, folder);
                e_3.info(j$j$1.Y(""));
            }
        } catch (Throwable t2) {
            e_3.error(j$j$1.Y(""), t2);
        }

        boolean reload = a.a().a(j$j$1.Y(""), true);
        if (reload) {
            e_3.debug(j$j$1.Y(""));
            folder = site$20(site$21());
            site$19(folder, 1);
        } else {
            folder = site$23(site$24());
            site$22(folder, j$j$1.Y(""), 1);
        }

        e_3.info(j$j$1.Y(""));
    }

    /**
     * Transforma los mensajes pendientes y, si la exportación está desactivada, guarda el resultado.
     *
     * @param idList lista de identificadores de mensajes
     * @param store  store
     */
    private static void a(List<Long> idList, m store) {
        e_3.debug(j$j$1.Y(""));
        final a config = a.a();
        String templateName = config.getString(j$j$1.Y(""));
        es.zensavia.transport.b.a xslt = new es.zensavia.transport.b.a();
        site$25(xslt, templateName);
        Iterator<Long> idIterator = idList.iterator();
        while (idIterator.hasNext()) {
            final Long id = idIterator.next();
            es.zensavia.transport.g.m mailMessage = site$26(store, site$27(id));
            // Contenido efectivo del mensaje
            final byte[] content = mailMessage.c();
            String mailId = mailMessage.h();
            e_3.debug(j$j$1.Y(""), mailMessage.h());
            String result;
            int state;
            try {
                byte[] raw = mailMessage.a();
                String source = new String(content, StandardCharsets.UTF_8);
                result = site$28(xslt, source, mailId, c.b(raw));
                // Información sólo a nivel DEBUG
                e_3.debug(j$j$1.Y(""), source, result);
                state = 2;
            } catch (IOException e) {
                e_3.error(site$29(site$30(new StringBuilder(j$j$1.Y("")), mailMessage)), e);
                state = 8;
                result = site$31(e);
            } catch (RuntimeException e) {
                e_3.error(site$32(site$33(new StringBuilder(j$j$1.Y("")), mailMessage)), e);
                state = 9;
                result = site$34(e);
            } catch (Exception e) {
                e_3.error(site$35(site$36(new StringBuilder(j$j$1.Y("")), mailMessage)), e);
                state = 10;
                result = site$37(e);
            }

            if (!b && state > 0) {
                byte[] value = (byte[]) site$39(result, StandardCharsets.UTF_8);
                site$38(store, mailMessage, state, value);
            }
        }
    }

    /**
     * Exporta e informa los mensajes pendientes.
     *
     * @param idList lista de identificadores de mensajes
     * @param store  store
     */
    private void b(List<Long> idList, m store) {
        e_3.debug(j$e.R(""));
        boolean abort = false;
        final a config = a.a();
        // Espera antes de procesar cada mensaje
        final int waitTime = config.getInt(j$e.R(""), 0);
        es.zensavia.transport.g.m mailMessage = null;
        try {
            final Iterator<Long> idIterator = idList.iterator();
            while (idIterator.hasNext()) {
                mailMessage = site$41(store, site$42(idIterator.next()));

                site$40(mailMessage.g());
                // Espera antes de procesar cada mensaje
                if (waitTime > 0) {
                    e_3.debug(j$e.R(""), site$43(waitTime));
                    i.a(waitTime);
                }

                final String correlationId = mailMessage.h();
                byte[] content;
                if (c_2) {
                    content = mailMessage.a();
                    e_3.debug(j$e.R(""));
                } else {
                    content = mailMessage.c();
                    e_3.debug(j$e.R(""));
                }

                // Número máximo de intentos
                for (int rI = 1; rI <= d; rI++) {
                    try {
                        a(correlationId, j$e.R(""), content, new HashMap<>());
                        break;
                    } catch (IOException | ParserConfigurationException | TransformerException e) {
                        if (rI >= d) {
                            throw e;
                        }
                        e_3.error(j$e.R(""), e);
                        e_3.debug(j$e.R(""), site$44(d - rI));
                    }
                }
                site$45(store, mailMessage, 1, (byte[]) site$46(j$e.R(""), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e_3.error(j$e.R(""), e);
            byte[] messageBytes = (byte[]) site$48(site$49(e), StandardCharsets.UTF_8);
            // Problema en la exportación, no se marca como finalizado
            site$47(store, mailMessage, 8, messageBytes);
            abort = true;
            // Extracción del mensaje de error relevante según el fichero de propiedades
            f_3.error(j$e.R(""), e);
            Throwable nested = site$51(e);
            String message = site$50(nested);
            String className = site$52(nested.getClass());
            final Properties p = a.c();
            if (site$53(p, message)) {
                // Mensaje de la excepción
                f_3.info(site$54(p, message));
            } else if (site$55(p, className)) {
                // Nombre de la clase
                f_3.info(site$56(p, className));
            } else {
                // Mensaje genérico
                f_3.info(j$e.R(""));
            }
        } catch (ParserConfigurationException | TransformerException e) {
            e_3.error(j$e.R(""), e);
            site$57(store, mailMessage, 9, (byte[]) site$58(site$59(e), StandardCharsets.UTF_8));
            abort = true;
        } catch (Exception e) {
            e_3.error(site$60(site$61(new StringBuilder(j$e.R("")), mailMessage)), e);
            site$62(store, mailMessage, 10, (byte[]) site$63(site$64(e), StandardCharsets.UTF_8));
            abort = true;
        }

        if (!abort) {
            Date xD = site$66(store, new Integer[]{site$67(8), site$68(0)});
            site$65(xD);
        }
        e_3.debug(j$e.R(""));
    }
}
