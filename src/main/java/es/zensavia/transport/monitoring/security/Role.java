package es.zensavia.transport.monitoring.security;

import es.zensavia.transport.monitoring.updater.Strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class Role {
    public static final String ROLES_PARAM;
    public static final String ALL_COMMANDS_ROLENAME = UserStrings.decode("");
    public static final String ALL_COMMANDS_DESCRIPTION = UserStrings.decode("");
    public static final Role ALL_COMMANDS_ROLE;
    public static final Set PREDEFINED_ROLES;
    private String rolename;
    private Set commands;
    private String description;

    static {
        ROLES_PARAM = UserStrings.decode("");
        ALL_COMMANDS_ROLE = new Role(UserStrings.decode(""), createCommandSet(), UserStrings.decode(""));
        PREDEFINED_ROLES = new LinkedHashSet(listOf(new Role[]{ALL_COMMANDS_ROLE}));
    }

    public Role() {
    }

    public Role(String rolename) {
        this.rolename = rolename;
    }

    public Role(String rolename, Set commands, String description) {
        this.rolename = rolename;
        this.commands = new LinkedHashSet(commands);
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public List getCommands() {
        return new ArrayList(commands);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + hashOf(rolename);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Role other = (Role) obj;
        if (!valuesEqual(this.rolename, other.rolename)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return stringOf(appendDescription(appendSuffix(appendCommands(appendPrefix(appendRolename(new StringBuilder(Strings.decode("")), rolename), Strings.decode("")), commands), Strings.decode("")), description));
    }

    public static String listOfRolesToString(Collection roles) {
        int cont = 0;
        StringBuilder sb = new StringBuilder(UserStrings.decode(""));
        for (Role role : (Collection<Role>) roles) {
            cont++;
            appendSeparator(appendRoleText(appendEntry(sb, stringOfBuilder(appendLabel(appendIndex(new StringBuilder(UserStrings.decode("")), cont), UserStrings.decode("")))), role.toString()), UserStrings.decode(""));
        }
        return builderToString(sb);
    }

    // Decodes the fourth argument with a key built from the second one; the result names the
    // owner class, the method and its descriptor, and its first char selects a static or virtual lookup.
    private static Object bootstrapCallSite(Object lookup, Object keySource, Object callType, Object encodedTarget) {
        char[] keyChars = (char[]) null;
        int spareIndex = 0;
        int spareCount = 0;
        Object spareResult = null;
        int attempt = 0;
        Exception failure = null;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                int[] key = new int[4];
                int keyAttempt = 0;
                Exception keyFailure = null;
                while (true) {
                    if (keyAttempt != 0) {
                        Exception lastFailure = keyFailure;
                        keyChars = ((String) keySource).toCharArray();
                        break;
                    } else {
                        try {
                            keyAttempt = 2;
                            keyChars = ((char[]) keySource);
                            break;
                        } catch (Exception castFailure) {
                            keyFailure = castFailure;
                        }
                    }
                }
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int encodedAttempt = 0;
                Exception encodedFailure = null;
                char[] encoded;
                while (true) {
                    if (encodedAttempt != 0) {
                        Exception lastFailure = encodedFailure;
                        encoded = ((String) encodedTarget).toCharArray();
                        break;
                    } else {
                        try {
                            encodedAttempt += 2;
                            encoded = ((char[]) encodedTarget);
                            break;
                        } catch (Exception castFailure) {
                            encodedFailure = castFailure;
                        }
                    }
                }
                int length = encoded.length;
                for (int index = 0; index < length; index += 1) {
                    if (index % 8 == 0) {
                        int round = 0;
                        while (round <= 47) {
                            stateB += (stateA + ((stateA << 6) ^ (stateA >> 8))) + (key[round % 4] + round);
                            stateA += (stateB + ((stateB << 6) ^ (stateB >> 8))) + (key[round % 4] + round);
                            stateD += (stateC + ((stateC << 6) ^ (stateC >> 8))) + (key[round % 4] + round);
                            stateC += (stateD + ((stateD << 6) ^ (stateD >> 8))) + (key[round % 4] + round);
                            round += 1;
                        }
                    }
                    switch (index % 8) {
                        case 0:
                            encoded[index] ^= (stateA >> 16);
                            break;
                        case '\u0001':
                            encoded[index] ^= stateB;
                            break;
                        case '\u0002':
                            encoded[index] ^= (stateC >> 16);
                            break;
                        case '\u0003':
                            encoded[index] ^= stateD;
                            break;
                        case '\u0004':
                            encoded[index] ^= (stateA >> 16);
                            break;
                        case '\u0005':
                            encoded[index] ^= stateB;
                            break;
                        case '\u0006':
                            encoded[index] ^= (stateC >> 16);
                            break;
                        case '\u0007':
                            encoded[index] ^= stateD;
                            break;
                    }
                }
                Class owner = Class.forName(new String(encoded, 2, encoded[1]));
                MethodHandle resolved;
                switch (encoded[0]) {
                    case 184:
                        resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(encoded, encoded[1] + 3, encoded[encoded[1] + 2]), MethodType.fromMethodDescriptorString(new String(encoded, encoded[1] + encoded[encoded[1] + 2] + 3, encoded.length - (encoded[1] + encoded[encoded[1] + 2] + 3)), Role.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(encoded, encoded[1] + 3, encoded[encoded[1] + 2]), MethodType.fromMethodDescriptorString(new String(encoded, encoded[1] + encoded[encoded[1] + 2] + 3, encoded.length - (encoded[1] + encoded[encoded[1] + 2] + 3)), Role.class.getClassLoader()));
                }
                handle = resolved.asType((MethodType) callType);
            } catch (Exception error) {
                failure = error;
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    private static Set createCommandSet() {
        LinkCell cell = LinkCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkCell.keep(0, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", emptyType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(0, null, error);
            }
        }
        try {
            return (Set) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkCell cell = LinkCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkCell.keep(1, MethodHandles.lookup().findStatic(Role.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkCell.keep(1, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType emptyType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Set.class, parameters);
    }

    private static List listOf(Object[] elements) {
        LinkCell cell = LinkCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkCell.keep(2, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", listFromArrayType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(2, null, error);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact(elements);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodType listFromArrayType() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(List.class, parameters);
    }

    private static int hashOf(Object value) {
        LinkCell cell = LinkCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkCell.keep(3, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(3, null, error);
            }
        }
        try {
            return ((int) ((CallSite) cell.get()).getTarget().invokeExact(value));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodType hashType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static boolean valuesEqual(Object first, Object second) {
        LinkCell cell = LinkCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkCell.keep(4, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(4, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) cell.get()).getTarget().invokeExact(first, second));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodType equalsType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static String stringOf(Object value) {
        LinkCell cell = LinkCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkCell.keep(5, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(5, null, error);
            }
        }
        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(value));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendDescription(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkCell.keep(6, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(6, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendSuffix(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkCell.keep(7, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(7, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendCommands(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkCell.keep(8, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(8, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendPrefix(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkCell.keep(9, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(9, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendRolename(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkCell.keep(10, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(10, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendSeparator(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkCell.keep(11, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(11, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendRoleText(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkCell.keep(12, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(12, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendEntry(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkCell.keep(13, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(13, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static String stringOfBuilder(Object value) {
        LinkCell cell = LinkCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkCell.keep(14, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(14, null, error);
            }
        }
        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(value));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendLabel(Object target, Object argument) {
        LinkCell cell = LinkCell.cells.get(15);
        if (cell == null) {
            try {
                cell = LinkCell.keep(15, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(15, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, argument));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static StringBuilder appendIndex(Object target, int number) {
        LinkCell cell = LinkCell.cells.get(16);
        if (cell == null) {
            try {
                cell = LinkCell.keep(16, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(16, null, error);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, number));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static MethodType appendIntType() {
        Class<?>[] parameters = {Object.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static String builderToString(Object value) {
        LinkCell cell = LinkCell.cells.get(17);
        if (cell == null) {
            try {
                cell = LinkCell.keep(17, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                cell = LinkCell.keep(17, null, error);
            }
        }
        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(value));
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private final static class LinkCell {
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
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
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
