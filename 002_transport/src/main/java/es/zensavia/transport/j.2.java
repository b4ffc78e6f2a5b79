package es.zensavia.transport;

import es.zensavia.transport.a.a;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.f;
import es.zensavia.transport.util.i;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.configuration.ConfigurationException;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.slf4j.LoggerFactory;

/**
 * Se encarga de enviar el json a su destino a través del controller apropiado
 */
@DisallowConcurrentExecution
public class j implements Job {

    private static final org.slf4j.Logger e_3 = LoggerFactory.getLogger(j.class);

    public static boolean b = true;

    /**
     * Número de intentos del envio en caso de error
     */
    public static int d;

    /**
     * Envía el json
     */
    private static void a(final String type, final String operation, final byte[] payload, final Map<String, String> headers) throws IOException, ParserConfigurationException, TransformerException {
        final es.zensavia.a.c producer = site$69();

        // Si está habilitado, se indica al productor el identificador del informe según la operación
        final a configuration = a.a();
        if (configuration.a(j$e.R(""), true)) {
            e_3.debug(j$e.R(""));
            String reportId = null;
            switch (j$1.a_2[f.b(operation) - 1]) {
                case 1:
                    reportId = configuration.a(j$e.R(""));
                    break;
                case 2:
                    reportId = configuration.a(j$e.R(""));
                    break;
                case 3:
                    reportId = configuration.a(j$e.R(""));
                    break;
                default:
                    break;
            }
            producer.c(reportId);
            e_3.debug(j$e.R(""), operation, reportId);
        }

        producer.a(type, operation, payload, headers);
    }

    /**
     * Método que envía los json indicados a su destino
     */
    private void a(List<Long> list, f_2 source) throws ConfigurationException {
        final a configuration = a.a();

        final int delay = configuration.getInt(j$j$1.Y(""), 0); // Tiempo de espera entre cada envio
        final String type = configuration.getString(j$j$1.Y(""));

        es.zensavia.transport.b.a reader = new es.zensavia.transport.b.a();
        site$70(reader, type);

        d current = null;
        e_3.debug(j$j$1.Y(""));
        try {
            // Generar una petición para cada uno de los identificadores
            for (Long id : list) {
                if (delay > 0) {
                    e_3.debug(j$j$1.Y(""), site$71(delay));
                    i.a(delay);
                }

                // Capturar el error de memoria y reintentar la lectura
                try {
                    current = site$72(source, id);
                } catch (OutOfMemoryError e) {
                    e_3.error(j$j$1.Y(""), e);
                    e_3.debug(j$j$1.Y(""));
                    site$73();
                    site$74();
                    current = site$75(source, id);
                }

                final d r = current;

                final String operation = r.f();
                final byte[] payload = r.a();
                final String identifier = r.h();
                final Date completedAt = r.e();
                SimpleDateFormat format = new SimpleDateFormat(j$j$1.Y(""));
                final String completedAtS = site$76(format, completedAt);

                // Headers de salida
                Map<String, String> headers = new HashMap<>();
                headers.put(j$j$1.Y(""), completedAtS);

                int attempt = 1;
                while (attempt <= d) {
                    try {
                        a(operation, identifier, payload, headers);
                        break;
                    } catch (IOException | ParserConfigurationException | TransformerException e) {
                        if (attempt >= d) {
                            throw e;
                        } else {
                            e_3.error(j$j$1.Y(""), e);
                            e_3.debug(j$j$1.Y(""), site$77(d - attempt));
                        }
                    }
                    attempt++;
                }

                // Marcar json como enviado
                int statusAfter = 1;
                if (current.c() == 1000 || current.c() == 1008) {
                    statusAfter = 1001;

                    final es.zensavia.transport.e.a q = site$79();
                    site$78(q, current.f());
                }

                site$80(source, current, statusAfter, (byte[]) site$81(j$j$1.Y(""), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e_3.error(j$j$1.Y(""), e);
            int statusAfter = 8;
            if (current.c() == 1000 || current.c() == 1008) {
                statusAfter = 1008;
            }
            site$82(source, current, statusAfter, (byte[]) site$83(site$84(e), StandardCharsets.UTF_8));
        } catch (ParserConfigurationException | TransformerException e) {
            e_3.error(j$j$1.Y(""), e);
            site$85(source, current, 9, (byte[]) site$86(site$87(e), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e_3.error(site$88(site$89(new StringBuilder(j$j$1.Y("")), current)), e);
            site$90(source, current, 10, (byte[]) site$91(site$92(e), StandardCharsets.UTF_8));
        }
        e_3.debug(j$j$1.Y(""));
    }

    /**
     * Método bootstrap: descifra la referencia al método destino y la enlaza
     */
    private static Object SO(Object lookup, Object key, Object type, Object encoded) {
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            int[] keyWords = new int[4];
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

            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int length = data.length;
            for (int index = 0; index < length; index++) {
                // Regenerar el flujo de clave cada ocho caracteres
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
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

            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            String name = new String(data, data[1] + 3, data[data[1] + 2]);
            String descriptor = new String(data, data[1] + data[data[1] + 2] + 3,
                    data.length - (data[1] + data[data[1] + 2] + 3));
            MethodType methodType = MethodType.fromMethodDescriptorString(descriptor, j.class.getClassLoader());

            MethodHandle target;
            switch (data[0]) {
                case '\u00b8': // invokestatic
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
                    break;
            }
            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static m site$0(Object p0) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            return (m) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(j.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(m.class, parameters);
    }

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

    private static MethodType type$2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(h_2.class, parameters);
    }
}
