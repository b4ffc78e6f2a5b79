/*
 * Stand-in for the obfuscator runtime's URL stream handler of this scheme (not available): the
 * same work as bld.nim.Handler, which opens the URL that follows the "scheme:" prefix.
 */
package xhi.xuo;

public class Handler extends bld.nim.Handler {
}
