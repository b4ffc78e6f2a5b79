/*
 * Holds a probe's numeric seed, fixed host and path, and settable tag, owner, region, zone and
 * alias, with equality and hashing based on the seed alone. It also has a static bootstrap routine
 * that turns a key and a keyed character block into a resolved method handle. That handle is
 * wrapped in a constant call site, so each linked site is bound once to a single target.
 */
package es.zensavia.transport.monitoring.callsite;

import es.zensavia.transport.monitoring.updater.StringCipher;

import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

final class Probe {
    private int seed;

    private String tag;

    private String owner;

    private String region;

    private String zone;

    private String host;

    private String path;

    private String alias;

    /**
     * Only seed, host and path are set here; tag, owner, region, zone and alias stay null until
     * their setters run.
     */
    public Probe(int seed, String host, String path) {
        this.seed = seed;
        this.host = host;
        this.path = path;
    }

    public final int getSeed() {
        return this.seed;
    }

    public final void setTag(String newTag) {
        this.tag = newTag;
    }

    public final void setOwner(String newOwner) {
        this.owner = newOwner;
    }

    public final void setRegion(String newRegion) {
        this.region = newRegion;
    }

    public final void setZone(String newZone) {
        this.zone = newZone;
    }

    public final String getHost() {
        return this.host;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final void setAlias(String newAlias) {
        this.alias = newAlias;
    }

    @Override
    public final int hashCode() {
        // The hash follows the seed only, matching equals; for example, seed 5 gives 264, and two
        // probes with seed 5 but different hosts hash alike and compare equal.
        return 259 + seed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means only another Probe instance can be equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Probe other = (Probe) obj;
        if (seed != other.seed) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // Appends seed, tag, owner, region, zone, host and path in that order, each followed by a
        // StringCipher.decode result; alias is left out and null fields print as null.
        return new StringBuilder(StringCipher.decode(""))
            .append(seed).append(StringCipher.decode(""))
            .append(tag).append(StringCipher.decode(""))
            .append(owner).append(StringCipher.decode(""))
            .append(region).append(StringCipher.decode(""))
            .append(zone).append(StringCipher.decode(""))
            .append(host).append(StringCipher.decode(""))
            .append(path).append(StringCipher.decode(""))
            .toString();
    }

    // Call site bootstrap: decodes the target owner, name and descriptor and links the method handle.
    private static Object bootstrap(final Object lookup, final Object k, final Object x, final Object p) {
        MethodHandle handle;
        try {
            int acc1 = 0, acc2 = 0, acc3 = 0, acc4 = 0;
            int[] d0 = new int[4];
            // The key may arrive as a String, which is copied, or as a char array; fewer than
            // eight chars or any other type fails and surfaces as BootstrapMethodError.
            char[] key = (k instanceof String) ? ((String) k).toCharArray() : (char[]) k;
            // Packs char pairs, low char first, into four ints; for example key[0]=0x41 and
            // key[1]=0x42 give 0x00420041.
            d0[0] = key[1] << 16 | key[0];
            d0[1] = key[3] << 16 | key[2];
            d0[2] = key[5] << 16 | key[4];
            d0[3] = key[7] << 16 | key[6];
            // A char[] payload is transformed in place, while a String is copied first.
            char[] data = (p instanceof String) ? ((String) p).toCharArray() : (char[]) p;
            int n = data.length;
            for (int b = 0; b < n; b++) {
                // the key stream is advanced once every eight characters
                if (b % 8 == 0) {
                    // Forty-eight mixing rounds refresh all four accumulators, whose values carry
                    // over between blocks, so each block's stream depends on every earlier one.
                    for (int j = 0; j <= 47; j++) {
                        acc2 += acc1 + (acc1 << 6 ^ acc1 >> 8) + (d0[j % 4] + j);
                        acc1 += acc2 + (acc2 << 6 ^ acc2 >> 8) + (d0[j % 4] + j);
                        acc4 += acc3 + (acc3 << 6 ^ acc3 >> 8) + (d0[j % 4] + j);
                        acc3 += acc4 + (acc4 << 6 ^ acc4 >> 8) + (d0[j % 4] + j);
                    }
                }
                switch (b % 8) {
                    // Even positions take the top 16 bits of acc1 or acc3, and odd positions the
                    // low 16 bits of acc2 or acc4, because the compound xor narrows the result to
                    // char.
                    case 0: data[b] ^= acc1 >> 16; break;
                    case 1: data[b] ^= acc2; break;
                    case 2: data[b] ^= acc3 >> 16; break;
                    case 3: data[b] ^= acc4; break;
                    case 4: data[b] ^= acc1 >> 16; break;
                    case 5: data[b] ^= acc2; break;
                    case 6: data[b] ^= acc3 >> 16; break;
                    case 7: data[b] ^= acc4; break;
                }
            }
            // layout: kind, owner length, owner, name length, name, descriptor
            Class<?> c = Class.forName(new String(data, 2, data[1]));
            MethodHandle tmh = (data[0] != '\u00B8') ?
                ((MethodHandles.Lookup) lookup).findVirtual(c, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), Probe.class.getClassLoader())) :
                ((MethodHandles.Lookup) lookup).findStatic(c, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), Probe.class.getClassLoader()));
            // Adapts the found handle to the call site type passed as x, so argument and return
            // types line up with the invoking instruction.
            handle = tmh.asType((MethodType) x);
        } catch (Exception e) {
            // Every failure, including lookup, parsing and cast errors, becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
        // A constant call site keeps this target for as long as the linked site exists.
        return new ConstantCallSite(handle);
    }
}
