/*
 * Supplies SignatureECDSAN with a name through j(). j() passes the static short array, fetched by
 * 爦饡, to u9e13u826d.鸒آ. The third argument is computed from u862euc25.థ鷈 and the last argument is
 * 1505. The constructor and 爦饡 run as state loops. Each case does one step and then picks the next
 * state from static helper fields or from a helper call on an escaped string. 爦饡 keeps the array
 * in source. Case 1746788 copies it into result, case 1748616 sets result to null, and case
 * 1751619 returns whatever result holds at that point.
 */
package com.jcraft.jsch.jce;

import com.jcraft.jsch.jcraft.u62cu9c67;
import com.jcraft.jsch.jcraft.u9e13u826d;
import com.jcraft.jsch.jgss.u9e12u9468;
import com.liulishuo.okdownload.u862euc25;
import com.velvonor.file.explorer.ArrayCopier;

public class SignatureECDSA384 extends SignatureECDSAN {
   // Encoded name, decoded in j()
   private static final short[] short__2 = new short[]{1412, 1410, 1413, 1426, 1408, 1484, 1426, 1417, 1408, 1491, 1484, 1423, 1416, 1426, 1429, 1425, 1490, 1497, 1493};

   public SignatureECDSA384() {
      Integer value = null;
      // The initial state is decoded from this string, and case 56444 passes the same string to
      // u862euc25.ఆ瓘 to loop back.
      int state = u9e12u9468.آج("\u06e4\u06e0");

      while (true) {
         switch (state) {
            case 56444:
               if (u862euc25.మ鷾() <= 0) {
                  if (u62cu9c67.蘩蘴 <= 0) {
                     ArrayCopier.guardValue = 86;
                     state = u862euc25.ఆ瓘("\u06e4\u06e0");
                     continue;
                  }

                  state = u862euc25.థ鷈 / u9e13u826d.蠩న + 1753472;
                  continue;
               }
               break;
            case 56447:
               break;
            case 1747834:
               if (ArrayCopier.guardValue >= 0) {
                  u9e13u826d.蠩న = 21;
                  state = u862euc25.ఆ瓘("\u06e8\u06e1\u06e5");
               } else {
                  state = (u9e13u826d.蠩న | ArrayCopier.guardValue) + 57277;
               }
               continue;
            case 1750814:
               // This is the only return in the constructor.
               return;
            case 1752516:
               System.out.println(value);
               if ((u862euc25.థ鷈 ^ ArrayCopier.guardValue / -5895) <= 0) {
                  u862euc25.మ鷾();
               }

               state = u9e12u9468.آج("\u06e3\u06e8\u06e3");
               continue;
            case 1753476:
               value = Integer.decode(u9e13u826d.鐰囍("lQrDHVAfcVqyB0"));
               state = u9e13u826d.蠩న * u62cu9c67.蘩蘴 + 1674116;
               continue;
            default:
               continue;
         }

         // Reached by the breaks in cases 56444 (when u862euc25.మ鷾() is positive) and 56447.
         if ((u62cu9c67.蘩蘴 | (u9e13u826d.蠩న | 0xffffe6d8)) >= 0) {
            u9e12u9468.蘟ڦ();
            state = u862euc25.ఆ瓘("\u06e0\u06e1\u06e7");
         } else {
            state = u9e13u826d.蠩న - u862euc25.థ鷈 ^ 0xffe54a6b;
         }
      }
   }

   public static short[] 爦饡() {
      int state = ArrayCopier.decodeState("\u06e5\u06e7\u06e3");
      short[] source = null;
      short[] result = null;

      while (true) {
         String next;
         String label;
         switch (state) {
            case 56481:
               // source points at the static array itself, so 爦饡 can return that same object.
               source = short__2;
               if (ArrayCopier.guardCheck() >= 0) {
                  ArrayCopier.guardValue = 47;
                  state = u9e13u826d.థ騽("\u06e1\u06df\u06e6");
                  continue;
               }
               break;
            case 1746788:
               if (u9e12u9468.蘟ڦ() >= 0) {
                  ArrayCopier.guardValue = 99;
               }

               next = "\u06e4\u06e3\u06e2";
               // result takes source here, while case 1748616 sets it to null. The value returned
               // in case 1751619 is whichever of these ran last.
               result = source;
               state = u9e12u9468.آج(next);
               continue;
            case 1747869:
            // Two case labels share this step; the else branch takes a remainder by u9e13u826d.蠩న,
            // which throws ArithmeticException if that field is zero.
            case 1749760:
               if (ArrayCopier.guardValue >= 0) {
                  label = "\u06e7\u06df\u06e3";
                  state = u9e13u826d.థ騽(label);
               } else {
                  state = ArrayCopier.guardValue % u9e13u826d.蠩న + 1751710;
               }
               continue;
            case 1752705:
               if (u9e12u9468.蘟ڦ() <= 0) {
                  state = u62cu9c67.鸄鑆("\u06e5\u06e6");
                  continue;
               }
            // Case 1752705 has no break, so when u9e12u9468.蘟ڦ() is positive it falls into this
            // case's state computation.
            case 1748611:
               state = u862euc25.థ鷈 - u62cu9c67.蘩蘴 ^ 0x1abb9b;
               continue;
            case 1748616:
               next = "\u06e7\u06e2\u06e2";
               result = null;
               state = u9e12u9468.آج(next);
               continue;
            case 1749636:
               if (u9e12u9468.鐩儽 * (u9e13u826d.蠩న - 8908) <= 0) {
                  u62cu9c67.鸄靇();
                  state = ArrayCopier.decodeState("\u06e8\u06e6\u06e3");
               } else {
                  state = (u9e12u9468.鐩儽 ^ ArrayCopier.guardValue) + 1752634;
               }
               continue;
            case 1751619:
               // This is the only return in 爦饡, and it can yield null as well as the array.
               return result;
            case 1751777:
               state = u9e12u9468.鐩儽 + u862euc25.థ鷈 + 1748689;
               continue;
            case 1754471:
               if (u9e13u826d.蠩న * (ArrayCopier.guardValue % -6424) >= 0) {
                  u9e13u826d.蠩న = 16;
                  break;
               }

               label = "\u06e0\u06e6\u06e3";
               state = u9e13u826d.థ騽(label);
               continue;
            default:
               continue;
         }

         // Breaks from cases 56481 and 1754471 continue from this single decoded state.
         state = ArrayCopier.decodeState("\u06df\u06e2\u06e7");
      }
   }

   @Override
   public final String j() {
      // The third argument is read from u862euc25.థ鷈 at call time, so the result depends on that
      // shared field's value.
      return u9e13u826d.鸒آ(爦饡(), 0, u862euc25.థ鷈 ^ 0x329, 1505);
   }
}
