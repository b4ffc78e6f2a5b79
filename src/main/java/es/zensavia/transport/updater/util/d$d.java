/*
 * Turns a string into another of the same length by XOR with a key stream made from AES-128 style
 * tables that are built once into the shared tables array. The stream's starting block is seeded
 * from a hash of the calling class's constant-pool size, class name and method name, so the same
 * input gives different output in different callers. Each eight characters consume one block: the
 * block is encrypted through ten rounds, and its four output ints supply one 16-bit value per
 * character and become the input for the next block. decryptOther differs only in taking the
 * second pool size from the class one frame further up. Z returns its argument unchanged.
 */
package es.zensavia.transport.updater.util;

import jdk.internal.access.SharedSecrets;

public class d$d {

	/**
	 * Null until the first decrypt call; layout is 0 S-box, 1 to 4 round tables, 5 expanded key
	 * words, 6 counter words, and the check and fill are not synchronized.
	 */
	private static Object[] tables;

	/**
	 * A shift by -n uses only the low five bits, so it acts as a shift by 32 - n; for n = 8 the
	 * low byte moves to the top.
	 */
	private static final int rotateRight(final int x, final int n) {
		return x << -n | x >>> n;
	}

	/**
	 * Substitutes each of the four bytes of arg through box; the top byte is left signed but
	 * shifting it by 24 keeps only its eight bits, and the catches return fallbacks on an index
	 * error.
	 */
	private static final int subWord(final byte[] box, final int arg) {
		int fallback = box[14] << 16;
		try {
			return (box[arg & 0xff] & 0xff) | ((box[(arg >> 8) & 0xff] & 0xff) << 8) | ((box[(arg >> 16) & 0xff] & 0xff) << 16) | (box[(arg >> 24) & 0xff] << 24);
		} catch (Exception e) {
			try {
				return box[arg & 0x7f] >> 8;
			} catch (Exception e2) {
				return fallback;
			}
		}
	}

	/**
	 * Returns a zero-length array whatever value is passed.
	 */
	private static final byte[] emptyBytes(final long value) {
		return new byte[] {};
	}

	/**
	 * Returns the starting constant for any h, because the condition is always true and only the
	 * other branch assigns nh.
	 */
	private static final long mix(final long h) {
		long nh = 3504054772843270436L;
		long shifted = nh + h >> 24;

		if (0 == 0) {
			long unused = nh + h + shifted >> 24;
		} else {
			nh = h + shifted;
		}

		return nh;
	}

	private static final long seed() {
		return 8526700024088271610L;
	}

	private static final void initTables() {
		int[] powers = new int[256];
		byte[] sbox = new byte[256];
		int[] te0 = new int[256];
		int[] te1 = new int[256];
		int[] te2 = new int[256];
		int[] te3 = new int[256];
		int[] rcon = new int[30];
		long limit = Long.MAX_VALUE;

		// powers of 3 in GF(2^8)
		int power = 1;
		// Multiplying by 3 in GF(2^8) is power ^ 2*power, with 283 reducing any overflow past
		// eight bits; for example 1 gives 3, 3 gives 5, and 0x80 gives 0x9B.
		for (int i = 0; i < 256; i++) {
			powers[i] = power;
			power ^= power << 1 ^ (power >>> 7) * 283;
		}

		// Zero has no inverse and is not a power of 3, so the loop below never sets index 0; the
		// value is the affine constant applied to zero.
		sbox[0] = 99;
		try {
			// S-box: affine map of the multiplicative inverse
			for (int i = 0; i < 255; i++) {
				// Since 3 to the 255th is 1, the inverse of 3 to the i is 3 to the (255 - i); for
				// i = 0, powers[255] is 1, the inverse of 1.
				int inverse = powers[255 - i];
				// Doubling the byte into 16 bits makes the right shifts act as 8-bit rotations,
				// and the byte cast keeps the low eight bits.
				int wide = inverse | inverse << 8;
				sbox[powers[i]] = (byte) (wide ^ (wide >> 4 ^ wide >> 5 ^ wide >> 6 ^ wide >> 7) ^ 0x63);
			}

			// encryption round tables
			for (int i = 0; i < 256; i++) {
				int s = sbox[i] & 0xff;
				// s2 is 2 times s in the field, and the column packs 3s, s, s, 2s from high byte
				// to low; each further table is the same column rotated left by 8, 16 or 24 bits.
				int s2 = s << 1 ^ (s >>> 7) * 283;
				int column = ((s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2) & ~0;
				te0[i] = column;
				te1[i] = column << 8 | column >>> -8;
				te2[i] = column << 16 | column >>> -16;
				te3[i] = column << 24 | column >>> -24;
			}

			// round constants
			int constant = 1;
			for (int i = 0; i < 30; i++) {
				rcon[i] = constant;
				// Successive doublings in the field, 1, 2, 4 up to 0x80 and then 0x1B and 0x36;
				// the key schedule uses only the first ten.
				constant = constant << 1 ^ (constant >>> 7) * 283;
			}
		} catch (Exception e) {
			// the tables keep what was filled so far
		}

		byte[] cKey = new byte[16];
		try {
			// the source is always empty, so the copy fails and the lower half stays zero
			System.arraycopy(emptyBytes(mix(seed()) ^ (limit - System.currentTimeMillis() >> 63 & 1L)), 0, cKey, 0, 8);
		} catch (Exception e) {
			// lower half of the key stays zero
		} finally {
			// upper half of the cipher key
			cKey[8] = 0;
			cKey[9] = 0;
			cKey[10] = 0;
			cKey[11] = 0;
			cKey[12] = 0;
			cKey[13] = 0;
			cKey[14] = 0;
			cKey[15] = 0;
		}

		// AES-128 key schedule
		int keyWords = 4;
		// Four key words give ten rounds and 44 expanded words, indexes 0 to 43, which decrypt
		// reads up to W[43].
		int rounds = keyWords + 6;
		int[] W = new int[(rounds + 1) * 4];
		try {
			for (int word = 0, offset = 0; offset < 16; offset += 4, word++) {
				// Bytes are loaded little-endian into each word; for word from 0 to 3 the index
				// expression equals word, for example 2 gives (0 + 2) & 3 = 2.
				W[((word >> 2) * 4 + word) & 3] = (cKey[offset] & 0xFF) | ((cKey[offset + 1] & 0xFF) << 8) | ((cKey[offset + 2] & 0xFF) << 16) | (cKey[offset + 3] << 24);
			}
		} catch (Exception e) {
			// expansion goes on with the words loaded so far
		}

		try {
			// Addition binds tighter than the shift, so this is (10 + 1) << 2 = 44.
			int total = rounds + 1 << 2;
			for (int t = keyWords; t < total; t++) {
				// The index expression equals t - 1 for non-negative t, so each new word depends
				// on the word just before it.
				int r = W[((t - 1) >> 2) * 4 + ((t - 1) & 3)];
				if (t % keyWords == 0) {
					// On every fourth word the previous word is byte-rotated, substituted and
					// mixed with rcon[t / 4 - 1], so t = 4 uses rcon[0]; with little-endian words
					// a right rotate by 8 is the byte rotation.
					r = subWord(sbox, rotateRight(r, 8)) ^ rcon[t / keyWords - 1];
				} else if (keyWords > 6 && t % keyWords == 4) {
					r = subWord(sbox, r);
				}

				W[(t >> 2) * 4 + (t & 3)] = W[((t - keyWords) >> 2) * 4 + ((t - keyWords) & 3)] ^ r;
			}
		} catch (Exception e) {
			// the schedule keeps what was expanded so far
		}

		// initial counter words, mixed with the caller hash
		int[] d = new int[4];

		d[0] = 0;
		d[1] = 0;
		d[2] = 0;
		d[3] = 0;

		tables = new Object[] {
			sbox,
			te0,
			te1,
			te2,
			te3,
			W,
			d
		};
	}

	// The key stream depends on the calling class and method
	static final String decrypt(String text) {
		try {
			if (tables == null) {
				initTables();
			}

			// Frame 0 is getStackTrace and frame 1 is decrypt itself, so frame 2 is the caller;
			// calling through a helper method changes which frame is hashed and so changes the
			// output.
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			// The pieces join as one string before hashing; for example, pool size 120, class p.C
			// and method m give the string 120p.Cm120.
			int hash = (SharedSecrets.getJavaLangAccess()
					.getConstantPool(Class.forName(ste[2].getClassName())).getSize()
					+ ste[2].getClassName() + ste[2].getMethodName() + SharedSecrets.getJavaLangAccess()
					.getConstantPool(Class.forName(ste[2].getClassName())).getSize()).hashCode();

			int[] counter = (int[]) tables[6];
			int BA0 = hash ^ counter[0];
			int BA1 = hash ^ counter[1];
			int BA2 = hash ^ counter[2];
			int BA3 = hash ^ counter[3];
			int[] W = (int[]) tables[5];
			int[] te0 = (int[]) tables[1];
			int[] te1 = (int[]) tables[2];
			int[] te2 = (int[]) tables[3];
			int[] te3 = (int[]) tables[4];
			byte[] sbox = (byte[]) tables[0];
			char[] chars = text.toCharArray();

			try {
				int length = chars.length;
				// A new block is made at i = 0, 8, 16 and so on, and each block's output replaces
				// BA0 to BA3, so later blocks depend on all earlier ones.
				for (int i = 0; i < length; i++) {
					if ((i % 8) == 0) {
						// encrypt the counter block for the next eight characters
						int T0 = BA0 ^ W[0];
						int T1 = BA1 ^ W[1];
						int T2 = BA2 ^ W[2];
						int T3 = BA3 ^ W[3];
						int J;
						// J takes 4, 12, 20 and 28, with two rounds per pass, giving eight rounds;
						// the ninth uses W[36] to W[39] after the loop.
						for (J = 4; J < 36; J += 8) {
							int A0 = te0[T0 & 0xFF] ^ te1[(T1 >> 8) & 0xFF] ^ te2[(T2 >> 16) & 0xFF] ^ te3[T3 >>> 24] ^ W[J];
							int A1 = te0[T1 & 0xFF] ^ te1[(T2 >> 8) & 0xFF] ^ te2[(T3 >> 16) & 0xFF] ^ te3[T0 >>> 24] ^ W[J + 1];
							int A2 = te0[T2 & 0xFF] ^ te1[(T3 >> 8) & 0xFF] ^ te2[(T0 >> 16) & 0xFF] ^ te3[T1 >>> 24] ^ W[J + 2];
							int A3 = te0[T3 & 0xFF] ^ te1[(T0 >> 8) & 0xFF] ^ te2[(T1 >> 16) & 0xFF] ^ te3[T2 >>> 24] ^ W[J + 3];
							int next = J + 4;
							T0 = te0[A0 & 0xFF] ^ te1[(A1 >> 8) & 0xFF] ^ te2[(A2 >> 16) & 0xFF] ^ te3[A3 >>> 24] ^ W[next];
							T1 = te0[A1 & 0xFF] ^ te1[(A2 >> 8) & 0xFF] ^ te2[(A3 >> 16) & 0xFF] ^ te3[A0 >>> 24] ^ W[next + 1];
							T2 = te0[A2 & 0xFF] ^ te1[(A3 >> 8) & 0xFF] ^ te2[(A0 >> 16) & 0xFF] ^ te3[A1 >>> 24] ^ W[next + 2];
							T3 = te0[A3 & 0xFF] ^ te1[(A0 >> 8) & 0xFF] ^ te2[(A1 >> 16) & 0xFF] ^ te3[A2 >>> 24] ^ W[next + 3];
						}

						int A0 = te0[T0 & 0xFF] ^ te1[(T1 >> 8) & 0xFF] ^ te2[(T2 >> 16) & 0xFF] ^ te3[T3 >>> 24] ^ W[J];
						int A1 = te0[T1 & 0xFF] ^ te1[(T2 >> 8) & 0xFF] ^ te2[(T3 >> 16) & 0xFF] ^ te3[T0 >>> 24] ^ W[J + 1];
						int A2 = te0[T2 & 0xFF] ^ te1[(T3 >> 8) & 0xFF] ^ te2[(T0 >> 16) & 0xFF] ^ te3[T1 >>> 24] ^ W[J + 2];
						int A3 = te0[T3 & 0xFF] ^ te1[(T0 >> 8) & 0xFF] ^ te2[(T1 >> 16) & 0xFF] ^ te3[T2 >>> 24] ^ W[J + 3];
						int last = J + 4;

						// Final round uses the S-box only, with no column mixing, and adds W[40]
						// to W[43]; te3 and the top S-box byte use unsigned shifts, so no mask is
						// needed there.
						BA0 = sbox[A0 & 0xff] & 0xff ^ (sbox[(A1 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A2 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A3 >>> 24] << 24 ^ W[last + 0];
						BA1 = sbox[A1 & 0xff] & 0xff ^ (sbox[(A2 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A3 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A0 >>> 24] << 24 ^ W[last + 1];
						BA2 = sbox[A2 & 0xff] & 0xff ^ (sbox[(A3 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A0 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A1 >>> 24] << 24 ^ W[last + 2];
						BA3 = sbox[A3 & 0xff] & 0xff ^ (sbox[(A0 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A1 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A2 >>> 24] << 24 ^ W[last + 3];
					}

					try {
						// Each block int feeds two characters, high 16 bits to the even position
						// and low 16 bits to the odd one; for example i = 5 takes the low half of
						// BA2.
						switch (i % 8) {
							case 0:
								chars[i] = (char) ((BA0 >> 16) ^ chars[i]);
								break;
							case 1:
								chars[i] = (char) (BA0 ^ chars[i]);
								break;
							case 2:
								chars[i] = (char) ((BA1 >> 16) ^ chars[i]);
								break;
							case 3:
								chars[i] = (char) (BA1 ^ chars[i]);
								break;
							case 4:
								chars[i] = (char) ((BA2 >> 16) ^ chars[i]);
								break;
							case 5:
								chars[i] = (char) (BA2 ^ chars[i]);
								break;
							case 6:
								chars[i] = (char) ((BA3 >> 16) ^ chars[i]);
								break;
							case 7:
								chars[i] = (char) (BA3 ^ chars[i]);
								break;
							default:
								break;
						}
					} catch (Exception e) {
						// the character stays as it is
					}
				}
			} catch (Exception e) {
				// the rest of the text stays as it is
			}

			// The key stream depends only on the caller hash and the tables, so feeding this
			// output back in from the same caller gives back the input.
			return new String(chars);
		} catch (Throwable thrown) {
			// Failures such as a ClassNotFoundException from Class.forName reach the caller
			// unwrapped through the erased cast.
			throw rethrow(thrown);
		}
	}

	// Like decrypt, but the last part of the key comes from the caller's caller class
	static final String decryptOther(String text) {
		try {
			if (tables == null) {
				initTables();
			}

			// Requires a frame above the caller; ste[3] is the caller's caller, and its class
			// supplies the second pool size.
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			int hash = (SharedSecrets.getJavaLangAccess()
					.getConstantPool(Class.forName(ste[2].getClassName())).getSize()
					+ ste[2].getClassName() + ste[2].getMethodName() + SharedSecrets.getJavaLangAccess()
					.getConstantPool(Class.forName(ste[3].getClassName())).getSize()).hashCode();

			int[] counter = (int[]) tables[6];
			int BA0 = hash ^ counter[0];
			int BA1 = hash ^ counter[1];
			int BA2 = hash ^ counter[2];
			int BA3 = hash ^ counter[3];
			int[] W = (int[]) tables[5];
			int[] te0 = (int[]) tables[1];
			int[] te1 = (int[]) tables[2];
			int[] te2 = (int[]) tables[3];
			int[] te3 = (int[]) tables[4];
			byte[] sbox = (byte[]) tables[0];
			char[] chars = text.toCharArray();

			try {
				int length = chars.length;
				for (int i = 0; i < length; i++) {
					if ((i % 8) == 0) {
						// encrypt the counter block for the next eight characters
						int T0 = BA0 ^ W[0];
						int T1 = BA1 ^ W[1];
						int T2 = BA2 ^ W[2];
						int T3 = BA3 ^ W[3];
						int J;
						for (J = 4; J < 36; J += 8) {
							int A0 = te0[T0 & 0xFF] ^ te1[(T1 >> 8) & 0xFF] ^ te2[(T2 >> 16) & 0xFF] ^ te3[T3 >>> 24] ^ W[J];
							int A1 = te0[T1 & 0xFF] ^ te1[(T2 >> 8) & 0xFF] ^ te2[(T3 >> 16) & 0xFF] ^ te3[T0 >>> 24] ^ W[J + 1];
							int A2 = te0[T2 & 0xFF] ^ te1[(T3 >> 8) & 0xFF] ^ te2[(T0 >> 16) & 0xFF] ^ te3[T1 >>> 24] ^ W[J + 2];
							int A3 = te0[T3 & 0xFF] ^ te1[(T0 >> 8) & 0xFF] ^ te2[(T1 >> 16) & 0xFF] ^ te3[T2 >>> 24] ^ W[J + 3];
							int next = J + 4;
							T0 = te0[A0 & 0xFF] ^ te1[(A1 >> 8) & 0xFF] ^ te2[(A2 >> 16) & 0xFF] ^ te3[A3 >>> 24] ^ W[next];
							T1 = te0[A1 & 0xFF] ^ te1[(A2 >> 8) & 0xFF] ^ te2[(A3 >> 16) & 0xFF] ^ te3[A0 >>> 24] ^ W[next + 1];
							T2 = te0[A2 & 0xFF] ^ te1[(A3 >> 8) & 0xFF] ^ te2[(A0 >> 16) & 0xFF] ^ te3[A1 >>> 24] ^ W[next + 2];
							T3 = te0[A3 & 0xFF] ^ te1[(A0 >> 8) & 0xFF] ^ te2[(A1 >> 16) & 0xFF] ^ te3[A2 >>> 24] ^ W[next + 3];
						}

						int A0 = te0[T0 & 0xFF] ^ te1[(T1 >> 8) & 0xFF] ^ te2[(T2 >> 16) & 0xFF] ^ te3[T3 >>> 24] ^ W[J];
						int A1 = te0[T1 & 0xFF] ^ te1[(T2 >> 8) & 0xFF] ^ te2[(T3 >> 16) & 0xFF] ^ te3[T0 >>> 24] ^ W[J + 1];
						int A2 = te0[T2 & 0xFF] ^ te1[(T3 >> 8) & 0xFF] ^ te2[(T0 >> 16) & 0xFF] ^ te3[T1 >>> 24] ^ W[J + 2];
						int A3 = te0[T3 & 0xFF] ^ te1[(T0 >> 8) & 0xFF] ^ te2[(T1 >> 16) & 0xFF] ^ te3[T2 >>> 24] ^ W[J + 3];
						int last = J + 4;

						BA0 = sbox[A0 & 0xff] & 0xff ^ (sbox[(A1 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A2 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A3 >>> 24] << 24 ^ W[last + 0];
						BA1 = sbox[A1 & 0xff] & 0xff ^ (sbox[(A2 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A3 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A0 >>> 24] << 24 ^ W[last + 1];
						BA2 = sbox[A2 & 0xff] & 0xff ^ (sbox[(A3 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A0 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A1 >>> 24] << 24 ^ W[last + 2];
						BA3 = sbox[A3 & 0xff] & 0xff ^ (sbox[(A0 >> 8) & 0xff] & 0xff) << 8 ^ (sbox[(A1 >> 16) & 0xff] & 0xff) << 16 ^ sbox[A2 >>> 24] << 24 ^ W[last + 3];
					}

					try {
						switch (i % 8) {
							case 0:
								chars[i] = (char) ((BA0 >> 16) ^ chars[i]);
								break;
							case 1:
								chars[i] = (char) (BA0 ^ chars[i]);
								break;
							case 2:
								chars[i] = (char) ((BA1 >> 16) ^ chars[i]);
								break;
							case 3:
								chars[i] = (char) (BA1 ^ chars[i]);
								break;
							case 4:
								chars[i] = (char) ((BA2 >> 16) ^ chars[i]);
								break;
							case 5:
								chars[i] = (char) (BA2 ^ chars[i]);
								break;
							case 6:
								chars[i] = (char) ((BA3 >> 16) ^ chars[i]);
								break;
							case 7:
								chars[i] = (char) (BA3 ^ chars[i]);
								break;
							default:
								break;
						}
					} catch (Exception e) {
						// the character stays as it is
					}
				}
			} catch (Exception e) {
				// the rest of the text stays as it is
			}

			return new String(chars);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * String helper: returns the text it is given, unchanged.
	 */
	static final String Z(String text) {
		return text;
	}

	/**
	 * Same erased-cast rethrow as in UpdateServerQuery, so checked exceptions leave decrypt and
	 * decryptOther undeclared.
	 */
	private static<T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}
}
