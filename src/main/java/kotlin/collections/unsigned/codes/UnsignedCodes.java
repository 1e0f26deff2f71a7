/*
 * Declares two public int constants and no behavior.
 */
package kotlin.collections.unsigned.codes;

public final class UnsignedCodes {
  /**
   * Callers inline these compile-time constants, so recompile them after changing values.
   */
  public static final int FIRST_CODE = 0xEE6237EA;
  public static final int SECOND_CODE = 0x33713218;
}
