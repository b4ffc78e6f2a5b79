/*
 * A PIN form whose actions and certificate lookups all run through lazily linked method-handle
 * call sites instead of direct calls. Each private static wrapper owns one slot in Linkage.cells,
 * links its call site on first use through the bootstrap handle, caches either the site or the
 * LinkageError, and then invokes the site's target with invokeExact. zS, whose parameter list
 * matches bootstrapType, turns a call-site name and an encoded description into a class, a member
 * name and a method type, and returns a ConstantCallSite. submit and getAttributes drive these
 * wrappers, and the slots are static, so they are shared by every instance and thread.
 */
package es.zensavia.transport.updater.installer.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Extract certificate information
 */
public final class CertificateAttributes extends PinForm {

  /**
   * Constructor
   */
  public CertificateAttributes(final InstallerWindow certificate) {
    super(certificate);
    // Passes the title label and a string from e$e.E to the target linked in slot 0, which takes
    // two Object arguments and returns nothing.
    initLabel(getTitleLabel(), e$e.E(""));
  }

  /**
   * Runs the targets in slots 2 and 3 on controller, then reads the boolean from slot 4; true
   * leads to the slot 5 target on controller, false builds a new ServiceInstallWorker and hands it
   * to the slot 6 target.
   */
  @Override
  public final void submit() {
    reset(controller);
    clear(controller);
    if (isEmpty(controller)) {
      finish(controller);
    } else {
      final es.zensavia.transport.updater.installer.app.ServiceInstallWorker tmp = new es.zensavia.transport.updater.installer.app.ServiceInstallWorker();
      show(tmp);
    }
  }

  /**
   * Wraps the entered characters in a new CertificateWorker bound to this form and passes it to
   * the target linked in slot 7.
   */
  @Override
  protected final void submit(final char[] chars) {
    setDelegate(new CertificateWorker(this, chars));
  }

  /**
   * Extract attribute
   *
   * @param certificate
   *        Certificate
   * @param attributeId
   *        Attribute Id.
   */
  public static String getAttributes(final X509Certificate certificate, final String attributeId) {
    // The principal comes from the target in slot 8 and must not be null, since getName is called
    // on it directly.
    final String principalName = getPrincipal(certificate).getName();
    try {
      // LdapName parses the distinguished name when constructed; a malformed name throws
      // InvalidNameException, which the catch below wraps.
      final LdapName name = new LdapName(principalName);
      // The RDN list comes from slot 9; the first RDN for which the slot 13 comparison returns
      // true wins, so when an attribute type repeats only the earliest in list order is returned.
      for (final Object entry : parseRdns(name)) {
        final Rdn rdn = (Rdn) entry;
        if (matches(attributeId, typeOf(rdn))) {
          // The cast throws ClassCastException when the value from slot 15 is not a String.
          return (String) rdnValue(rdn);
        }
      }
      // Reached when no RDN matches, including an empty RDN list; the message puts attributeId
      // between two strings from e$e.E through slots 12, 11 and 10.
      throw new IllegalStateException(toText(append1(append2(new StringBuilder(e$e.E("")), attributeId), e$e.E(""))));
    } catch (final InvalidNameException e) {
      // The InvalidNameException is kept as the cause, so the parse error stays visible.
      throw new IllegalStateException(toLabel(append3(append4(new StringBuilder(e$e.E("")), attributeId), e$e.E(""))), e);
    }
  }

  /**
   * Resolves a call site whose target is encoded in the description, keyed by the call site name.
   */
  private static Object zS(MethodHandles.Lookup lookup, String callsiteName, MethodType callsiteType,
      String description) {
    // attempt becomes 2 before any work, so the loop body runs once; a failure reaches continue,
    // the loop condition is then false, and the method ends in BootstrapMethodError without the
    // original cause.
    int attempt = 0;
    while (attempt == 0) {
      MethodHandle methodHandle;
      try {
        attempt = 2;
        int state0 = 0;
        int state1 = 0;
        int state2 = 0;
        int state3 = 0;
        // The key packs the first eight chars of callsiteName two per int, higher index in the
        // upper 16 bits: chars 'a' (0x61) then 'b' (0x62) give key[0] = 0x00620061. A name shorter
        // than eight chars throws here and ends in BootstrapMethodError.
        int[] key = new int[4];
        char[] nameChars = callsiteName.toCharArray();
        key[0] = nameChars[1] << 16 | nameChars[0];
        key[1] = nameChars[3] << 16 | nameChars[2];
        key[2] = nameChars[5] << 16 | nameChars[4];
        key[3] = nameChars[7] << 16 | nameChars[6];
        char[] buffer = description.toCharArray();
        int length = buffer.length;
        for (int j = 0; j < length; j++) {
          // At the start of every 8-char block the four state words get 48 more mixing rounds;
          // they keep accumulating across blocks and are never reset.
          if (j % 8 == 0) {
            for (int i = 0; i <= 47; i++) {
              state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[i % 4] + i);
              state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[i % 4] + i);
              state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[i % 4] + i);
              state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[i % 4] + i);
            }
          }
          // Positions 0 and 4 of a block use the upper half of state0, 1 and 5 the low 16 bits of
          // state1 (the char cast drops the rest), 2 and 6 the upper half of state2, and 3 and 7
          // the low bits of state3; applying the same XOR again restores the input.
          switch (j % 8) {
            case 0:
            case 4:
              buffer[j] = (char) (state0 >> 16 ^ buffer[j]);
              break;
            case 1:
            case 5:
              buffer[j] = (char) (state1 ^ buffer[j]);
              break;
            case 2:
            case 6:
              buffer[j] = (char) (state2 >> 16 ^ buffer[j]);
              break;
            case 3:
            case 7:
              buffer[j] = (char) (state3 ^ buffer[j]);
              break;
            default:
              break;
          }
        }
        // The decoded buffer holds a kind char, a class-name length n, the class name from index
        // 2, a member-name length m at index n+2, the member name from n+3, then the method
        // descriptor to the end; with n = 5 and m = 3 the name spans 8 to 10 and the descriptor
        // starts at 11.
        Class<?> clazz = Class.forName(new String(buffer, 2, buffer[1]));
        MethodHandle resolvedHandle;
        // A kind char of 184 resolves a static method; any other value resolves a virtual one,
        // whose handle takes the receiver as its first argument.
        switch (buffer[0]) {
          case 184:
            resolvedHandle = lookup.findStatic(clazz, new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                MethodType.fromMethodDescriptorString(
                    new String(buffer, buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                    CertificateAttributes.class.getClassLoader()));
            break;
          default:
            resolvedHandle = lookup.findVirtual(clazz, new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                MethodType.fromMethodDescriptorString(
                    new String(buffer, buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                    CertificateAttributes.class.getClassLoader()));
            break;
        }
        // asType adapts the handle to the call site's Object-based type by inserting casts; a type
        // that cannot be adapted throws and ends the bootstrap.
        methodHandle = resolvedHandle.asType(callsiteType);
      } catch (Exception failure) {
        continue;
      }
      // A ConstantCallSite binds the site to this one target permanently.
      return new ConstantCallSite(methodHandle);
    }
    throw new BootstrapMethodError();
  }

  /**
   * The outcome of linking one slot: either the linked value or the LinkageError that linking
   * raised.
   */
  private static final class Linkage {
    /**
     * One slot per wrapper, indexed 0 to 18; a null slot means it has not been linked yet.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps only the first result stored for a slot, so threads that link the same
     * slot concurrently all end up using the winner's value or error.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A cached failure is rethrown on every later call, so a slot that failed to link never
     * retries.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap with lookup, name, type and description, then requires a CallSite
     * whose target type equals args[2]; Errors pass through unchanged and any other throwable
     * becomes BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
                || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * A LinkageError cause is returned as is; otherwise the exception type picks
     * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
     * IncompatibleClassChangeError, with the cause, or the exception itself, attached.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
      if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
      if (cause instanceof NoSuchFieldException)  error = new NoSuchFieldError(cause.getMessage());
      error.initCause(cause.getCause() == null ? cause : cause.getCause());
      return error;
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it, because T is inferred
     * as an unchecked type at each call; the return type only lets callers write throw pass(...).
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

  /**
   * Reads slot 0, links it on first use and caches the site or the LinkageError, then calls the
   * target with invokeExact, whose argument and return types must match the MethodType given at
   * link time exactly.
   */
  private static void initLabel(Object target, Object argument) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try { linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairVoidType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(0, null, linkageError); }
    }
    // Any throwable from the target, checked or not, propagates unchanged through Linkage.pass.
    try { ((CallSite) linkage.get()).getTarget().invokeExact(target, argument); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  /**
   * Slot 1 caches a handle to a static method of this class with the bootstrapType signature;
   * lookup failures become LinkageErrors and are cached like any other slot.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try { linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CertificateAttributes.class, "", bootstrapType()), null); }
      catch (ReflectiveOperationException linkageFailure) { linkage = Linkage.keep(1, null, Linkage.failure(linkageFailure)); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(1, null, linkageError); }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Lookup, call-site name, call-site type and encoded description, returning Object: the same
   * shape as zS.
   */
  private static MethodType bootstrapType() {
    Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
    return MethodType.methodType(Object.class, ptypes);
  }

  private static MethodType pairVoidType() {
    Class<?>[] ptypes = {Object.class, Object.class};
    return MethodType.methodType(void.class, ptypes);
  }

  /**
   * Slot 2; the single-argument void wrappers in slots 3, 5, 6 and 7 share this shape and differ
   * only in their slot.
   */
  private static void reset(Object target) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try { linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", singleVoidType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(2, null, linkageError); }
    }
    try { ((CallSite) linkage.get()).getTarget().invokeExact(target); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType singleVoidType() {
    Class<?>[] ptypes = {Object.class};
    return MethodType.methodType(void.class, ptypes);
  }

  private static void clear(Object target) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try { linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", singleVoidType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(3, null, linkageError); }
    }
    try { ((CallSite) linkage.get()).getTarget().invokeExact(target); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  /**
   * Slot 4; the boolean cast must stay, since invokeExact needs the call's return type to match
   * the linked boolean type exactly.
   */
  private static boolean isEmpty(Object target) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try { linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", singleBooleanType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(4, null, linkageError); }
    }
    try { return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(target); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType singleBooleanType() {
    Class<?>[] ptypes = {Object.class};
    return MethodType.methodType(boolean.class, ptypes);
  }

  private static void finish(Object target) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try { linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", singleVoidType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(5, null, linkageError); }
    }
    try { ((CallSite) linkage.get()).getTarget().invokeExact(target); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static void show(Object target) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try { linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", singleVoidType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(6, null, linkageError); }
    }
    try { ((CallSite) linkage.get()).getTarget().invokeExact(target); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static void setDelegate(Object target) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try { linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", singleVoidType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(7, null, linkageError); }
    }
    try { ((CallSite) linkage.get()).getTarget().invokeExact(target); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  /**
   * Slot 8; the Principal cast is part of the exact call type that invokeExact checks.
   */
  private static Principal getPrincipal(Object certificate) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try { linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", principalType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(8, null, linkageError); }
    }
    try { return (Principal) ((CallSite) linkage.get()).getTarget().invokeExact(certificate); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType principalType() {
    Class<?>[] ptypes = {Object.class};
    return MethodType.methodType(Principal.class, ptypes);
  }

  /**
   * Slot 9, returning a raw List whose elements getAttributes casts to Rdn one by one.
   */
  private static List parseRdns(Object name) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
      try { linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(9, null, linkageError); }
    }
    try { return (List) ((CallSite) linkage.get()).getTarget().invokeExact(name); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType listType() {
    Class<?>[] ptypes = {Object.class};
    return MethodType.methodType(List.class, ptypes);
  }

  /**
   * Slot 10; toLabel (slot 16) and typeOf (slot 14) share this Object-to-String type but are
   * linked separately, so each may reach a different target.
   */
  private static String toText(Object builder) {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
      try { linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(10, null, linkageError); }
    }
    try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType stringType() {
    Class<?>[] ptypes = {Object.class};
    return MethodType.methodType(String.class, ptypes);
  }

  /**
   * Slot 11; slots 12, 17 and 18 share this two-argument StringBuilder type, and getAttributes
   * chains them so each result feeds the next call.
   */
  private static StringBuilder append1(Object builder, Object value) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null) {
      try { linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(11, null, linkageError); }
    }
    try { return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType builderType() {
    Class<?>[] ptypes = {Object.class, Object.class};
    return MethodType.methodType(StringBuilder.class, ptypes);
  }

  private static StringBuilder append2(Object builder, Object value) {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null) {
      try { linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(12, null, linkageError); }
    }
    try { return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  /**
   * Slot 13, the comparison that decides which RDN getAttributes returns.
   */
  private static boolean matches(Object attributeId, Object type) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null) {
      try { linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairBooleanType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(13, null, linkageError); }
    }
    try { return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(attributeId, type); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType pairBooleanType() {
    Class<?>[] ptypes = {Object.class, Object.class};
    return MethodType.methodType(boolean.class, ptypes);
  }

  private static String typeOf(Object rdn) {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null) {
      try { linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(14, null, linkageError); }
    }
    try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(rdn); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  /**
   * Slot 15; the Object cast keeps the call's return type exactly Object, as invokeExact requires.
   */
  private static Object rdnValue(Object rdn) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null) {
      try { linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(15, null, linkageError); }
    }
    try { return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(rdn); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static MethodType objectType() {
    Class<?>[] ptypes = {Object.class};
    return MethodType.methodType(Object.class, ptypes);
  }

  private static String toLabel(Object builder) {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null) {
      try { linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(16, null, linkageError); }
    }
    try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static StringBuilder append3(Object builder, Object value) {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null) {
      try { linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(17, null, linkageError); }
    }
    try { return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }

  private static StringBuilder append4(Object builder, Object value) {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null) {
      try { linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null); }
      catch (LinkageError linkageError) { linkage = Linkage.keep(18, null, linkageError); }
    }
    try { return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value); }
    catch (Throwable thrown) { throw Linkage.pass(thrown); }
  }
}
