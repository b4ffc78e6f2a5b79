/*
 * Builds a Swing panel with a message label, a progress bar and a text area inside a scroll pane,
 * arranges them with GroupLayout in the constructor, and hands the components out through getters.
 * Each operation the constructor and setBoldMessageFont perform on these components goes through a
 * private static siteN method. On first use, that method links a CallSite by invoking a bootstrap
 * handle found in this class, and caches the result in one slot of the shared Linkage.cells array.
 * vs resolves the target from an encoded string keyed by the call-site name. setBoldMessageFont
 * switches between two fonts taken from the label at the end of construction.
 */
package es.zensavia.transport.updater.installer.a;

import java.awt.Font;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public final class MessagePanel extends JPanel {
   /**
    * Built once in the constructor from the label's font with bit 1 ORed into the int that site35
    * returns for it, and never reassigned.
    */
   private final Font emphasisFont;
   /**
    * The label's font as read by site33 at the end of construction; setBoldMessageFont(false)
    * passes this instance back to site37.
    */
   private final Font normalFont;
   /**
    * These four component fields are assigned only in the constructor, and the getters return the
    * very same instances, so callers act on the live contents of this panel.
    */
   private JTextArea textArea;
   private JLabel label;
   private JProgressBar progressBar;
   private JScrollPane scrollPane;

   /**
    * The four components must exist before any site call touches them, and both layout trees below
    * need all four. The fonts are read last, after every earlier call on the label has run.
    */
   public MessagePanel() {
      super();
      this.label = new JLabel();
      this.progressBar = new JProgressBar();
      this.scrollPane = new JScrollPane();
      this.textArea = new JTextArea();
      // Java evaluates f$i.Q before site0 runs. If linking cell 0 fails, the LinkageError
      // propagates and the constructor does not complete.
      site0(this.label, f$i.Q(""));
      site1(this.label, 3);
      site2(this.textArea, false);
      site3(this.textArea, 20);
      // Evaluated innermost first: site8 reads a Font from the text area and site7 turns it into
      // an int, to which 2.0F is added (an int of 12 gives 14.0F). site6 reads a Font from the
      // area, site5 derives a new Font from it and that float, and site4 receives the area with
      // the result.
      site4(this.textArea, site5(site6(this.textArea), site7(site8(this.textArea)) + 2.0F));
      site9(this.textArea, true);
      site10(this.textArea, 5);
      site11(this.scrollPane, this.textArea);
      // The layout is created with this panel as its host and installed before the two group trees
      // below are built from it.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // First tree: site22 starts a LEADING group from the layout, and site21 and site20 add the
      // label and the progress bar, each with -1, -1, 32767. site19 adds the scroll pane without
      // ints. That group goes into the sequential chain from site18, site17 and site16, which
      // site13 nests in the LEADING group from site14, and site12 receives the layout with that
      // result.
      site12(layout, site13(site14(layout, GroupLayout.Alignment.LEADING), site15(site16(site17(site18(layout)), site19(site20(site21(site22(layout, GroupLayout.Alignment.LEADING), this.label, -1, -1, 32767), this.progressBar, -1, -1, 32767), this.scrollPane)))));
      // Second tree: a chain starting from site32 and site31 takes the label, a RELATED placement,
      // the progress bar with -2, 14, -2, another RELATED placement, and the scroll pane with -1,
      // 97, 32767. site24 nests it in a LEADING group, and site23 receives the layout with that
      // group. The ints 14 and 97 appear only in this tree.
      site23(layout, site24(site25(layout, GroupLayout.Alignment.LEADING), site26(site27(site28(site29(site30(site31(site32(layout)), this.label), LayoutStyle.ComponentPlacement.RELATED), this.progressBar, -2, 14, -2), LayoutStyle.ComponentPlacement.RELATED), this.scrollPane, -1, 97, 32767)));
      // Both font fields derive from this single value, so normalFont and emphasisFont always come
      // from the same label font.
      Font font = site33(this.label);
      // ORing 1 sets that bit without touching the others: an int of 0 becomes 1, 2 becomes 3, and
      // 1 stays 1.
      this.emphasisFont = site34(font, site35(font) | 1);
      this.normalFont = font;
   }

   /**
    * Returns the field itself, not a copy, so text a caller appends appears in this panel.
    */
   public final JTextArea getLogTextArea() {
      return this.textArea;
   }

   public final JLabel getMessageLabel() {
      return this.label;
   }

   public final JProgressBar getProgressBar() {
      return this.progressBar;
   }

   public final JScrollPane getLogScrollPane() {
      return this.scrollPane;
   }

   /**
    * Only switches between the two fonts fixed at construction. Repeated calls with the same flag
    * pass the same Font instance each time.
    */
   public final void setBoldMessageFont(boolean emphasized) {
      if (emphasized) {
         site36(this.label, this.emphasisFont);
      } else {
         site37(this.label, this.normalFont);
      }

   }

   // Bootstrap: decodes the owner class, member name and descriptor from the encoded string
   // using a key derived from the call site name, then binds the resolved method.
   private static Object vs(MethodHandles.Lookup lookup, String name, MethodType type, String encoded) {
      // The name must have at least eight chars, because the seed reads indices 0 to 7. A shorter
      // name throws inside the try and surfaces as BootstrapMethodError.
      MethodHandle handle;
      try {
         // The four accumulators start at zero and are never reset, so each block of eight chars
         // depends on every earlier block, and decoding must start at index 0.
         int mixA = 0;
         int mixB = 0;
         int mixC = 0;
         int mixD = 0;
         int[] seed = new int[4];
         char[] nameChars = name.toCharArray();
         // Each seed word packs two name chars, with the odd-indexed char in the high 16 bits: 'a'
         // (0x61) at index 0 and 'b' (0x62) at index 1 give 0x00620061.
         seed[0] = nameChars[1] << 16 | nameChars[0];
         seed[1] = nameChars[3] << 16 | nameChars[2];
         seed[2] = nameChars[5] << 16 | nameChars[4];
         seed[3] = nameChars[7] << 16 | nameChars[6];
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         for (int i = 0; i < length; i++) {
            // A fresh 48-round mixing pass runs before chars 0, 8, 16 and so on. The eight chars
            // of a block then share the same four accumulator values, two chars per accumulator.
            if (i % 8 == 0) {
               for (int round = 0; round <= 47; round++) {
                  // Each round feeds one accumulator into its partner with shifts and adds the
                  // seed word picked by round % 4 plus the round number. Int overflow wraps
                  // silently, so the result is defined for any name.
                  mixB += mixA + (mixA << 6 ^ mixA >> 8) + (seed[round % 4] + round);
                  mixA += mixB + (mixB << 6 ^ mixB >> 8) + (seed[round % 4] + round);
                  mixD += mixC + (mixC << 6 ^ mixC >> 8) + (seed[round % 4] + round);
                  mixC += mixD + (mixD << 6 ^ mixD >> 8) + (seed[round % 4] + round);
               }
            }

            // Positions 0 and 4 take the high half of mixA, 1 and 5 the low half of mixB, 2 and 6
            // the high half of mixC, and 3 and 7 the low half of mixD. The char cast keeps 16
            // bits, and XOR makes this step its own inverse.
            switch (i % 8) {
               case 0:
               case 4:
                  chars[i] = (char) (mixA >> 16 ^ chars[i]);
                  break;
               case 1:
               case 5:
                  chars[i] = (char) (mixB ^ chars[i]);
                  break;
               case 2:
               case 6:
                  chars[i] = (char) (mixC >> 16 ^ chars[i]);
                  break;
               case 3:
               case 7:
                  chars[i] = (char) (mixD ^ chars[i]);
                  break;
               // Unreachable, since i is never negative and i % 8 is always 0 to 7.
               default:
                  break;
            }
         }

         // Decoded layout: chars[0] selects the lookup kind and chars[1] is the owner-name length
         // n, with the owner name at 2 to n+1. chars[n+2] is the member-name length m, the member
         // name starts at n+3, and the descriptor runs to the end. With n = 5 and m = 3, the
         // member name sits at 8 to 10 and the descriptor starts at 11.
         Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
         int memberStart = chars[1] + 3;
         int memberLength = chars[chars[1] + 2];
         int descriptorStart = memberStart + memberLength;
         String memberName = new String(chars, memberStart, memberLength);
         // The descriptor is parsed with this class's loader, so its types resolve as this class
         // sees them. A malformed descriptor throws here and becomes BootstrapMethodError.
         MethodType memberType = MethodType.fromMethodDescriptorString(
               new String(chars, descriptorStart, chars.length - descriptorStart), MessagePanel.class.getClassLoader());
         MethodHandle found;
         // Any selector other than the one below uses a virtual lookup, which makes the receiver
         // the handle's first parameter.
         switch (chars[0]) {
            // 184 is the invokestatic opcode
            case '\u00b8':
               found = lookup.findStatic(owner, memberName, memberType);
               break;
            default:
               found = lookup.findVirtual(owner, memberName, memberType);
               break;
         }

         // asType adapts the member's exact type to the call-site type, for example an owner-typed
         // receiver to the Object receiver that the siteN methods pass. When no conversion exists,
         // it throws and the catch turns that into BootstrapMethodError.
         handle = found.asType(type);
      } catch (Exception failure) {
         // Only Exception is caught, so an Error raised while loading the owner class or looking
         // up the member escapes unchanged.
         throw new BootstrapMethodError();
      }

      // A ConstantCallSite never changes its target, so once Linkage.keep stores it, every later
      // call through that cell reuses the same handle.
      return new ConstantCallSite(handle);
   }

   /**
    * Reads cell 0 and, if it is empty, builds the call site through Linkage.callSite with this
    * class's lookup, a name, the (Object,Object)void type and an encoded string. It then stores
    * either the site or the LinkageError. Two threads may both bootstrap on first use, but keep
    * lets only the first result stick, and both continue with that one.
    */
   private static void site0(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // bootstrapHandle() runs inside this try, so a failure cached in cell 1 is rethrown as
            // a LinkageError here and recorded in cell 0 as well.
            linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      // invokeExact requires the call's symbolic type, here (Object,Object)void, to equal the
      // target type exactly. Linkage.callSite already confirmed that the target has the requested
      // type.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw, checked or not, without wrapping it. The throw
         // keyword only lets the compiler see that the method ends here.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Looks up the bootstrap as a static method of this class by the given name literal and
    * bootstrapType, and caches the handle in cell 1, which every siteN shares. A reflective
    * failure is translated by Linkage.failure into the matching LinkageError, which is cached so
    * later calls rethrow it.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MessagePanel.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Same parameter list and return type as vs: lookup, call-site name, call-site type and one
    * extra String, returning Object.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
   }

   /**
    * Call-site type for sites taking a receiver and one reference argument with no result; sites
    * 0, 4, 11, 12, 23, 36 and 37 share it.
    */
   private static MethodType voidOfObjectObject() {
      return MethodType.methodType(Void.TYPE, Object.class, Object.class);
   }

   /**
    * Same linking pattern as site0, but on cell 2. From here on, site n uses cell n + 1, because
    * cell 1 holds the bootstrap handle.
    */
   private static void site1(Object receiver, int argument) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectInt(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * The int stays primitive so that it matches the unboxed int in the exact invocations of site1,
    * site3 and site10.
    */
   private static MethodType voidOfObjectInt() {
      return MethodType.methodType(Void.TYPE, Object.class, Integer.TYPE);
   }

   /**
    * Cell 3. The boolean is passed unboxed, matching voidOfObjectBoolean, which site9 also uses.
    */
   private static void site2(Object receiver, boolean argument) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectBoolean(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType voidOfObjectBoolean() {
      return MethodType.methodType(Void.TYPE, Object.class, Boolean.TYPE);
   }

   /**
    * Cell 4. It shares its type with site1 and site10 but keeps its own cell, so its target is
    * linked and cached independently.
    */
   private static void site3(Object receiver, int argument) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectInt(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5. In the constructor it receives the Font built by site5, typed as Object to fit the
    * shared (Object,Object)void type.
    */
   private static void site4(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6. The (Font) cast is part of the symbolic type that invokeExact checks, so changing it
    * breaks the exact match with fontOfObjectFloat.
    */
   private static Font site5(Object receiver, float argument) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fontOfObjectFloat(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (Font) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by site5: a receiver and a primitive float, returning Font.
    */
   private static MethodType fontOfObjectFloat() {
      return MethodType.methodType(Font.class, Object.class, Float.TYPE);
   }

   /**
    * Cell 7. Takes only a receiver and returns the target's Font.
    */
   private static Font site6(Object receiver) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fontOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (Font) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType fontOfObject() {
      return MethodType.methodType(Font.class, Object.class);
   }

   /**
    * Cell 8. The (int) cast gives the exact invocation a primitive int return, matching
    * intOfObject, which site35 also uses.
    */
   private static int site7(Object receiver) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType intOfObject() {
      return MethodType.methodType(Integer.TYPE, Object.class);
   }

   /**
    * Cell 9. Same type as site6 and site33, but linked in its own cell.
    */
   private static Font site8(Object receiver) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fontOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (Font) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10. Same boolean-argument type as site2.
    */
   private static void site9(Object receiver, boolean argument) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectBoolean(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11. Same int-argument type as site1 and site3.
    */
   private static void site10(Object receiver, int argument) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectInt(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12. In the constructor it receives the scroll pane and the text area, in that order.
    */
   private static void site11(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13. Consumes the layout and the first group tree built on the line that calls it.
    */
   private static void site12(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14. In the constructor its receiver is the group from site14 and its argument the
    * sequential group from site15.
    */
   private static GroupLayout.ParallelGroup site13(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by sites 13, 14, 19, 22, 24 and 25: a receiver and one reference argument, returning
    * ParallelGroup.
    */
   private static MethodType parallelOfObjectObject() {
      return MethodType.methodType(GroupLayout.ParallelGroup.class, Object.class, Object.class);
   }

   /**
    * Cell 15. Called with the layout and Alignment.LEADING, passed as Object.
    */
   private static GroupLayout.ParallelGroup site14(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16. Returns SequentialGroup from a receiver alone.
    */
   private static GroupLayout.SequentialGroup site15(Object receiver) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by sites 15, 17, 18, 31 and 32.
    */
   private static MethodType sequentialOfObject() {
      return MethodType.methodType(GroupLayout.SequentialGroup.class, Object.class);
   }

   /**
    * Cell 17. Receives the chain from site17 and the parallel group built by site19.
    */
   private static GroupLayout.SequentialGroup site16(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by sites 16, 27, 29 and 30.
    */
   private static MethodType sequentialOfObjectObject() {
      return MethodType.methodType(GroupLayout.SequentialGroup.class, Object.class, Object.class);
   }

   /**
    * Cell 18. Applied to the result of site18 within the first tree.
    */
   private static GroupLayout.SequentialGroup site17(Object receiver) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19. Starts the sequential chain of the first tree directly from the layout.
    */
   private static GroupLayout.SequentialGroup site18(Object receiver) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20. Receives the group returned by site20 together with the scroll pane.
    */
   private static GroupLayout.ParallelGroup site19(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21. Takes a receiver, a component and three ints passed through unchanged; the
    * constructor gives it the progress bar with -1, -1, 32767.
    */
   private static GroupLayout.ParallelGroup site20(Object receiver, Object argument, int first, int second, int third) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObjectInts(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument, first, second, third);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared only by site20 and site21.
    */
   private static MethodType parallelOfObjectObjectInts() {
      return MethodType.methodType(GroupLayout.ParallelGroup.class, Object.class, Object.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
   }

   /**
    * Cell 22. Receives the group from site22 together with the label and the same three ints as
    * site20.
    */
   private static GroupLayout.ParallelGroup site21(Object receiver, Object argument, int first, int second, int third) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObjectInts(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument, first, second, third);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23. Innermost call of the first tree, taking the layout and LEADING.
    */
   private static GroupLayout.ParallelGroup site22(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24. Consumes the layout and the second group tree.
    */
   private static void site23(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25. Nests the sequential chain from site26 in the group from site25.
    */
   private static GroupLayout.ParallelGroup site24(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26. Called with the layout and LEADING to start the outer group of the second tree.
    */
   private static GroupLayout.ParallelGroup site25(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", parallelOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (GroupLayout.ParallelGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27. Outermost step of the second chain, taking the scroll pane with -1, 97, 32767.
    */
   private static GroupLayout.SequentialGroup site26(Object receiver, Object argument, int first, int second, int third) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObjectObjectInts(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument, first, second, third);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Shared by site26 and site28.
    */
   private static MethodType sequentialOfObjectObjectInts() {
      return MethodType.methodType(GroupLayout.SequentialGroup.class, Object.class, Object.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
   }

   /**
    * Cell 28. Takes the RELATED placement that follows the progress bar step.
    */
   private static GroupLayout.SequentialGroup site27(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29. Receives the progress bar with -2, 14, -2.
    */
   private static GroupLayout.SequentialGroup site28(Object receiver, Object argument, int first, int second, int third) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObjectObjectInts(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument, first, second, third);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30. Takes the RELATED placement between the label step and the progress bar step.
    */
   private static GroupLayout.SequentialGroup site29(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31. Receives the label, without ints.
    */
   private static GroupLayout.SequentialGroup site30(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32. Applied to the result of site32.
    */
   private static GroupLayout.SequentialGroup site31(Object receiver) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33. Innermost call of the second chain, taking the layout alone.
    */
   private static GroupLayout.SequentialGroup site32(Object receiver) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sequentialOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (GroupLayout.SequentialGroup) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34. Reads the label's font once, at the end of the constructor.
    */
   private static Font site33(Object receiver) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fontOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (Font) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35. Derives the emphasis font from the label font and the ORed int.
    */
   private static Font site34(Object receiver, int argument) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fontOfObjectInt(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (Font) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Used only by site34: a receiver and a primitive int, returning Font.
    */
   private static MethodType fontOfObjectInt() {
      return MethodType.methodType(Font.class, Object.class, Integer.TYPE);
   }

   /**
    * Cell 36. Yields the int that the constructor ORs with 1.
    */
   private static int site35(Object receiver) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intOfObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37. Used by setBoldMessageFont(true) with the label and emphasisFont.
    */
   private static void site36(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38, the last index, which is why cells has length 39.
    */
   private static void site37(Object receiver, Object argument) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectObject(), ""), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites, one cell per site; a failed link is cached and rethrown on each use.
   private static final class Linkage {
      /**
       * A CallSite for site cells, a MethodHandle for cell 1, or null when linking failed.
       */
      final Object value;
      /**
       * Non-null only for failed links. get() checks it first, so a failure is never read as a
       * null value.
       */
      final LinkageError error;
      /**
       * A null slot means not yet linked. Every slot is written at most once, through keep.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(39);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null makes the first stored result win. If two threads link the same
       * cell, the later result is dropped, and both return what the first stored, success or
       * failure.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments must be the lookup, name, MethodType and encoded string in that order,
       * because arguments[2] is compared with the target's type. A non-CallSite result or a
       * mismatched target type fails the link.
       */
      static Object callSite(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            // Errors, including LinkageError, pass through as is. Other throwables, such as the
            // two raised above, are wrapped in BootstrapMethodError, itself a LinkageError, so the
            // siteN catch blocks can cache them.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters, the first of type Lookup. It invokes
       * the bootstrap and passes the result through an identity handle for the Class in
       * arguments[2], whose generic invoke converts the result to that type or throws.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
               return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A cause that is already a LinkageError is returned unchanged. Otherwise a new error is
       * built to match the reflective exception type.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            // Defaults to IncompatibleClassChangeError. The three exception types checked below do
            // not inherit from one another, so at most one of them replaces the default.
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((Error) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            // Just before this return, the new error received as its cause the exception's own
            // cause if there is one, otherwise the exception itself.
            return (LinkageError) error;
         }
      }

      /**
       * The unchecked cast to T is erased, so any Throwable leaves this method without a throws
       * clause. The RuntimeException return type lets callers write throw pass(t), and the method
       * never actually returns.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
