/*
 * Supplies SignatureECDSAN with a name through j(). j() passes the static short array, fetched by
 * 蘣鱺, to u62cu9c67.آద with the same third argument as the 256 variant and 1118 as the last
 * argument. The constructor and 蘣鱺 run as state loops. Each case does one step and computes the
 * next state from static helper fields or from a helper call on an escaped string. In the
 * constructor, a labeled block separates two exits from the switch. A plain break reaches a sign
 * check, while break select jumps straight to decoding the string held in next.
 */
package com.jcraft.jsch.jce;

import com.jcraft.jsch.jcraft.u62cu9c67;
import com.jcraft.jsch.jcraft.u9e13u826d;
import com.jcraft.jsch.jgss.u9e12u9468;
import com.liulishuo.okdownload.u862euc25;
import com.velvonor.file.explorer.ArrayCopier;

public class SignatureECDSA521 extends SignatureECDSAN {
   // Encoded name, decoded in j()
   private static final short[] short__2 = new short[]{1083, 1085, 1082, 1069, 1087, 1139, 1069, 1078, 1087, 1132, 1139, 1072, 1079, 1069, 1066, 1070, 1131, 1132, 1135};

   public SignatureECDSA521() {
      long value = 0L;
      int state = u62cu9c67.鸄鑆("\u06e1\u06e6\u06e7");

      while (true) {
         String next;
         // break select skips the check after the switch and goes directly to decoding next with
         // u62cu9c67.鸄鑆.
         select: {
            String label;
            switch (state) {
               case 1748834:
                  if (u9e13u826d.蘣纙() >= 0) {
                     next = "\u06e2\u06e4\u06e8";
                     break select;
                  }
                  break;
               case 1749734:
                  value = Long.parseLong(u862euc25.ఆ轠("YR1gc7L5h"));
                  if (ArrayCopier.guardValue >= 0) {
                     u9e12u9468.蘟ڦ();
                     label = "\u06e3\u06e0\u06e8";
                     // Both branches decode the same string with the same call; only this branch
                     // calls u9e12u9468.蘟ڦ() first.
                     state = u9e12u9468.آج(label);
                     continue;
                  }

                  label = "\u06e3\u06e0\u06e8";
                  state = u9e12u9468.آج(label);
                  continue;
               case 1750571:
                  System.out.println(value);
                  if (u9e12u9468.鐩儽 - ArrayCopier.guardValue * 2296 <= 0) {
                     // Both branches use the same escaped string but pass it to different
                     // decoders, ArrayCopier.decodeState here and u9e12u9468.آج below.
                     state = ArrayCopier.decodeState("\u06e7\u06e5\u06e1");
                     continue;
                  }

                  label = "\u06e7\u06e5\u06e1";
                  state = u9e12u9468.آج(label);
                  continue;
               case 1751647:
                  state = u62cu9c67.蘩蘴 * u9e13u826d.蠩న ^ 0x1b9d22;
                  continue;
               case 1752641:
                  break;
               case 1754563:
                  // This is the only return in the constructor.
                  return;
               default:
                  continue;
            }

            // Reached by plain breaks from case 1748834 (when u9e13u826d.蘣纙() is negative) and
            // case 1752641. The remainder here throws ArithmeticException if u9e12u9468.鐩儽 is
            // zero.
            if (u9e12u9468.蘟ڦ() < 0) {
               state = u62cu9c67.蘩蘴 % u9e12u9468.鐩儽 ^ 0x1ac403;
               continue;
            }

            u9e13u826d.蘣纙();
            next = "\u06e2\u06e6\u06e3";
         }

         // States selected by break select are resolved through u62cu9c67.鸄鑆.
         state = u62cu9c67.鸄鑆(next);
      }
   }

   public static short[] 蘣鱺() {
      int state = u862euc25.ఆ瓘("\u06df\u06e5\u06df");
      short[] source = null;
      short[] result = null;

      while (true) {
         String next;
         switch (state) {
            case 1746816:
               break;
            case 1746873:
               if (ArrayCopier.guardCheck() <= 0) {
                  if ((u9e12u9468.鐩儽 | u862euc25.థ鷈 / -8608) >= 0) {
                     u862euc25.మ鷾();
                     state = ArrayCopier.decodeState("\u06df\u06e5\u06df");
                  } else {
                     next = "\u06e6\u06e5\u06e1";
                     state = u9e13u826d.థ騽(next);
                  }
                  continue;
               }
               break;
            case 1747688:
               if (ArrayCopier.guardCheck() >= 0) {
                  u862euc25.మ鷾();
                  state = ArrayCopier.decodeState("\u06e5\u06e8\u06e3");
               } else {
                  state = u9e12u9468.鐩儽 % u9e13u826d.蠩న ^ 0xffe53a2b;
               }
               continue;
            case 1747803:
            case 1752736:
               if (u62cu9c67.鸄靇() >= 0) {
                  u862euc25.థ鷈 = 25;
                  next = "\u06e6\u06e3";
                  state = u9e13u826d.థ騽(next);
               } else {
                  // A field XORed with itself is zero, so this gives 1748804, the case that
                  // returns result.
                  state = (u62cu9c67.蘩蘴 ^ u62cu9c67.蘩蘴) + 1748804;
               }
               continue;
            case 1748804:
               return result;
            case 1752519:
               if (u62cu9c67.鸄靇() >= 0) {
                  u62cu9c67.鸄靇();
               }

               state = u9e13u826d.థ騽("\u06e1\u06e5\u06e8");
               // result takes the static array from source; case 1754563 clears it to null on
               // either branch.
               result = source;
               continue;
            case 1753602:
               // This is the static array object itself, so 蘣鱺 returns it without copying.
               source = short__2;
               if (u9e12u9468.鐩儽 >= 0) {
                  u9e12u9468.蘟ڦ();
                  state = u62cu9c67.鸄鑆("\u06e6\u06e5\u06e1");
               } else {
                  state = 2550435 + ArrayCopier.guardValue * u862euc25.థ鷈;
               }
               continue;
            case 1754533:
               if ((u862euc25.థ鷈 ^ u9e12u9468.鐩儽 / -5945) <= 0) {
                  u9e12u9468.鐩儽 = 79;
                  state = ArrayCopier.decodeState("\u06e6\u06df\u06df");
               } else {
                  state = u9e12u9468.آج("\u06df\u06e5\u06df");
               }
               continue;
            case 1754563:
               if ((u862euc25.థ鷈 ^ u9e12u9468.鐩儽 - 8013) >= 0) {
                  ArrayCopier.guardValue = 14;
                  state = u862euc25.ఆ瓘("\u06e0\u06e0\u06e8");
                  result = null;
               } else {
                  state = u62cu9c67.鸄鑆("\u06e7\u06e8\u06e0");
                  result = null;
               }
               continue;
            case 1754655:
               next = "\u06e0\u06e4\u06df";
               state = u9e13u826d.థ騽(next);
               continue;
            default:
               continue;
         }

         // guardValue / guardValue is 1 for any nonzero value, giving 1 ^ 0x1aaae9 = 1 ^ 1747689 =
         // 1747688, which is case 1747688. A zero guardValue throws ArithmeticException.
         state = u62cu9c67.鸄靇() >= 0 ? u62cu9c67.鸄鑆("\u06e4\u06e1\u06e5") : ArrayCopier.guardValue / ArrayCopier.guardValue ^ 0x1aaae9;
      }
   }

   @Override
   public final String j() {
      // This is the same helper and third argument as the 256 variant; only the array and the
      // final 1118 differ.
      return u62cu9c67.آద(蘣鱺(), 0, ArrayCopier.guardValue ^ 0xfffffc29, 1118);
   }
}
