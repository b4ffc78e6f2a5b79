package es.zensavia.callsite;

import es.zensavia.transport.StringDecoder;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;

import ru.branora.keytool.model.KeyMode;

public final class Phrase {
  private final String text;

  private Phrase(String text) {
    this.text = text;
  }

  public static Phrase empty() {
    return new Phrase("");
  }

  @Override
  public final String toString() {
    return text;
  }

  /**
   * Añade el texto formateado solo si {@code other} no está en blanco.
   */
  public final Phrase append(String other) {
    String result = text;
    if (StringUtils.isNotBlank(other)) {
      result = callSite0(callSite1(callSite2(new StringBuilder(), result),
          callSite3(StringDecoder.decode(""), new Object[]{other})));
    }
    return new Phrase(result);
  }

  /**
   * Aplica la regla indicada por {@code ruleChar} segun el modo.
   */
  public final Phrase applyRule(KeyMode mode, String ruleChar) {
    Phrase current = new Phrase(text);

    switch (mode) {
      case FORMATTED: {
        // Se elige la regla en dos pasos: primero el valor numerico, luego la comparacion.
        int rule = -1;
        switch (callSite4(ruleChar)) {
          case 81440:
            if (callSite5(ruleChar, StringRevealer.reveal(""))) {
              rule = 1;
            }
            break;
          case 32118732:
            if (callSite6(ruleChar, StringRevealer.reveal(""))) {
              rule = 0;
            }
            break;
          default:
            break;
        }
        switch (rule) {
          case 0:
            return current;
          case 1: {
            String value = StringRevealer.reveal("");
            String suffix = callSite7(StringRevealer.reveal(""), new Object[]{value});
            current = new Phrase(callSite8(callSite9(callSite10(new StringBuilder(), current.text), suffix)));
            return current;
          }
          default:
            throw new IllegalArgumentException(callSite11(StringRevealer.reveal(""), new Object[]{ruleChar}));
        }
      }
      case PLAIN:
        break;
      default:
        throw new IllegalArgumentException(callSite12(StringRevealer.reveal(""), new Object[]{mode}));
    }

    return current;
  }

  // ----Operaciones Simples----

  public final Phrase wrap(String wrapper) {
    String suffix = callSite13(StringDecoder.decode(""), new Object[]{wrapper});
    return new Phrase(callSite14(callSite15(callSite16(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase addSeparator() {
    String suffix = StringRevealer.reveal("");
    return new Phrase(callSite17(callSite18(callSite19(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase addNewline() {
    String suffix = StringDecoder.decode("");
    return new Phrase(callSite20(callSite21(callSite22(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase prepend(String word) {
    String suffix = callSite23(StringRevealer.reveal(""), new Object[]{word});
    return new Phrase(callSite24(callSite25(callSite26(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase addSlash() {
    String suffix = StringRevealer.reveal("");
    return new Phrase(callSite27(callSite28(callSite29(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase appendPath(String folder) {
    String suffix = callSite30(StringDecoder.decode(""), new Object[]{folder});
    return new Phrase(callSite31(callSite32(callSite33(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase insertLeft(String tag) {
    String suffix = callSite34(StringDecoder.decode(""), new Object[]{tag});
    return new Phrase(callSite35(callSite36(callSite37(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase insertRight(String tag) {
    String suffix = callSite38(StringDecoder.decode(""), new Object[]{tag});
    return new Phrase(callSite39(callSite40(callSite41(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase surround(String content) {
    String suffix = callSite42(StringRevealer.reveal(""), new Object[]{content});
    return new Phrase(callSite43(callSite44(callSite45(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase quote(String content) {
    String suffix = callSite46(StringDecoder.decode(""), new Object[]{content});
    return new Phrase(callSite47(callSite48(callSite49(new StringBuilder(), this.text), suffix)));
  }

  public final Phrase bracket(String content) {
    String suffix = callSite50(StringDecoder.decode(""), new Object[]{content});
    return new Phrase(callSite51(callSite52(callSite53(new StringBuilder(), this.text), suffix)));
  }

  /****************** CONFIGURACION DE LOS CALL SITES *****************/

    // Descifra el destino de un sitio de llamada y lo devuelve como ConstantCallSite.
    private static Object linkSite(Object lookup, Object siteName, Object typeObj, Object encryptedData) {
        try {
            // La clave llega como char[] o como String
            char[] name;
            try {
                name = (char[]) siteName;
            } catch (Exception e) {
                name = ((String) siteName).toCharArray();
            }

            // Construir la clave de 128 bits
            int[] k = new int[4];
            k[0] = (name[1] << 16) | name[0];
            k[1] = (name[3] << 16) | name[2];
            k[2] = (name[5] << 16) | name[4];
            k[3] = (name[7] << 16) | name[6];

            char[] data;
            try {
                data = (char[]) encryptedData;
            } catch (Exception e) {
                data = ((String) encryptedData).toCharArray();
            }
            int dataLen = data.length;

            {
                int s0, s1, s2, s3;
                s0 = s1 = s2 = s3 = 0;

                for (int i = 0; i < dataLen; i++) {
                    if (i % 8 == 0) {
                        for (int r = 0; r <= 47; r++) {
                            int t = r % 4;

                            // Mezcla del estado con la clave
                            s1 += s0 + ((s0 << 6) ^ (s0 >> 8)) + (k[t] + r);
                            s0 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (k[t] + r);
                            s3 += s2 + ((s2 << 6) ^ (s2 >> 8)) + (k[t] + r);
                            s2 += s3 + ((s3 << 6) ^ (s3 >> 8)) + (k[t] + r);
                        }
                    }

                    switch (i % 8) {
                        case 0: case 4: data[i] ^= (char)(s0 >> 16); break;
                        case 1: case 5: data[i] ^= (char)(s1); break;
                        case 2: case 6: data[i] ^= (char)(s2 >> 16); break;
                        case 3: case 7: data[i] ^= (char)(s3); break;
                    }
                }
            }

            // Formato: tipo(1) + longClase(1) + clase + longMetodo(1) + metodo + descriptor
            int offset = 2 + data[1];
            String targetClassName = new String(data, 2, data[1]);
            String targetMname = new String(data, offset + 1, data[offset]);
            String methodTypeArgs = new String(data, offset + data[offset] + 1, dataLen - (offset + data[offset] + 1));

            Class<?> targetClass = Class.forName(targetClassName);
            MethodType targetType = MethodType.fromMethodDescriptorString(methodTypeArgs, Phrase.class.getClassLoader());
            MethodHandles.Lookup l = (MethodHandles.Lookup) lookup;

            switch (data[0]) {
                    case '\u00b8': // STATIC
                        return new ConstantCallSite(l.findStatic(targetClass, targetMname, targetType).asType((MethodType) typeObj));
                    default: // VIRTUAL
                        return new ConstantCallSite(l.findVirtual(targetClass, targetMname, targetType).asType((MethodType) typeObj));
            }

        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    /*********************** CONFIGURACION BOOTSTRAP ***********************/
    private static MethodHandle bootstrap() {
        CallSiteLinker CSL = CallSiteLinker.table.get(1);
        if (CSL == null) {
            try {
                CSL = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(Phrase.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                CSL = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) CSL.get();
    }

    /*************************** CLASE LINKER BOOTSTRAP ***************************/
    private static final class CallSiteLinker {
        final Object constant;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinker> table = new AtomicReferenceArray<>(55);

        CallSiteLinker(Object constant, LinkageError error) {
             this.constant = constant;
             this.error = error; // null si vinculacion exitosa
        }

        static CallSiteLinker keep(int i, Object constant, LinkageError error) {
            table.compareAndSet(i, null, new CallSiteLinker(constant, error));
            return table.get(i);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return constant;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            Object ret;
            try {
                ret = bootstrap.invokeWithArguments(args);
                if (!(ret instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)ret).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return ret;
            }  catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }


        static Object constant(MethodHandle bootstrap, Object... args) {
            Object ret;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                ret = bootstrap.invokeWithArguments(args);
                ret = MethodHandles.identity((Class<?>)args[2]).invoke(ret);
                return ret;
            }  catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable anything) throws T {
                throw (T)anything;
        }

        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError error;

            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

    }

    private static MethodType appType(Class<?>... args) {
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType bootstrapType() {
        return appType(Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static MethodType varargsType() {
        return MethodType.methodType(String.class, Object.class, Object[].class);
    }

    private static MethodType intType() {
        return MethodType.methodType(int.class, Object.class);
    }

    private static MethodType booleanType() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    /*************************** SITIOS DE LLAMADA ***************************/
    // Cada sitio se vincula una sola vez y queda guardado en su celda de la tabla.

    private static String callSite0(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(0);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(0, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(0, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite1(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(2);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(2, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(2, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite2(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(3);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(3, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(3, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite3(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(4);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(4, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(4, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static int callSite4(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(5);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", intType(), "");
                CSL = CallSiteLinker.keep(5, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(5, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (int) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static boolean callSite5(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(6);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", booleanType(), "");
                CSL = CallSiteLinker.keep(6, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(6, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (boolean) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static boolean callSite6(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(7);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", booleanType(), "");
                CSL = CallSiteLinker.keep(7, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(7, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (boolean) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite7(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(8);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(8, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(8, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite8(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(9);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(9, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(9, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite9(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(10);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(10, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(10, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite10(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(11);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(11, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(11, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite11(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(12);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(12, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(12, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite12(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(13);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(13, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(13, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite13(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(14);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(14, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(14, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite14(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(15);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(15, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(15, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite15(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(16);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(16, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(16, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite16(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(17);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(17, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(17, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite17(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(18);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(18, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(18, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite18(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(19);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(19, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(19, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite19(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(20);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(20, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(20, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite20(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(21);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(21, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(21, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite21(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(22);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(22, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(22, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite22(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(23);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(23, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(23, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite23(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(24);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(24, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(24, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite24(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(25);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(25, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(25, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite25(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(26);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(26, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(26, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite26(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(27);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(27, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(27, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite27(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(28);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(28, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(28, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite28(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(29);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(29, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(29, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite29(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(30);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(30, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(30, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite30(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(31);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(31, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(31, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite31(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(32);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(32, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(32, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite32(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(33);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(33, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(33, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite33(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(34);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(34, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(34, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite34(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(35);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(35, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(35, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite35(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(36);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(36, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(36, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite36(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(37);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(37, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(37, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite37(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(38);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(38, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(38, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite38(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(39);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(39, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(39, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite39(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(40);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(40, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(40, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite40(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(41);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(41, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(41, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite41(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(42);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(42, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(42, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite42(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(43);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(43, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(43, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite43(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(44);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(44, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(44, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite44(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(45);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(45, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(45, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite45(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(46);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(46, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(46, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite46(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(47);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(47, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(47, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite47(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(48);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(48, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(48, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite48(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(49);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(49, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(49, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite49(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(50);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(50, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(50, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite50(Object first, Object[] second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(51);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", varargsType(), "");
                CSL = CallSiteLinker.keep(51, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(51, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static String callSite51(Object first) {
        CallSiteLinker CSL = CallSiteLinker.table.get(52);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", stringType(), "");
                CSL = CallSiteLinker.keep(52, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(52, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (String) mh.invokeExact(first);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite52(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(53);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(53, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(53, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

    private static StringBuilder callSite53(Object first, Object second) {
        CallSiteLinker CSL = CallSiteLinker.table.get(54);
        if (CSL == null) {
            try {
                Object cs = CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "", builderType(), "");
                CSL = CallSiteLinker.keep(54, cs, null);
            } catch (LinkageError e) {
                CSL = CallSiteLinker.keep(54, null, e);
            }
        }
        MethodHandle mh = ((CallSite) CSL.get()).getTarget();
        try {
            return (StringBuilder) mh.invokeExact(first, second);
        } catch (Throwable anything) {
            throw CallSiteLinker.pass(anything);
        }
    }

}
