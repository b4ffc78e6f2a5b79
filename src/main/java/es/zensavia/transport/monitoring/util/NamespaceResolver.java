/*
 * Collects the namespace declarations found on a DOM document's elements into two lookup maps, and
 * answers NamespaceContext queries from those maps. The constructor walks the element tree
 * depth-first from the document element and records each qualifying attribute through putMapping.
 * It then prints a header and one line per prefix to System.out. Printing, string building and
 * attribute comparisons go through small static helpers; each binds a method handle on first use,
 * caches it in a shared slot of LinkageCell.cells, and invokes it on every call. The maps are
 * filled only during construction and are only read afterwards.
 */
package es.zensavia.transport.monitoring.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NamespaceResolver implements NamespaceContext {

  /**
   * Raw maps hold String keys and values, and readers cast on the way out. prefixToUri keeps the
   * last URI seen for a prefix, in traversal order.
   */
  private Map prefixToUri = new HashMap();
  /**
   * Reverse map. When two qualifying declarations give the same URI, the one met later in the walk
   * wins: xmlns:a="u" on the root and xmlns:b="u" on a child leave getPrefix("u") returning "b".
   */
  private Map uriToPrefix = new HashMap();

  /**
   * Builds both maps by walking the whole element tree, then reports them, so every mapping is in
   * place before the first lookup.
   */
  public NamespaceResolver (Document document, boolean includeBorrowed) {
    collectNamespaces(document.getDocumentElement(), false);

    // The header is written before any entry, through the cached call site in slot 0; entries use
    // slot 2.
    writeHeader(System.out, NamespaceResolverStrings.decode(""));

    // HashMap key order is unspecified, so the entries may print in any order.
    Set keys = prefixToUri.keySet();
    for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
      String key = (String)iterator.next();
      // The nested calls run inside out. append3 adds the prefix to a builder seeded with a
      // decoded string, append2 adds a second decoded string, append adds the URI, and toStr turns
      // the builder into the printed line.
      writeEntry(System.out, toStr(append(append2(append3(new StringBuilder(NamespaceResolverStrings.decode("")), key), NamespaceResolverStrings.decode("")), (String)prefixToUri.get(key))) );
    }
  }

  /**
   * Records the qualifying attributes of node. When includeBorrowed is false it then recurses into
   * every element child, giving a pre-order walk whose recursion depth equals the element nesting
   * depth. When it is true, only the given node's attributes are read.
   */
  private void collectNamespaces (Node node, boolean includeBorrowed) {
    NamedNodeMap attrMap = node.getAttributes();

    for(int i=0;i<attrMap.getLength();i++) {
      Attr attr = (Attr)attrMap.item(i);
      // An attribute counts only when it has a namespace URI and sameNamespace accepts that URI;
      // the null test runs first, so the comparison never sees null. A node-name match stores the
      // value under a fixed decoded key; otherwise the attribute's local name is the key.
      if(attr.getNamespaceURI()!=null && sameNamespace(attr.getNamespaceURI(), NamespaceResolverText.decode("")))
        if(sameNodeName(attr.getNodeName(), NamespaceResolverText.decode("")))
          putMapping(NamespaceResolverText.decode(""), attr.getNodeValue());
        else
          putMapping(attr.getLocalName(), attr.getNodeValue());
    }

    if (!includeBorrowed) {
      NodeList childNodes = node.getChildNodes();
      for(int i=0;i<childNodes.getLength();i++) {
        Node child;
        // Non-element children are skipped. getAttributes returns null for them, and the attribute
        // loop would then fail.
        if((child = childNodes.item(i)).getNodeType()!=Node.ELEMENT_NODE)
          continue;
        collectNamespaces(child, false);
      }
    }
    return;
  }

  /**
   * Writes both directions together so the maps stay in step. Re-declaring a prefix overwrites its
   * URI, but the old URI's reverse entry stays in place.
   */
  private void putMapping(String prefix, String namespaceUri) {
    prefixToUri.put(prefix, namespaceUri);
    uriToPrefix.put(namespaceUri, prefix);
    return;
  }

  @Override
  public final String getNamespaceURI(String prefix) {
    // The null test runs before isEmptyString so the helper never receives null. Both cases read
    // the entry stored under a decoded default key.
    if(prefix==null || isEmptyString(prefix, ""))
     return (String)prefixToUri.get(NamespaceResolverStrings.decode(""));
    // An undeclared prefix yields null from the HashMap.
    return (String)prefixToUri.get(prefix);
  }

  @Override
  public final String getPrefix(String namespaceURI) {
    // Returns null for a URI never declared. For a URI declared under several prefixes, it returns
    // the prefix recorded last.
    return (String)uriToPrefix.get(namespaceURI);
  }

  @Override
  public final Iterator getPrefixes(String namespaceURI) {
    return null;
  }

    // Bootstrap for the linkage sites: decodes the owner class, method name and descriptor
    // from data with a keystream seeded by name, then binds a static or virtual handle.
    private static Object bootstrap(final Object lookup, final Object name, final Object type, final Object data) {
        // The body runs once because done is set before any work. An exception inside therefore
        // just leaves the loop and ends in the BootstrapMethodError below, without the original
        // cause.
        boolean done = false;
        while (!done) {
            try {
                done = true;
                final int[] array = new int[4];
                char[] keyChars;
                boolean flag = false;
                // name may arrive as a char[] or a String. The cast is tried first; if it throws,
                // flag makes the next pass use toCharArray.
                while (true) {
                    if (flag) {
                        keyChars = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        flag = true;
                        keyChars = (char[]) name;
                    } catch (Exception ignore) {
                        continue;
                    }
                    break;
                }
                // Packs the first eight key chars into four ints, two chars each, with the higher
                // index in the upper 16 bits. name must have at least eight chars, or the indexing
                // throws and binding fails.
                array[0] = (keyChars[1] << 16 | keyChars[0]);
                array[1] = (keyChars[3] << 16 | keyChars[2]);
                array[2] = (keyChars[5] << 16 | keyChars[4]);
                array[3] = (keyChars[7] << 16 | keyChars[6]);
                // Four state words start at zero and are remixed every eight chars, so the
                // keystream depends only on the key and the position.
                int calc = 0;
                int calc2 = 0;
                int calc3 = 0;
                int calc4 = 0;
                char[] chars;
                flag = false;
                // Same char[]-or-String conversion for data. The decoded chars overwrite this
                // array in place.
                while (true) {
                    if (flag) {
                        chars = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        flag = true;
                        chars = (char[]) data;
                    } catch (Exception ignore) {
                        continue;
                    }
                    break;
                }
                int length = chars.length;
                for (int i = 0; i < length; ++i) {
                    // At the start of each block of eight chars, 48 rounds stir the four words
                    // with shifts, xors and the key ints, cycled by j % 4. Chars 8 to 15 therefore
                    // use state advanced 96 rounds from zero.
                    if ((i & 0x7) == 0x0) {
                        for (int j = 0; j <= 47; ++j) {
                            calc += calc2 + (calc2 << 6 ^ calc2 >> 8) + (array[j % 4] + j);
                            calc2 += calc + (calc << 6 ^ calc >> 8) + (array[j % 4] + j);
                            calc3 += calc4 + (calc4 << 6 ^ calc4 >> 8) + (array[j % 4] + j);
                            calc4 += calc3 + (calc3 << 6 ^ calc3 >> 8) + (array[j % 4] + j);
                        }
                    }
                    // Each char is xored with 16 bits of one state word chosen by position: 0 and
                    // 4 use calc2's upper half, 1 and 5 calc's low half, 2 and 6 calc4's upper
                    // half, 3 and 7 calc3's low half.
                    switch (i % 8) {
                        case 0: {
                            chars[i] = (char) ((calc2 >> 16) ^ chars[i]);
                            break;
                        }
                        case 1: {
                            chars[i] = (char) (calc ^ chars[i]);
                            break;
                        }
                        case 2: {
                            chars[i] = (char) ((calc4 >> 16) ^ chars[i]);
                            break;
                        }
                        case 3: {
                            chars[i] = (char) (calc3 ^ chars[i]);
                            break;
                        }
                        case 4: {
                            chars[i] = (char) ((calc2 >> 16) ^ chars[i]);
                            break;
                        }
                        case 5: {
                            chars[i] = (char) (calc ^ chars[i]);
                            break;
                        }
                        case 6: {
                            chars[i] = (char) ((calc4 >> 16) ^ chars[i]);
                            break;
                        }
                        case 7: {
                            chars[i] = (char) (calc3 ^ chars[i]);
                            break;
                        }
                    }
                }
                // The decoded layout runs as follows. chars[0] picks the lookup kind and chars[1]
                // is the class-name length n; the class name fills indexes 2 to n+1. chars[n+2] is
                // the method-name length m, the name fills n+3 to n+m+2, and the descriptor runs
                // to the end. With n = 5 and m = 3: class at 2..6, m at 7, name at 8..10,
                // descriptor from 11.
                final Class<?> forName = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle unreflect;
                // The one listed tag binds a static method. Any other value binds an instance
                // method, whose receiver becomes the first parameter.
                switch (chars[0]) {
                    case '\u00b8': {
                        // Descriptor types resolve through this class's loader, so a class that
                        // loader cannot see makes the lookup fail.
                        unreflect = ((MethodHandles.Lookup) lookup).findStatic(forName, new String(chars, chars[1] + 3, (int) chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + (int) chars[chars[1] + 2] + 3, chars.length - (chars[1] + (int) chars[chars[1] + 2] + 3)), NamespaceResolver.class.getClassLoader()));
                        break;
                    }
                    default: {
                        unreflect = ((MethodHandles.Lookup) lookup).findVirtual(forName, new String(chars, chars[1] + 3, (int) chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + (int) chars[chars[1] + 2] + 3, chars.length - (chars[1] + (int) chars[chars[1] + 2] + 3)), NamespaceResolver.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the found handle to the requested call type, inserting casts and
                // boxing. The constant site keeps that target for good.
                return new ConstantCallSite(unreflect.asType((MethodType) type));
            } catch (Exception ex) {
                continue;
            }
        }
        throw new BootstrapMethodError();
    }
    
    /**
     * Prints through the call site in slot 0: the first call builds the site and later calls reuse
     * the cached cell. The parameters are Object so that the invokeExact call shape matches
     * voidType exactly.
     */
    private static void writeHeader(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(0);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                // A LinkageError raised during binding is cached too, so every later call rethrows
                // that same error instead of retrying.
                linkageCell = NamespaceResolver.LinkageCell.keep(0, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", voidType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable unchanged, checked or not, without wrapping; the throw
            // keyword only satisfies the compiler.
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    /**
     * Supplies the handle used to create every call site. It is cached in slot 1, so the lookup
     * runs once.
     */
    private static MethodHandle resolveBootstrap() {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(1);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                // The type must match bootstrap's shape, four Object parameters returning Object,
                // or findStatic throws.
                linkageCell = NamespaceResolver.LinkageCell.keep(1, MethodHandles.lookup().findStatic(NamespaceResolver.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into LinkageErrors so they fit the cell and are
                // rethrown the same way.
                linkageCell = NamespaceResolver.LinkageCell.keep(1, null, NamespaceResolver.LinkageCell.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(1, null, linkageError);
            }
        }
        // Throws the cached error, if any, on every call.
        return (MethodHandle)linkageCell.get();
    }
    
    /**
     * Its four Object slots receive lookup, name, type and data, in that order.
     */
    private static MethodType bootstrapType() {
        final Class[] parameterTypes = new Class[4];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        parameterTypes[2] = Object.class;
        parameterTypes[3] = Object.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }
    
    /**
     * (Object, Object) void, the call type of writeHeader and writeEntry.
     */
    private static MethodType voidType() {
        final Class[] parameterTypes = new Class[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }
    
    /**
     * Same pattern as writeHeader but with its own slot 2, so the two sites are bound and cached
     * independently.
     */
    private static void writeEntry(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(2);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(2, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", voidType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    private static String toStr(final Object o) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(3);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(3, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            // The (String) cast on the result is part of the exact call type (Object) String.
            // Without it, invokeExact would see an Object return and throw
            // WrongMethodTypeException.
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    /**
     * (Object) String, used only by toStr.
     */
    private static MethodType stringType() {
        final Class[] parameterTypes = new Class[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(String.class, parameterTypes);
    }
    
    /**
     * Slots 4, 5 and 6 hold three separate sites of the same (Object, Object) StringBuilder type,
     * one per helper, each bound independently.
     */
    private static StringBuilder append(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(4);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(4, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", builderType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(4, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    private static MethodType builderType() {
        final Class[] parameterTypes = new Class[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }
    
    /**
     * Slot 5; same shape and handling as append.
     */
    private static StringBuilder append2(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(5);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(5, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", builderType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(5, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    /**
     * Slot 6; same shape and handling as append.
     */
    private static StringBuilder append3(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(6);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(6, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", builderType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(6, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    /**
     * Boolean-typed site in slot 7. The (boolean) cast keeps the exact call type (Object, Object)
     * boolean.
     */
    private static boolean sameNamespace(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(7);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(7, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", booleanType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(7, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    private static MethodType booleanType() {
        final Class[] parameterTypes = new Class[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }
    
    /**
     * Slot 8; same shape as sameNamespace.
     */
    private static boolean sameNodeName(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(8);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(8, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", booleanType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(8, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    /**
     * Slot 9, the last of the ten slots in cells.
     */
    private static boolean isEmptyString(final Object o, final Object o2) {
        final es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell2 = NamespaceResolver.LinkageCell.cells.get(9);
        es.zensavia.transport.monitoring.util.NamespaceResolver.LinkageCell linkageCell = linkageCell2;
        if (linkageCell2 == null) {
            try {
                linkageCell = NamespaceResolver.LinkageCell.keep(9, NamespaceResolver.LinkageCell.site(resolveBootstrap(), MethodHandles.lookup(), "", booleanType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = NamespaceResolver.LinkageCell.keep(9, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkageCell.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw NamespaceResolver.LinkageCell.pass(t);
        }
    }
    
    /**
     * Holds either a bound value or the LinkageError raised while binding it. Once a cell is
     * stored in cells, that slot never changes.
     */
    private static final class LinkageCell
    {
        /**
         * Ten slots, indexes 0 to 9, one per helper above. A further helper needs a larger array,
         * or its index throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet fills only an empty slot. When threads race, the first stored cell wins,
         * and every caller gets that same cell back from the get that follows.
         */
        static LinkageCell keep(final int i, final Object o, final LinkageError ex) {
            NamespaceResolver.LinkageCell.cells.compareAndSet(i, null, new LinkageCell(o, ex));
            return (LinkageCell)NamespaceResolver.LinkageCell.cells.get(i);
        }
        
        /**
         * Rethrows the stored error on each call; otherwise returns the value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with lookup, name, type and data, then checks that the result is a
         * CallSite whose target type equals the requested type in array[2]. Errors pass through
         * unchanged. Any other Throwable is wrapped in BootstrapMethodError so the callers'
         * LinkageError handlers cache it.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective failure to the matching LinkageError, returning an existing
         * LinkageError cause as is. Later checks override earlier ones, and anything unmatched
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the deepest known reason: the exception's cause if there is one, else the
            // exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Erasure makes the cast a no-op, so t is thrown as is even when checked, and the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
