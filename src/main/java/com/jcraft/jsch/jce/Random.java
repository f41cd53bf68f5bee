/*
 * Implements com.jcraft.jsch.Random by holding a SecureRandom in b and a byte buffer in a. The
 * constructor sets b to null or to a new SecureRandom and sets a to a 16-byte array.
 * a(int,int,byte[]) can replace the buffer with one of the requested length and copies from it
 * into the caller's array. Both methods run as a loop over an int state. Each case does one step,
 * then picks the next state from arithmetic on static fields of helper classes or from a helper
 * call on an escaped string. A state with no case re-enters the switch unchanged.
 */
package com.jcraft.jsch.jce;

import com.jcraft.jsch.jcraft.u62cu9c67;
import com.jcraft.jsch.jcraft.u9e13u826d;
import com.jcraft.jsch.jgss.u9e12u9468;
import com.liulishuo.okdownload.u862euc25;
import com.velvonor.file.explorer.ArrayCopier;

import java.security.SecureRandom;

public class Random implements com.jcraft.jsch.Random {
   /**
    * Depending on the path the constructor's states take, this ends up null (case 56574) or a
    * fresh SecureRandom (case 1752741).
    */
   public SecureRandom b;
   /**
    * Starts as a 16-byte array from the constructor; case 1753640 in a(...) replaces it with a new
    * array of exactly the requested length.
    */
   public byte[] a;

   public Random() {
      long value = 0L;
      // The same helper call and string reappear in case 1752741, so that case can send the loop
      // back to this starting state.
      int state = u9e13u826d.థ騽("\u06e8\u06e7");

      while (true) {
         switch (state) {
            case 56574:
               this.b = null;
               state = u9e12u9468.鐩儽 + ArrayCopier.guardValue + 1754606;
               continue;
            case 56575:
               this.a = new byte[16];
               if (u9e13u826d.蠩న % (ArrayCopier.guardValue - 2394) <= 0) {
                  u9e13u826d.蠩న = 79;
                  state = u862euc25.ఆ瓘("\u06e8\u06e2\u06e5");
               } else {
                  // Any int XORed with itself is zero, so this always yields 56574, the case that
                  // sets b to null.
                  state = (u62cu9c67.蘩蘴 ^ u62cu9c67.蘩蘴) + 56574;
               }
               continue;
            case 1747900:
               if ((ArrayCopier.guardValue ^ u62cu9c67.蘩蘴 / 1813) >= 0) {
                  u62cu9c67.蘩蘴 = 0;
                  state = u862euc25.ఆ瓘("\u06e5\u06df\u06e5");
                  continue;
               }

               state = (u62cu9c67.蘩蘴 ^ u9e12u9468.鐩儽) + 57154;
               continue;
            case 1749764:
               value = Long.parseLong(u9e12u9468.蘣穱("JKk"));
               if (u9e13u826d.蠩న <= 0) {
                  u862euc25.థ鷈 = 63;
                  state = u862euc25.ఆ瓘("\u06e0\u06e7\u06e3");
               } else {
                  state = u9e12u9468.鐩儽 - u9e13u826d.蠩న + 1756509;
               }
               continue;
            case 1752555:
               // This is the only return in the constructor; case 1753415 and a negative check in
               // case 1755616 instead break to the step after the switch.
               return;
            case 1752741:
               // The check after this can restart the loop at the initial state, which reaches
               // this case again and builds another SecureRandom.
               this.b = new SecureRandom();
               if (u862euc25.మ鷾() <= 0) {
                  ArrayCopier.guardValue = 21;
                  state = u9e13u826d.థ騽("\u06e8\u06e7");
               } else {
                  state = u9e12u9468.آج("\u06e8\u06e8\u06e0");
               }
               continue;
            case 1753415:
               break;
            case 1755435:
               System.out.println(value);
               if (ArrayCopier.guardCheck() >= 0) {
                  state = u862euc25.ఆ瓘("\u06e2\u06e5\u06e7");
               } else {
                  state = u9e13u826d.蠩న - u9e12u9468.鐩儽 + 1751481;
               }
               continue;
            case 1755616:
               if (u9e12u9468.蘟ڦ() >= 0) {
                  if ((u62cu9c67.蘩蘴 | (ArrayCopier.guardValue | 0xffffeb2a)) >= 0) {
                     u62cu9c67.鸄靇();
                     state = u9e13u826d.థ騽("\u06e8\u06e6");
                     continue;
                  }

                  state = u862euc25.ఆ瓘("\u06e2\u06e5\u06e7");
                  continue;
               }
               break;
            default:
               continue;
         }

         // The state set in the else branch divides by u862euc25.థ鷈, so a zero value there throws
         // ArithmeticException out of the constructor.
         if ((ArrayCopier.guardValue | u9e12u9468.鐩儽 * -6679) >= 0) {
            u9e12u9468.蘟ڦ();
            state = u9e12u9468.آج("\u06e0\u06e1\u06e8");
         } else {
            state = u62cu9c67.蘩蘴 / u862euc25.థ鷈 ^ 0x1abdeb;
         }
      }
   }

   @Override
   public final void a(int offset, int length, byte[] bytes) {
      // Case 1752485 feeds the same escaped string to u9e12u9468.آج, so it can restart this method
      // at its first state.
      int state = u62cu9c67.鸄鑆("\u06e3\u06e2\u06e7");

      while (true) {
         String next;
         switch (state) {
            case 56568:
               // The arguments are the array from u9e13u826d.蠩襺(this), source index 0, the
               // caller's bytes, the caller's offset and length. Case 1750632 compares length
               // against that same array.
               ArrayCopier.arraycopy(u9e13u826d.蠩襺(this), 0, bytes, offset, length);
               state = u9e13u826d.蠩న / ArrayCopier.guardValue + 1747749;
               continue;
            case 1747749:
               return;
            case 1750632:
               // Buffer too small for the request: go on to reallocate it
               if (length > u9e13u826d.蠩襺(this).length) {
                  state = (u9e13u826d.蠩న | ArrayCopier.guardValue) ^ 0xffe53e97;
                  continue;
               }
            // Case 1750632 has no break, so when length fits the current array it falls into this
            // case instead of taking the reallocation branch.
            case 1750536:
               if (u9e12u9468.鐩儽 + (u9e12u9468.鐩儽 | 0x2575) >= 0) {
                  u62cu9c67.蘩蘴 = 52;
                  next = "\u06df\u06e0\u06e8";
               } else {
                  next = "\u06e3\u06e1\u06e6";
               }
               break;
            case 1750600:
               u9e12u9468.爩鸁(u62cu9c67.鸄鷽(this), u9e13u826d.蠩襺(this));
               if ((ArrayCopier.guardValue ^ u9e12u9468.鐩儽 + 1261) >= 0) {
                  u9e12u9468.鐩儽 = 76;
                  state = u62cu9c67.鸄鑆("\u06e0\u06e2\u06e7");
                  continue;
               }

               next = "\u06e8\u06e0";
               break;
            case 1752485:
               if ((u862euc25.థ鷈 ^ u9e12u9468.鐩儽 * 7136) >= 0) {
                  u862euc25.మ鷾();
                  state = u9e12u9468.آج("\u06e2\u06e7\u06e4");
               } else {
                  state = u9e12u9468.آج("\u06e3\u06e2\u06e7");
               }
               continue;
            case 1753640:
               // The new array is zero-filled and exactly length bytes long, and the previous
               // buffer is dropped. A negative length throws NegativeArraySizeException.
               this.a = new byte[length];
               state = u9e12u9468.鐩儽 * u862euc25.థ鷈 ^ 0xffee1d1a;
               continue;
            default:
               continue;
         }

         // States chosen by a string at a break are resolved here through ArrayCopier.decodeState.
         state = ArrayCopier.decodeState(next);
      }
   }
}
