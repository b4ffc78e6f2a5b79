package es.zensavia.keyentry;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.branora.keytool.model.KeyMode;
import org.apache.commons.lang.StringUtils;

public final class KeyListParser extends KeyStoreLocator {

   private final Set<String> markers = new HashSet<>(dispatch0(new String[]{StringTable.decode(""), StringTable.decode("")}));

   @Override
   public final List<KeyEntry> loadEntries() {
      this.entries.clear();
      try {
         StringBuilder markerArgs = new StringBuilder();
         this.markers.forEach(m -> {
            dispatch1(dispatch2(dispatch3(markerArgs, KeyListParserStrings.decode("")), m), KeyListParserStrings.decode(""));
         });
         List<String> outputLines = runKeyTool(dispatch4(StringTable.decode(""), new Object[]{dispatch5(markerArgs)}));
         if (outputLines.isEmpty()) {
            failWith(StringTable.decode(""));
         }
         StringBuilder joined = new StringBuilder();
         for (String line : outputLines) {
            dispatch6(joined, line);
         }
         List<String> blocks = dispatch7((String[]) dispatch8(dispatch9(joined), StringTable.decode("")));
         int cap = blocks.size() - 1;
         Iterator<String> iterator = blocks.iterator();
         for (int index = 0; index < cap; index++) {
            String block = dispatch10(iterator.next());
            String sep = "";
            if (dispatch11(block, StringTable.decode(""))) {
               sep = StringTable.decode("");
            } else if (dispatch12(block, StringTable.decode(""))) {
               sep = StringTable.decode("");
            }
            if (!matchesAny(block) || !dispatch13(block, StringTable.decode("")) || dispatch14(sep, "")) {
               failWith(StringTable.decode(""));
            }
            String alias = dispatch15(StringUtils.substringBefore(block, StringTable.decode("")));
            if (StringUtils.isBlank(alias)) {
               failWith(dispatch16(StringTable.decode(""), new Object[]{alias}));
            }
            String subjectDn = dispatch17(StringUtils.substringBetween(block, StringTable.decode(""), sep));
            String tail = StringUtils.substringAfter(block, sep);
            String fingerprint = dispatch18(dispatch19(dispatch20(new StringBuilder(), sep), tail));
            boolean flag = false;
            int choice = -1;
            switch (dispatch21(tail)) {
               case 270940796:
                  if (dispatch22(tail, StringTable.decode(""))) {
                     choice = 1;
                  }
                  break;
               case 1550783935:
                  if (dispatch23(tail, StringTable.decode(""))) {
                     choice = 0;
                  }
                  break;
               default:
                  break;
            }
            switch (choice) {
               case 0:
                  flag = true;
                  break;
               case 1:
                  flag = false;
                  break;
               default:
                  failWith(dispatch24(StringTable.decode(""), new Object[]{tail}));
                  break;
            }
            boolean naWhenRemoved = flag;
            KeyMode mode = dispatch25(alias, dispatch26(StringTable.decode("")))
                  ? KeyMode.PRIVATE
                  : dispatch27(alias, dispatch28(StringTable.decode("")))
                        ? KeyMode.PUBLIC
                        : KeyMode.OTHER;
            KeyEntry item = new KeyEntry(alias, subjectDn, fingerprint, naWhenRemoved, mode);
            this.entries.add(item);
         }
      } catch (Throwable e) {
         failWith(StringTable.decode(""));
      }
      return this.entries;
   }

   @Override
   public final String commandTemplate() {
      return KeyListParserStrings.decode("");
   }

   private boolean matchesAny(String block) {
      boolean result = false;
      Iterator<String> it = this.markers.iterator();
      while (it.hasNext()) {
         String m = it.next();
         result |= dispatch29(block, m);
      }
      return result;
   }

   // Decodes the packed target description and links it as a constant call site.
   private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
      MethodHandle methodHandle;
      try {
         int[] keyWords = new int[4];
         char[] keyChars;
         try {
            keyChars = (char[]) key;
         } catch (Exception e) {
            keyChars = ((String) key).toCharArray();
         }
         keyWords[0] = keyChars[1] << 16 | keyChars[0];
         keyWords[1] = keyChars[3] << 16 | keyChars[2];
         keyWords[2] = keyChars[5] << 16 | keyChars[4];
         keyWords[3] = keyChars[7] << 16 | keyChars[6];
         char[] charArray;
         try {
            charArray = (char[]) data;
         } catch (Exception e) {
            charArray = ((String) data).toCharArray();
         }
         int length = charArray.length;
         int stateA = 0;
         int stateB = 0;
         int stateC = 0;
         int stateD = 0;
         for (int pos = 0; pos < length; pos++) {
            if (pos % 8 == 0) {
               for (int round = 0; round <= 47; round++) {
                  stateB += stateA + ((stateA << 6) ^ (stateA >> 8)) + (keyWords[round % 4] + round);
                  stateA += stateB + ((stateB << 6) ^ (stateB >> 8)) + (keyWords[round % 4] + round);
                  stateD += stateC + ((stateC << 6) ^ (stateC >> 8)) + (keyWords[round % 4] + round);
                  stateC += stateD + ((stateD << 6) ^ (stateD >> 8)) + (keyWords[round % 4] + round);
               }
            }
            switch (pos % 8) {
               case 0:
                  charArray[pos] = (char) (charArray[pos] ^ (stateA >> 16));
                  break;
               case 1:
                  charArray[pos] = (char) (charArray[pos] ^ stateB);
                  break;
               case 2:
                  charArray[pos] = (char) (charArray[pos] ^ (stateC >> 16));
                  break;
               case 3:
                  charArray[pos] = (char) (charArray[pos] ^ stateD);
                  break;
               case 4:
                  charArray[pos] = (char) (charArray[pos] ^ (stateA >> 16));
                  break;
               case 5:
                  charArray[pos] = (char) (charArray[pos] ^ stateB);
                  break;
               case 6:
                  charArray[pos] = (char) (charArray[pos] ^ (stateC >> 16));
                  break;
               case 7:
                  charArray[pos] = (char) (charArray[pos] ^ stateD);
                  break;
               default:
                  break;
            }
         }
         Class<?> owner = Class.forName(new String(charArray, 2, charArray[1]));
         MethodHandles.Lookup methodLookup = (MethodHandles.Lookup) lookup;
         MethodHandle found = charArray[0] != 184 ? methodLookup.findVirtual(owner, new String(charArray, charArray[1] + 3, charArray[charArray[1] + 2]), MethodType.fromMethodDescriptorString(new String(charArray, charArray[1] + charArray[charArray[1] + 2] + 3, charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)), KeyListParser.class.getClassLoader())) : methodLookup.findStatic(owner, new String(charArray, charArray[1] + 3, charArray[charArray[1] + 2]), MethodType.fromMethodDescriptorString(new String(charArray, charArray[1] + charArray[charArray[1] + 2] + 3, charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)), KeyListParser.class.getClassLoader()));
         methodHandle = found.asType((MethodType) type);
      } catch (Exception e) {
         throw new BootstrapMethodError();
      }
      return new ConstantCallSite(methodHandle);
   }

   private static List dispatch0(Object[] p0) {
      LinkageCell cell = LinkageCell.cells.get(0);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType1(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(0, null, error);
         }
      }
      try {
         return (List) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      LinkageCell cell = LinkageCell.cells.get(1);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(KeyListParser.class, "", dispatchType0()), null);
         } catch (ReflectiveOperationException e) {
            cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
         } catch (LinkageError e2) {
            cell = LinkageCell.keep(1, null, e2);
         }
      }
      return (MethodHandle) cell.get();
   }

   private static MethodType dispatchType0() {
      Class<?>[] params = new Class<?>[4];
      params[0] = Object.class;
      params[1] = Object.class;
      params[2] = Object.class;
      params[3] = Object.class;
      return MethodType.methodType(Object.class, params);
   }

   private static MethodType dispatchType1() {
      Class<?>[] params = new Class<?>[1];
      params[0] = Object[].class;
      return MethodType.methodType(List.class, params);
   }

   private static StringBuilder dispatch1(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(2);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType2(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(2, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType dispatchType2() {
      Class<?>[] params = new Class<?>[2];
      params[0] = Object.class;
      params[1] = Object.class;
      return MethodType.methodType(StringBuilder.class, params);
   }

   private static StringBuilder dispatch2(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(3);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType2(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(3, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static StringBuilder dispatch3(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(4);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType2(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(4, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch4(Object p0, Object[] p1) {
      LinkageCell cell = LinkageCell.cells.get(5);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType3(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType dispatchType3() {
      Class<?>[] params = new Class<?>[2];
      params[0] = Object.class;
      params[1] = Object[].class;
      return MethodType.methodType(String.class, params);
   }

   private static String dispatch5(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(6);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType dispatchType4() {
      Class<?>[] params = new Class<?>[1];
      params[0] = Object.class;
      return MethodType.methodType(String.class, params);
   }

   private static StringBuilder dispatch6(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(7);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType2(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(7, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static List dispatch7(Object[] p0) {
      LinkageCell cell = LinkageCell.cells.get(8);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType1(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(8, null, error);
         }
      }
      try {
         return (List) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static Object dispatch8(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(9);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType5(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(9, null, error);
         }
      }
      try {
         return (Object) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType dispatchType5() {
      Class<?>[] params = new Class<?>[2];
      params[0] = Object.class;
      params[1] = Object.class;
      return MethodType.methodType(Object.class, params);
   }

   private static String dispatch9(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(10);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch10(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(11);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch11(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(12);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(12, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType dispatchType6() {
      Class<?>[] params = new Class<?>[2];
      params[0] = Object.class;
      params[1] = Object.class;
      return MethodType.methodType(Boolean.TYPE, params);
   }

   private static boolean dispatch12(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(13);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(13, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch13(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(14);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(14, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch14(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(15);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(15, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch15(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(16);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(16, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch16(Object p0, Object[] p1) {
      LinkageCell cell = LinkageCell.cells.get(17);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType3(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch17(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(18);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch18(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(19);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static StringBuilder dispatch19(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(20);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType2(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(20, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static StringBuilder dispatch20(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(21);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType2(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(21, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static int dispatch21(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(22);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType7(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(22, null, error);
         }
      }
      try {
         return (int) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodType dispatchType7() {
      Class<?>[] params = new Class<?>[1];
      params[0] = Object.class;
      return MethodType.methodType(Integer.TYPE, params);
   }

   private static boolean dispatch22(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(23);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(23, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(23, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch23(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(24);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(24, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(24, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch24(Object p0, Object[] p1) {
      LinkageCell cell = LinkageCell.cells.get(25);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(25, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType3(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch25(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(26);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(26, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(26, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch26(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(27);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(27, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(27, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch27(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(28);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(28, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(28, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String dispatch28(Object p0) {
      LinkageCell cell = LinkageCell.cells.get(29);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(29, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType4(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(29, null, error);
         }
      }
      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static boolean dispatch29(Object p0, Object p1) {
      LinkageCell cell = LinkageCell.cells.get(30);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(30, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType6(), ""), null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(30, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static final class LinkageCell {

      static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(31);

      final Object value;

      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int position, Object value, LinkageError error) {
         cells.compareAndSet(position, null, new LinkageCell(value, error));
         return cells.get(position);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
         try {
            Object candidate = bootstrap.invokeWithArguments(arguments);
            if (!(candidate instanceof java.lang.invoke.CallSite)) {
               throw new ClassCastException();
            }
            java.lang.invoke.CallSite callSite = (java.lang.invoke.CallSite) candidate;
            if (!callSite.getTarget().type().equals(arguments[2])) {
               throw new java.lang.invoke.WrongMethodTypeException();
            }
            return candidate;
         } catch (Error fatal) {
            throw fatal;
         } catch (Throwable failure) {
            throw new BootstrapMethodError(failure);
         }
      }

      static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2])
                  .invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error fatal) {
            throw fatal;
         } catch (Throwable failure) {
            throw new BootstrapMethodError(failure);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
