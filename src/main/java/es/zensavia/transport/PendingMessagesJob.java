/*
 * Runs as a Quartz job with three stages on each run. First, message ids are read through one
 * query object; each message is optionally transformed and then exported with retries, and its
 * state is recorded. Second, records from a separate query, capped when a positive limit is
 * configured, are sent as JSON with the same retry rule. Third, a final call runs on a freshly
 * obtained object. Every indirect call goes through a site$N helper that links a call site once
 * through the SO bootstrap, caches it in a Linkage$ slot and then invokes it. The public static
 * flags and maxAttempts are shared by every instance and decide which steps run.
 */
package es.zensavia.transport;

import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.util.Base64Codec;
import es.zensavia.transport.util.Pause;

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
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.f;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.text.SimpleDateFormat;
import java.util.Map;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationConverter;
import es.zensavia.transport.cheque.Receipt;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Job de Quartz que procesa y exporta los mensajes pendientes.
 */
@DisallowConcurrentExecution
public class PendingMessagesJob implements Job {

    /**
     * Shared slf4j logger for the start, progress and failure traces of every stage; the log4j
     * logger below is used only for the per-failure message lookup in exportPending.
     */
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(PendingMessagesJob.class);

    /**
     * Instancia de org.apache.log4j.Logger.
     */
    private static final Logger f_3 = Logger.getLogger(j$j$1.Y(""));

    private static boolean g = false;

    /**
     * Activa la transformación de los mensajes pendientes.
     */
    public static boolean transformEnabled = false;

    /**
     * Activa la exportación de los mensajes pendientes. Está activado por defecto.
     */
    public static boolean exportEnabled = true;

    /**
     * Selecciona qué contenido del mensaje se exporta.
     */
    public static boolean exportEnvelope;

    /**
     * Número máximo de intentos de exportación de cada mensaje.
     */
    public static int maxAttempts;

    /**
     * Método principal de la implementación del job de Quartz. Invoca a {@code processPending()} y escribe trazas de información.
     *
     * @param jec contexto de ejecución
     */
    @Override
    public void execute(final JobExecutionContext jec) throws JobExecutionException {
        // Quartz calls this on its worker thread; processPending runs synchronously. The first two
        // stages catch every Throwable themselves, so mostly the final stage and the configuration
        // reads can let an unchecked exception escape this method.
        LOG.info(j$j$1.Y(""));
        processPending();
    }

    /**
     * Método principal de procesamiento de los mensajes pendientes.
     */
    public final void processPending() {
        // The start trace is written before any query, so it appears even when both stages find
        // nothing to do.
        LOG.info(j$j$1.Y(""));

        // The store comes from site$0 applied to the object returned by site$1. The same instance
        // is handed to both transformPending and exportPending, so both work against one query
        // object within a run.
        m store = site$0(site$1());
        try {
            // The id list is selected by passing the store and an Integer array built from 8 and 0
            // through site$3 and site$4. The same two codes are used again by exportPending for
            // its final Date query.
            final List<Long> idList = site$2(store, new Integer[]{site$3(8), site$4(0)});
            // An empty list skips transform, export and the completion trace; none of the
            // state-writing calls run.
            if (!idList.isEmpty()) {
                LOG.info(j$j$1.Y(""), site$5(idList.size()));
                // Transform runs before export on the same id list. When both flags are on,
                // transformPending does not save its result, because exportPending later writes
                // each message's state itself.
                if (transformEnabled) {
                    transformPending(idList, store);
                }
                if (exportEnabled) {
                    exportPending(idList, store);
                }
                LOG.info(j$j$1.Y(""));
            }
        } catch (Throwable t2) {
            // Catching Throwable here keeps a failure in the first stage (including an Error) from
            // stopping the JSON stage below.
            LOG.error(j$j$1.Y(""), t2);
        }

        // Valor configurable que, si es positivo, se pasa a la consulta
        int limit = TransportConfig.getInstance().getInt(j$j$1.Y(""), 60);
        // A second query object, separate from the store above, is obtained through site$6 applied
        // to the result of site$7, and is the source that sendJsonMessages reads and updates.
        f_2 folder = site$6(site$7());
        try {
            List<Long> idList;
            // A limit of zero or less uses the four-code query without a cap. Otherwise the cap is
            // passed as an extra int: with the default 60, site$13 receives the folder, 60 and the
            // codes 8, 1008, 0 and 1000.
            if (limit <= 0) {
                // The codes 1000 and 1008 here are the same values that sendJsonMessages tests on
                // each record's c() result and writes back as statuses.
                idList = site$8(folder, new Integer[]{site$9(8), site$10(1008), site$11(0), site$12(1000)});
            } else {
                // Same four codes as the uncapped branch, in the same order, so the only
                // difference between the branches is the extra limit argument.
                idList = site$13(folder, limit, new Integer[]{site$14(8), site$15(1008), site$16(0), site$17(1000)});
            }
            // An empty result skips sending and the completion trace for this stage.
            if (!idList.isEmpty()) {
                LOG.info(j$j$1.Y(""), site$18(idList.size()));
                // sendJsonMessages declares ConfigurationException; it and anything else thrown
                // while sending are caught by the Throwable handler below and only logged.
                sendJsonMessages(idList, folder);
                LOG.info(j$j$1.Y(""));
            }
        } catch (Throwable t2) {
            // As in the first stage, logging and swallowing here lets the final stage still run.
            LOG.error(j$j$1.Y(""), t2);
        }

        // Defaults to true when the key is absent. This block sits outside any try, so an
        // exception from the calls below propagates out of processPending and execute.
        boolean reload = TransportConfig.getInstance().getBoolean(j$j$1.Y(""), true);
        if (reload) {
            LOG.debug(j$j$1.Y(""));
            // The folder variable is reused to hold a fresh object from site$20 over site$21; the
            // earlier query object is no longer referenced after this point.
            folder = site$20(site$21());
            // The int returned by site$19 is discarded; only the call's side effect matters to
            // this method.
            site$19(folder, 1);
        } else {
            // The other branch obtains its object the same way through site$23 and site$24 and
            // then calls site$22 with an extra configured text argument and the value 1.
            folder = site$23(site$24());
            site$22(folder, j$j$1.Y(""), 1);
        }

        // The end trace is reached only if the final stage did not throw.
        LOG.info(j$j$1.Y(""));
    }

    /**
     * Transforma los mensajes pendientes y, si la exportación está desactivada, guarda el resultado.
     *
     * @param idList lista de identificadores de mensajes
     * @param store  store
     */
    private static void transformPending(List<Long> idList, m store) {
        // The transformer is configured once and reused for every id in the list, so a template
        // that fails to load fails every message in this run.
        LOG.debug(j$j$1.Y(""));
        final TransportConfig config = TransportConfig.getInstance();
        String templateName = config.getString(j$j$1.Y(""));
        // site$25 passes the template name read from configuration to this transformer before the
        // loop; every later site$28 call uses that configuration.
        es.zensavia.transport.b.a xslt = new es.zensavia.transport.b.a();
        site$25(xslt, templateName);
        Iterator<Long> idIterator = idList.iterator();
        while (idIterator.hasNext()) {
            final Long id = idIterator.next();
            // site$27 turns the boxed id into a long for site$26, which loads the message from the
            // store.
            Receipt mailMessage = site$26(store, site$27(id));
            // Contenido efectivo del mensaje
            final byte[] content = mailMessage.getRawData();
            // The reply id is passed to the transformation as its second text argument, alongside
            // the decoded content and the Base64 envelope.
            String mailId = mailMessage.getReplyId();
            LOG.debug(j$j$1.Y(""), mailMessage.getReplyId());
            String result;
            int state;
            try {
                byte[] raw = mailMessage.getEnvelope();
                // The raw content is decoded as UTF-8. The envelope bytes are Base64-encoded so
                // that they reach the transformation as text.
                String source = new String(content, StandardCharsets.UTF_8);
                // The transformation output becomes the stored value on success; on failure it is
                // replaced by text derived from the exception.
                result = site$28(xslt, source, mailId, Base64Codec.encode(raw));
                // Información sólo a nivel DEBUG
                LOG.debug(j$j$1.Y(""), source, result);
                // State 2 marks a successful transformation; the failure branches below use 8, 9
                // and 10.
                state = 2;
            } catch (IOException e) {
                // IOException maps to state 8, the same code exportPending writes on an I/O
                // failure. The log text is built by appending the message to a StringBuilder
                // through site$30 and converting it with site$29.
                LOG.error(site$29(site$30(new StringBuilder(j$j$1.Y("")), mailMessage)), e);
                state = 8;
                result = site$31(e);
            } catch (RuntimeException e) {
                // RuntimeException is caught separately so that it maps to 9; IOException is
                // checked, so the two catches never overlap.
                LOG.error(site$32(site$33(new StringBuilder(j$j$1.Y("")), mailMessage)), e);
                state = 9;
                result = site$34(e);
            } catch (Exception e) {
                // Any remaining Exception maps to 10. An Error is not caught here and leaves the
                // loop, skipping the ids after it.
                LOG.error(site$35(site$36(new StringBuilder(j$j$1.Y("")), mailMessage)), e);
                state = 10;
                result = site$37(e);
            }

            // The result is saved only when export is off. Otherwise exportPending overwrites the
            // state for the same message, so saving here would be redundant.
            if (!exportEnabled && state > 0) {
                // site$39 converts the result text to bytes with UTF-8; the Object it returns is
                // cast to byte[] and passed with the state to site$38.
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
    private void exportPending(List<Long> idList, m store) {
        // Export processes ids in list order and stops at the first message that fails after all
        // retries; the ids after it stay untouched until a later run.
        LOG.debug(j$e.R(""));
        // Set by every catch block. It suppresses the final Date query, so that query runs only
        // when every id in the list was exported.
        boolean abort = false;
        final TransportConfig config = TransportConfig.getInstance();
        // Espera antes de procesar cada mensaje
        final int waitTime = config.getInt(j$e.R(""), 0);
        // Declared outside the try so that the catch blocks can record the failure state on the
        // message being processed; it holds the most recently loaded message and is null until the
        // first load succeeds.
        Receipt mailMessage = null;
        try {
            final Iterator<Long> idIterator = idList.iterator();
            while (idIterator.hasNext()) {
                // Each id is unboxed through site$42 and loaded from the store through site$41,
                // the same pattern that transformPending uses.
                mailMessage = site$41(store, site$42(idIterator.next()));

                // Called with each message's id before the wait and the send, so it also runs for
                // a message whose send later fails.
                site$40(mailMessage.getId());
                // Espera antes de procesar cada mensaje
                if (waitTime > 0) {
                    // The wait applies before every message, including the first. With a wait of 5
                    // seconds and 10 ids, the loop spends at least 50 seconds sleeping.
                    LOG.debug(j$e.R(""), site$43(waitTime));
                    Pause.sleepSeconds(waitTime);
                }

                // The reply id becomes the first argument of send, which is the value passed to
                // the producer's a call.
                final String correlationId = mailMessage.getReplyId();
                byte[] content;
                // exportEnvelope is a static flag shared by all instances; when it is true the
                // envelope bytes are sent instead of the raw data.
                if (exportEnvelope) {
                    content = mailMessage.getEnvelope();
                    LOG.debug(j$e.R(""));
                } else {
                    content = mailMessage.getRawData();
                    LOG.debug(j$e.R(""));
                }

                // Número máximo de intentos
                for (int rI = 1; rI <= maxAttempts; rI++) {
                    try {
                        // A new empty header map is passed on every attempt; send and the producer
                        // receive no headers from this path.
                        send(correlationId, j$e.R(""), content, new HashMap<>());
                        // Leaving on success skips the remaining attempts; the message is then
                        // marked as exported below.
                        break;
                    } catch (IOException | ParserConfigurationException | TransformerException e) {
                        // Only the last attempt rethrows, which ends the whole id loop through the
                        // outer catch blocks.
                        if (rI >= maxAttempts) {
                            throw e;
                        }
                        LOG.error(j$e.R(""), e);
                        LOG.debug(j$e.R(""), site$44(maxAttempts - rI));
                    }
                }
                // State 1 with a fixed text converted to UTF-8 bytes marks the message as
                // exported; the boolean that site$45 returns is ignored.
                site$45(store, mailMessage, 1, (byte[]) site$46(j$e.R(""), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // The first failure to survive all retries lands here, after the loop has stopped;
            // messages already marked 1 keep that state.
            LOG.error(j$e.R(""), e);
            // The exception text from site$49 is converted to UTF-8 bytes and stored with state 8
            // on the failing message.
            byte[] messageBytes = (byte[]) site$48(site$49(e), StandardCharsets.UTF_8);
            // Problema en la exportación, no se marca como finalizado
            site$47(store, mailMessage, 8, messageBytes);
            abort = true;
            // Extracción del mensaje de error relevante según el fichero de propiedades
            f_3.error(j$e.R(""), e);
            // The throwable that site$51 returns from the exception supplies the text and the
            // class name that are looked up in configuration.
            Throwable nested = site$51(e);
            String message = site$50(nested);
            String className = site$52(nested.getClass());
            // The whole configuration is converted to Properties on every I/O failure, so a lookup
            // key can be any configured property.
            final Properties p = ConfigurationConverter.getProperties(TransportConfig.getInstance());
            // The nested exception's message is tested first, then its class name; if neither
            // matches through site$53 or site$55, a fixed generic text is logged at info level.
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
            // XML parser or transformer failures map to state 9, matching the code
            // transformPending uses for runtime failures.
            LOG.error(j$e.R(""), e);
            // As in the I/O branch, the error text is stored as UTF-8 bytes on the message that
            // failed.
            site$57(store, mailMessage, 9, (byte[]) site$58(site$59(e), StandardCharsets.UTF_8));
            abort = true;
        } catch (Exception e) {
            // Any other Exception, including unchecked ones from the site helpers, maps to state
            // 10. An Error is not caught and propagates to processPending.
            LOG.error(site$60(site$61(new StringBuilder(j$e.R("")), mailMessage)), e);
            site$62(store, mailMessage, 10, (byte[]) site$63(site$64(e), StandardCharsets.UTF_8));
            abort = true;
        }

        // The Date query runs only after a full pass with no failures. It reuses the codes 8 and 0
        // from the id query, and its result is handed to site$65.
        if (!abort) {
            Date xD = site$66(store, new Integer[]{site$67(8), site$68(0)});
            site$65(xD);
        }
        // The end trace is written whether or not the loop was aborted.
        LOG.debug(j$e.R(""));
    }


    /**
     * Envía el json
     */
    private static void send(final String type, final String operation, final byte[] payload, final Map<String, String> headers) throws IOException, ParserConfigurationException, TransformerException {
        // A producer is obtained through site$69 on every call, including each retry, so this
        // method keeps no producer state between sends.
        final es.zensavia.a.ExchangeServiceClient producer = site$69();

        // Si está habilitado, se indica al productor el identificador del informe según la operación
        final TransportConfig configuration = TransportConfig.getInstance();
        // The report-id step is on by default when the key is absent; when it is off, the
        // producer's c call is skipped entirely.
        if (configuration.getBoolean(j$e.R(""), true)) {
            LOG.debug(j$e.R(""));
            String reportId = null;
            // The case value is read from OperationSwitchMap.a_2 at index f.b(operation) - 1. An
            // index outside the array raises ArrayIndexOutOfBoundsException, which callers catch
            // as a plain Exception and record as state 10.
            switch (OperationSwitchMap.a_2[f.b(operation) - 1]) {
                case 1:
                    reportId = configuration.getString(j$e.R(""));
                    break;
                case 2:
                    reportId = configuration.getString(j$e.R(""));
                    break;
                case 3:
                    reportId = configuration.getString(j$e.R(""));
                    break;
                // Any case other than 1, 2 or 3 leaves reportId null, and the null is still passed
                // to the producer below.
                default:
                    break;
            }
            // The report id is set before the producer's a call, so that call runs with the id
            // chosen for this operation.
            producer.c(reportId);
            LOG.debug(j$e.R(""), operation, reportId);
        }

        // The checked exceptions declared by this method come from this point or from the
        // report-id branch; callers retry only on IOException, ParserConfigurationException and
        // TransformerException.
        producer.a(type, operation, payload, headers);
    }

    /**
     * Método que envía los json indicados a su destino
     */
    private void sendJsonMessages(List<Long> list, f_2 source) throws ConfigurationException {
        // Configuration is read once per call, so changed values take effect on the next job run,
        // not in the middle of a list.
        final TransportConfig configuration = TransportConfig.getInstance();

        // The delay applies before every record, including the first; with 2 seconds and 30
        // records the loop sleeps at least 60 seconds.
        final int delay = configuration.getInt(j$j$1.Y(""), 0); // Tiempo de espera entre cada envio
        // The configured text is passed to a freshly created reader through site$70 before the
        // loop.
        final String type = configuration.getString(j$j$1.Y(""));

        es.zensavia.transport.b.a reader = new es.zensavia.transport.b.a();
        site$70(reader, type);

        // Kept outside the try so the catch blocks can write a status on the record that failed;
        // it is null until the first record is loaded.
        d current = null;
        LOG.debug(j$j$1.Y(""));
        try {
            // Generar una petición para cada uno de los identificadores
            for (Long id : list) {
                if (delay > 0) {
                    LOG.debug(j$j$1.Y(""), site$71(delay));
                    Pause.sleepSeconds(delay);
                }

                // Capturar el error de memoria y reintentar la lectura
                try {
                    // The id is passed boxed, as an Object, to site$72, which loads the record
                    // from the source.
                    current = site$72(source, id);
                } catch (OutOfMemoryError e) {
                    LOG.error(j$j$1.Y(""), e);
                    LOG.debug(j$j$1.Y(""));
                    site$73();
                    site$74();
                    current = site$75(source, id);
                }

                // r and current refer to the same record; the later status checks read current.
                final d r = current;

                // These four values are read once from the record and reused on every retry of the
                // send.
                final String operation = r.f();
                final byte[] payload = r.a();
                final String identifier = r.h();
                final Date completedAt = r.e();
                // A new formatter is created for each record, so no SimpleDateFormat instance is
                // shared between runs or threads.
                SimpleDateFormat format = new SimpleDateFormat(j$j$1.Y(""));
                // The completion date is formatted through site$76 and sent as the single outgoing
                // header.
                final String completedAtS = site$76(format, completedAt);

                // Headers de salida
                Map<String, String> headers = new HashMap<>();
                // The header map is built once per record and the same map is passed to every
                // attempt.
                headers.put(j$j$1.Y(""), completedAtS);

                int attempt = 1;
                // Same retry rule as exportPending: up to maxAttempts calls, logging the remaining
                // count after each failure, rethrowing on the last. With maxAttempts 0 or less no
                // send happens and the record is still marked.
                while (attempt <= maxAttempts) {
                    try {
                        // The record's f() value goes in as send's first parameter and h() as its
                        // second, so the h() value is what send uses to choose the report id.
                        send(operation, identifier, payload, headers);
                        break;
                    } catch (IOException | ParserConfigurationException | TransformerException e) {
                        // Rethrowing on the last attempt leaves the for-each loop, so the
                        // remaining ids are not sent in this run.
                        if (attempt >= maxAttempts) {
                            throw e;
                        } else {
                            LOG.error(j$j$1.Y(""), e);
                            LOG.debug(j$j$1.Y(""), site$77(maxAttempts - attempt));
                        }
                    }
                    // The counter is advanced only after a failed attempt that was not the last;
                    // success leaves through break.
                    attempt++;
                }

                // Marcar json como enviado
                int statusAfter = 1;
                // Records whose c() is 1000 or 1008 move to 1001 and also trigger the extra call
                // through site$79 and site$78 with the record's f() value; every other record gets
                // status 1.
                if (current.c() == 1000 || current.c() == 1008) {
                    statusAfter = 1001;

                    final es.zensavia.transport.e.a q = site$79();
                    site$78(q, current.f());
                }

                // The status and a fixed text converted to UTF-8 bytes are written through
                // site$80; the returned boolean is ignored.
                site$80(source, current, statusAfter, (byte[]) site$81(j$j$1.Y(""), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // An I/O failure gives status 8, except for records with c() 1000 or 1008, which get
            // 1008. For example, a record at 1000 that fails lands at 1008, which is among the
            // codes passed to the query in processPending.
            LOG.error(j$j$1.Y(""), e);
            int statusAfter = 8;
            if (current.c() == 1000 || current.c() == 1008) {
                statusAfter = 1008;
            }
            // The exception text from site$84 is stored as UTF-8 bytes together with the chosen
            // status.
            site$82(source, current, statusAfter, (byte[]) site$83(site$84(e), StandardCharsets.UTF_8));
        } catch (ParserConfigurationException | TransformerException e) {
            // XML configuration or transformer failures map to status 9 whatever the record's c()
            // value.
            LOG.error(j$j$1.Y(""), e);
            site$85(source, current, 9, (byte[]) site$86(site$87(e), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any other Exception maps to status 10; the log text appends the record to a
            // StringBuilder through site$89.
            LOG.error(site$88(site$89(new StringBuilder(j$j$1.Y("")), current)), e);
            site$90(source, current, 10, (byte[]) site$91(site$92(e), StandardCharsets.UTF_8));
        }
        // The end trace is written whether or not the loop was interrupted by a failure.
        LOG.debug(j$j$1.Y(""));
    }

    /**
     * Método bootstrap: descifra la referencia al método destino y la enlaza
     */
    private static Object SO(Object lookup, Object key, Object type, Object encoded) {
        // Bootstrap used by every site helper. It derives a keystream from an 8-character key,
        // XORs it over the encoded reference and reads back an owner class, a method name and a
        // descriptor, then returns a ConstantCallSite bound to that method.
        try {
            char[] keyChars;
            try {
                // Both key and encoded may arrive as char[] or String; the failed cast falls
                // through to toCharArray. A char[] argument is decoded in place, because the cast
                // does not copy it.
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            int[] keyWords = new int[4];
            // Each key word packs two chars, the odd-index char in the high half. For example,
            // chars 0x0061 and 0x0062 at positions 0 and 1 give 0x00620061. Keys shorter than 8
            // chars throw, which ends in BootstrapMethodError.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            char[] data;
            try {
                data = (char[]) encoded;
            } catch (Exception e) {
                data = ((String) encoded).toCharArray();
            }

            // The four state words start at zero on every call and are never reset, so each block
            // of 8 characters is XORed with fresh output that depends on all earlier rounds.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int length = data.length;
            // int arithmetic wraps on overflow; the mixing relies on that wrap, so widening these
            // variables to long would change every decoded character.
            for (int index = 0; index < length; index++) {
                // Regenerar el flujo de clave cada ocho caracteres
                if (index % 8 == 0) {
                    // 48 rounds per block, with the key words used in rotation (round % 4) and the
                    // round number added to each step.
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Positions 0 and 4 use the high 16 bits of state0, 1 and 5 the low bits of
                // state1, 2 and 6 the high bits of state2, 3 and 7 the low bits of state3; the
                // char cast keeps only 16 bits.
                switch (index % 8) {
                    case 0:
                    case 4:
                        data[index] = (char) (state0 >> 16 ^ data[index]);
                        break;
                    case 1:
                    case 5:
                        data[index] = (char) (state1 ^ data[index]);
                        break;
                    case 2:
                    case 6:
                        data[index] = (char) (state2 >> 16 ^ data[index]);
                        break;
                    case 3:
                    case 7:
                        data[index] = (char) (state3 ^ data[index]);
                        break;
                    default:
                        break;
                }
            }

            // Decoded layout: data[1] is the owner name length with the name starting at 2. With
            // data[1] = 5, the owner is chars 2 to 6, data[7] holds the method name length n, the
            // name starts at 8, and the descriptor runs from 8 + n to the end.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            String name = new String(data, data[1] + 3, data[data[1] + 2]);
            String descriptor = new String(data, data[1] + data[data[1] + 2] + 3,
                    data.length - (data[1] + data[data[1] + 2] + 3));
            // The descriptor is resolved with this class's class loader, so every type it names
            // must be visible from PendingMessagesJob.
            MethodType methodType = MethodType.fromMethodDescriptorString(descriptor, PendingMessagesJob.class.getClassLoader());

            MethodHandle target;
            // Any marker other than the invokestatic one is treated as a virtual call, with the
            // receiver becoming the first parameter of the handle.
            switch (data[0]) {
                case '\u00b8': // invokestatic
                    // The lookup is the one each site helper creates for itself, so access checks
                    // run against PendingMessagesJob.
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
                    break;
            }
            // asType adapts the found handle to the type the caller asked for; Linkage$.site then
            // checks that the target type equals that requested type exactly.
            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (Exception e) {
            // Every failure becomes a BootstrapMethodError with no cause, so the original
            // exception is not kept here.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Site helpers share one pattern: read the slot, link on the first use through Linkage$.site
     * with this class's lookup and a MethodType, and cache the call site or the LinkageError. This
     * one returns the store from its h_2 argument and uses slot 0.
     */
    private static m site$0(Object p0) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // The second argument passed to site becomes SO's key, the third the requested
                // type, and the fourth the encoded reference.
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is cached as well, so later calls rethrow the same error through
                // get() instead of linking again.
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static types here to match the call site type exactly: an
            // Object argument and an m result. Changing the cast or the parameter type would throw
            // WrongMethodTypeException.
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows the exception unchanged, checked ones included; writing throw in front
            // of it satisfies the compiler, since pass never returns.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Finds the static method in this class whose shape is type$0 (four Object parameters
     * returning Object), which is the shape of SO. It is cached in slot 1 and shared by every site
     * helper.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(PendingMessagesJob.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError by failure, so
                // that it can be cached like any other linkage failure.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must stay in step with SO's declared parameters and return type, or the findStatic lookup
     * fails.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type of the store call site: one Object argument and an m result, matching the cast in
     * site$0.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(m.class, parameters);
    }

    /**
     * No-argument call site, slot 2, that returns the h_2 object passed to site$0 in
     * processPending.
     */
    private static h_2 site$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * A no-argument type with an h_2 result, shared by site$1, site$7, site$21 and site$24.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(h_2.class, parameters);
    }


    // Each site$N links its call site once and caches the result, including a failed linkage.
    private static List site$2(Object job, Integer[] intArray) {
        // Slot 3: the id query over the store and the Integer code array; its List result feeds
        // the transform and export loops.
        Linkage$ linkage = Linkage$.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(job, intArray);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * The array parameter is typed Integer[] rather than Object, so callers must pass exactly an
     * Integer array.
     */
    private static MethodType type$3() {
        Class<?>[] parameters = {Object.class, Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 4: yields the Integer for the code 8 in the first query's array.
     */
    private static Integer site$3(int index) {
        Linkage$ linkage = Linkage$.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(index);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * One int in and an Integer out; used by every helper that produces a code or a logged count.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Slot 5: yields the Integer for the code 0 in the first query's array.
     */
    private static Integer site$4(int count) {
        Linkage$ linkage = Linkage$.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(count);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 6: produces the Integer logged as the number of pending ids.
     */
    private static Integer site$5(int size) {
        Linkage$ linkage = Linkage$.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(size);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 7: returns the f_2 query object used by the JSON stage, built from the h_2 argument.
     */
    private static f_2 site$6(Object job) {
        Linkage$ linkage = Linkage$.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(7, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linkage.get()).getTarget().invokeExact(job);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Object in and f_2 out; shared by site$6, site$20 and site$23.
     */
    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(f_2.class, parameters);
    }

    /**
     * Slot 8: supplies the h_2 argument for site$6.
     */
    private static h_2 site$7() {
        Linkage$ linkage = Linkage$.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(8, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 9: the uncapped JSON query, used when the configured limit is zero or less.
     */
    private static List site$8(Object job, Integer[] intArray) {
        Linkage$ linkage = Linkage$.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(9, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(job, intArray);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 10: the first code, 8, in the uncapped query's array.
     */
    private static Integer site$9(int offset) {
        Linkage$ linkage = Linkage$.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(10, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(offset);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 11: the second code, 1008, in the uncapped query's array.
     */
    private static Integer site$10(int limit) {
        Linkage$ linkage = Linkage$.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(11, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(limit);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 12: the third code, 0, in the uncapped query's array.
     */
    private static Integer site$11(int step) {
        Linkage$ linkage = Linkage$.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(12, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(step);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 13: the fourth code, 1000, in the uncapped query's array.
     */
    private static Integer site$12(int base) {
        Linkage$ linkage = Linkage$.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(base);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 14: the capped JSON query; the int parameter carries the positive limit read from
     * configuration.
     */
    private static List site$13(Object job, int begin, Integer[] intArray) {
        Linkage$ linkage = Linkage$.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(job, begin, intArray);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * The extra int sits between the query object and the code array, matching the argument order
     * in processPending.
     */
    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class, int.class, Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 15: the code 8 for the capped query.
     */
    private static Integer site$14(int first) {
        Linkage$ linkage = Linkage$.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(first);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 16: the code 1008 for the capped query.
     */
    private static Integer site$15(int last) {
        Linkage$ linkage = Linkage$.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(last);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 17: the code 0 for the capped query.
     */
    private static Integer site$16(int max) {
        Linkage$ linkage = Linkage$.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(max);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 18: the code 1000 for the capped query.
     */
    private static Integer site$17(int min) {
        Linkage$ linkage = Linkage$.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(min);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }


    // Each site method links its call site on first use, caches it (or the linkage error) and invokes it.
    private static Integer site$18(int first) {
        // Slot 19: produces the Integer logged as the number of JSON records found.
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 20: the reload-branch call with the value 1; it returns an int that processPending
     * discards.
     */
    private static int site$19(Object first, int second) {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Object and int in, int out, matching the primitive return cast in site$19.
     */
    private static MethodType type$7() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 21: builds the reload-branch object from the h_2 returned by site$21.
     */
    private static f_2 site$20(Object first) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 22: supplies the h_2 argument for the reload branch.
     */
    private static h_2 site$21() {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 23: the non-reload call, taking the object, a configured text and the value 1.
     */
    private static int site$22(Object first, Object second, int third) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Two Objects and an int, with an int result; the text argument is typed Object at this site.
     */
    private static MethodType type$8() {
        Class<?>[] parameters = {Object.class, Object.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 24: builds the object used by the non-reload branch.
     */
    private static f_2 site$23(Object first) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 25: supplies the h_2 argument for the non-reload branch.
     */
    private static h_2 site$24() {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 26: configures the transformer with the template name; it has no result, so invokeExact
     * must also be called with a void type.
     */
    private static void site$25(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Two Objects and no result; shared by the transformer setup, the reader setup and the extra
     * call on q.
     */
    private static MethodType type$9() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 27: loads a Receipt from the store by a primitive long id during the transform loop.
     */
    private static Receipt site$26(Object first, long second) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            return (Receipt) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Object and long in, Receipt out; the long must come from site$27 or site$42, not from a
     * boxed Long.
     */
    private static MethodType type$10() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType.methodType(Receipt.class, parameters);
    }

    /**
     * Slot 28: unboxes the Long id into the long that the loader call expects.
     */
    private static long site$27(Object first) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The primitive long result is what allows the exact match with type$10's long parameter.
     */
    private static MethodType type$11() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Slot 29: the transformation, taking the transformer, the source text, the reply id and the
     * Base64 envelope, and returning the result text.
     */
    private static String site$28(Object first, Object second, Object third, Object fourth) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third, fourth);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * All four parameters are Object at this site, so the String arguments are passed without
     * casts.
     */
    private static MethodType type$12() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 30: turns the StringBuilder for the IOException log line into a String.
     */
    private static String site$29(Object first) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Object in, String out; shared by every text-producing helper, including the ones that read
     * text from an exception.
     */
    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 31: appends the message to the StringBuilder for the IOException log line and returns
     * the builder.
     */
    private static StringBuilder site$30(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage$.keep(31,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Two Objects in, with a StringBuilder out, so that calls can be nested inside the conversion
     * to String.
     */
    private static MethodType type$14() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 32: derives the stored text from the IOException in transformPending.
     */
    private static String site$31(Object first) {
        Linkage$ linked = Linkage$.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage$.keep(32,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 33: turns the builder for the RuntimeException log line into a String.
     */
    private static String site$32(Object first) {
        Linkage$ linked = Linkage$.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage$.keep(33,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }


    // Each helper links its dynamic call site once, caches it under its own slot
    // and remembers a linkage failure so that later calls rethrow it.
    private static StringBuilder site$33(Object first, Object second) {
        // Slot 34: appends the message for the RuntimeException log line.
        Linkage$ linked = Linkage$.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage$.keep(34,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(34, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 35: derives the stored text from the RuntimeException in transformPending.
     */
    private static String site$34(Object value) {
        Linkage$ linked = Linkage$.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage$.keep(35,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(35, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 36: turns the builder for the generic Exception log line into a String.
     */
    private static String site$35(Object value) {
        Linkage$ linked = Linkage$.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage$.keep(36,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(36, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 37: appends the message for the generic Exception log line.
     */
    private static StringBuilder site$36(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage$.keep(37,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(37, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 38: derives the stored text from the generic Exception in transformPending.
     */
    private static String site$37(Object value) {
        Linkage$ linked = Linkage$.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage$.keep(38,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(38, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 39: writes the transform state and result bytes to the store; the boolean result is
     * ignored by the caller.
     */
    private static boolean site$38(Object first, Object second, int number, byte[] bytes) {
        Linkage$ linked = Linkage$.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage$.keep(39,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(39, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second, number, bytes);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * The shape of every state-writing site: two Objects, an int state and the byte[] payload,
     * with a boolean result.
     */
    private static MethodType type$15() {
        return MethodType.methodType(boolean.class, Object.class, Object.class, int.class, byte[].class);
    }

    /**
     * Slot 40: converts the result text with a Charset to bytes. The result is typed Object, so
     * the caller's cast to byte[] is what enforces the array type.
     */
    private static Object site$39(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage$.keep(40,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(40, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Two Objects in, Object out; shared by every text-to-bytes conversion in this class.
     */
    private static MethodType type$16() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }

    /**
     * Slot 41: the per-message call with each message's id at the start of the export loop.
     */
    private static void site$40(Object value) {
        Linkage$ linked = Linkage$.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage$.keep(41,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(41, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * One Object in and no result; shared by site$40 and site$65.
     */
    private static MethodType type$17() {
        return MethodType.methodType(void.class, Object.class);
    }

    /**
     * Slot 42: loads each message for export, separately linked from the transform loader in slot
     * 27.
     */
    private static Receipt site$41(Object value, long number) {
        Linkage$ linked = Linkage$.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage$.keep(42,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(42, null, e);
            }
        }
        try {
            return (Receipt) ((CallSite) linked.get()).getTarget().invokeExact(value, number);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 43: unboxes each export id to long.
     */
    private static long site$42(Object value) {
        Linkage$ linked = Linkage$.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage$.keep(43,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(43, null, e);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 44: boxes the wait time for the debug trace.
     */
    private static Integer site$43(int number) {
        Linkage$ linked = Linkage$.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage$.keep(44,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(44, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(number);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 45: boxes the number of remaining export attempts for the retry trace.
     */
    private static Integer site$44(int number) {
        Linkage$ linked = Linkage$.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage$.keep(45,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(45, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(number);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 46: writes state 1 with the fixed confirmation bytes after a successful export.
     */
    private static boolean site$45(Object first, Object second, int number, byte[] bytes) {
        Linkage$ linked = Linkage$.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage$.keep(46,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(46, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second, number, bytes);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 47: converts the fixed confirmation text to bytes.
     */
    private static Object site$46(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage$.keep(47,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(47, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 48: writes state 8 and the error bytes after an export I/O failure.
     */
    private static boolean site$47(Object first, Object second, int number, byte[] bytes) {
        Linkage$ linked = Linkage$.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage$.keep(48,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(48, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second, number, bytes);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 49: converts the I/O error text to bytes.
     */
    private static Object site$48(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage$.keep(49,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(49, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Slot 50: derives the stored text from the export IOException.
     */
    private static String site$49(Object p0) {
        Linkage$ linked = Linkage$.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage$.keep(50,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 51: reads the text that is first checked against the configuration properties.
     */
    private static String site$50(Object p0) {
        Linkage$ linked = Linkage$.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage$.keep(51,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 52: returns the Throwable, taken from the IOException, whose text and class name are
     * then looked up.
     */
    private static Throwable site$51(Object p0) {
        Linkage$ linked = Linkage$.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage$.keep(52,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(52, null, error);
            }
        }
        try {
            return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 53: turns the nested exception's class into the name used as the second lookup key.
     */
    private static String site$52(Object p0) {
        Linkage$ linked = Linkage$.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage$.keep(53,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 54: tests the properties against the exception text; a true result selects the first
     * lookup.
     */
    private static boolean site$53(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage$.keep(54,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(54, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 55: reads the properties value for the exception text, which is logged at info level.
     */
    private static String site$54(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 56: tests the properties against the class name when the text did not match.
     */
    private static boolean site$55(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(56, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 57: reads the properties value for the class name.
     */
    private static String site$56(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 58: writes state 9 after a parser or transformer failure during export.
     */
    private static boolean site$57(Object p0, Object p1, int p2, byte[] p3) {
        Linkage$ linked = Linkage$.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(58, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 59: converts that failure's text to bytes.
     */
    private static Object site$58(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(59, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 60: derives the text from the parser or transformer exception.
     */
    private static String site$59(Object p0) {
        Linkage$ linked = Linkage$.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage$.keep(60,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 61: turns the builder for the generic export failure log line into a String.
     */
    private static String site$60(Object p0) {
        Linkage$ linked = Linkage$.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage$.keep(61,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 62: appends the failing message to that log line's builder.
     */
    private static StringBuilder site$61(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage$.keep(62,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(62, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 63: writes state 10 after any other export failure.
     */
    private static boolean site$62(Object p0, Object p1, int p2, byte[] p3) {
        Linkage$ linked = Linkage$.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage$.keep(63,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(63, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 64: converts that failure's text to bytes.
     */
    private static Object site$63(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage$.keep(64,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(64, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 65: derives the text from the generic export exception.
     */
    private static String site$64(Object p0) {
        Linkage$ linked = Linkage$.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage$.keep(65,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 66: receives the Date returned after a fully successful export pass.
     */
    private static void site$65(Object p0) {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(66, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 67: the Date query over the store with the codes 8 and 0, run only when no export
     * failed.
     */
    private static Date site$66(Object p0, Integer[] p1) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(67, null, error);
            }
        }
        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 68: the code 8 for the Date query.
     */
    private static Integer site$67(int p0) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 69: the code 0 for the Date query.
     */
    private static Integer site$68(int p0) {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 70: returns the producer that send uses; it is called again for every send and retry.
     */
    private static es.zensavia.a.ExchangeServiceClient site$69() {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            return (es.zensavia.a.ExchangeServiceClient) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 71: configures the reader created in sendJsonMessages with the configured text.
     */
    private static void site$70(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(71, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 72: boxes the delay between JSON sends for the debug trace.
     */
    private static Integer site$71(int p0) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(72, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 73: the first read of each JSON record by its boxed id.
     */
    private static d site$72(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(73, null, error);
            }
        }
        try {
            return (d) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 74: the first of the two no-argument calls made after an OutOfMemoryError, before the
     * record is read again.
     */
    private static void site$73() {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(74, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 75: the second no-argument call in the OutOfMemoryError path; it runs after site$73.
     */
    private static void site$74() {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(75, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 76: the single re-read of the record after the OutOfMemoryError calls; it is linked
     * separately from slot 73.
     */
    private static d site$75(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(76, null, error);
            }
        }
        try {
            return (d) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 77: formats the completion Date with the per-record formatter, taking the formatter
     * first and the Date second.
     */
    private static String site$76(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 78: boxes the remaining JSON send attempts for the retry trace.
     */
    private static Integer site$77(int p0) {
        Linkage$ linked = Linkage$.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage$.keep(78,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(78, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 79: calls q with the record's f() value for records that were at 1000 or 1008.
     */
    private static void site$78(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage$.keep(79,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(79, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 80: obtains q for that extra call; it is fetched for each matching record.
     */
    private static es.zensavia.transport.e.a site$79() {
        Linkage$ linked = Linkage$.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage$.keep(80,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(80, null, error);
            }
        }
        try {
            return (es.zensavia.transport.e.a) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 81: writes status 1 or 1001 and the confirmation bytes after a successful JSON send.
     */
    private static boolean site$80(Object p0, Object p1, int p2, byte[] p3) {
        Linkage$ linked = Linkage$.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage$.keep(81,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(81, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 82: converts the JSON confirmation text to bytes.
     */
    private static Object site$81(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage$.keep(82,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(82, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 83: writes status 8 or 1008 after a JSON I/O failure.
     */
    private static boolean site$82(Object p0, Object p1, int p2, byte[] p3) {
        Linkage$ linked = Linkage$.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage$.keep(83,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(83, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 84: converts the JSON I/O error text to bytes.
     */
    private static Object site$83(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage$.keep(84,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(84, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 85: derives the text from the JSON IOException.
     */
    private static String site$84(Object p0) {
        Linkage$ linked = Linkage$.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage$.keep(85,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(85, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 86: writes status 9 after a parser or transformer failure in the JSON stage.
     */
    private static boolean site$85(Object p0, Object p1, int p2, byte[] p3) {
        Linkage$ linked = Linkage$.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage$.keep(86,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(86, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 87: converts that failure's text to bytes.
     */
    private static Object site$86(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage$.keep(87,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(87, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 88: derives the text from the parser or transformer exception.
     */
    private static String site$87(Object p0) {
        Linkage$ linked = Linkage$.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage$.keep(88,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(88, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 89: turns the builder for the generic JSON failure log line into a String.
     */
    private static String site$88(Object p0) {
        Linkage$ linked = Linkage$.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage$.keep(89,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 90: appends the failing record to that log line's builder.
     */
    private static StringBuilder site$89(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage$.keep(90,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(90, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 91: writes status 10 after any other JSON failure.
     */
    private static boolean site$90(Object p0, Object p1, int p2, byte[] p3) {
        Linkage$ linked = Linkage$.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage$.keep(91,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(91, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 92: converts that failure's text to bytes.
     */
    private static Object site$91(Object p0, Object p1) {
        Linkage$ linked = Linkage$.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage$.keep(92,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(92, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Slot 93, the last slot in the array: derives the text from the generic JSON exception.
     */
    private static String site$92(Object p0) {
        Linkage$ linked = Linkage$.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage$.keep(93,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(93, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Object in and Throwable out, used only for the nested exception in the export I/O path.
     */
    private static MethodType type$18() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Throwable.class, parameters);
    }

    /**
     * Two Objects in and a boolean out, for the two property tests.
     */
    private static MethodType type$19() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Two Objects in and a String out, for the property reads and the date formatting.
     */
    private static MethodType type$20() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same parameters as the id query but with a Date result, for the query run after a fully
     * successful export.
     */
    private static MethodType type$21() {
        Class<?>[] parameters = {Object.class, Integer[].class};
        return MethodType.methodType(Date.class, parameters);
    }

    /**
     * No arguments, with the producer type as the result.
     */
    private static MethodType type$22() {
        Class<?>[] parameters = {};
        return MethodType.methodType(es.zensavia.a.ExchangeServiceClient.class, parameters);
    }

    /**
     * Two Objects in and a d record out, shared by the first read and the re-read after an
     * OutOfMemoryError.
     */
    private static MethodType type$23() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(d.class, parameters);
    }

    /**
     * No arguments and no result, for the two calls in the OutOfMemoryError path.
     */
    private static MethodType type$24() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * No arguments, returning the object on which the extra JSON call is made.
     */
    private static MethodType type$25() {
        Class<?>[] parameters = {};
        return MethodType.methodType(es.zensavia.transport.e.a.class, parameters);
    }

  /**
   * Holds one linkage result per call site. Slot 1 holds the bootstrap handle; the other slots
   * hold a CallSite or the LinkageError raised while linking it.
   */
  private static final class Linkage$ {
    /**
     * 94 slots cover indexes 0 to 93, the highest used by site$92; a new site needs a larger array
     * and an unused index.
     */
    static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(94);
    final Object value;
    final LinkageError error;

    Linkage$(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * <p>Se guarda el resultado solo si la celda sigue vacía; se devuelve el que quede.
     */
    static Linkage$ keep(int cell, Object value, LinkageError error) {
      // compareAndSet stores only into an empty slot. When two threads link the same site at once,
      // both end up using whichever result was stored first.
      cells.compareAndSet(cell, null, new Linkage$(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        // A cached failure is rethrown on every use, so a site that failed to link never retries
        // during the life of the class.
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // The arguments are the lookup, the key, the requested MethodType and the encoded
        // reference, spread over the bootstrap's four parameters.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Comparing against arguments[2] requires the bound target to match the requested type
        // exactly, which keeps the later invokeExact calls valid.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        // Errors, including BootstrapMethodError from SO, pass through unchanged; any other
        // throwable is wrapped so that callers only need to catch LinkageError.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A cause that is already a LinkageError is returned as is. Otherwise the exception type
      // picks the error: for example, a NoSuchMethodException without a cause becomes a
      // NoSuchMethodError whose cause is that exception.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // IncompatibleClassChangeError is the fallback for reflective failures that match none of
      // the three specific checks below.
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * <p>Se relanza cualquier excepción sin declararla.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // T is erased, so the cast is unchecked and the original throwable is thrown as is. The
      // RuntimeException return type exists only so that callers can write throw in front of the
      // call.
      throw (T) thrown;
    }
  }
}
