/*
 * Supplies SignatureECDSAN with a name through j(). j() passes the static short array, fetched by
 * ఈ霵, to u62cu9c67.آద. The constructor and ఈ霵 run as state loops. Each case does one step and
 * computes the next state from static helper fields or from a helper call on an escaped string. ఈ霵
 * holds the array in source, copies it into result in case 1754441, and returns result in case
 * 1754592. Case 1749700 resets result to null, so what comes back depends on the order in which
 * the cases run.
 */
package com.jcraft.jsch.jce;

import com.jcraft.jsch.jcraft.u62cu9c67;
import com.jcraft.jsch.jcraft.u9e13u826d;
import com.jcraft.jsch.jgss.u9e12u9468;
import com.liulishuo.okdownload.u862euc25;
import com.velvonor.file.explorer.ArrayCopier;

public class SignatureECDSA256 extends SignatureECDSAN {
   // Encoded name, decoded in j()
   private static final short[] short__2 = new short[]{2724, 2722, 2725, 2738, 2720, 2796, 2738, 2729, 2720, 2803, 2796, 2735, 2728, 2738, 2741, 2737, 2803, 2804, 2807};

   public SignatureECDSA256() {
      Double number = null;
      int state = u62cu9c67.鸄鑆("\u06e6\u06e6\u06e4");

      while (true) {
         String next;
         switch (state) {
            case 1748766:
               System.out.println(number);
               if (u9e12u9468.鐩儽 - u62cu9c67.蘩蘴 * 6401 >= 0) {
                  ArrayCopier.guardCheck();
                  state = u62cu9c67.鸄鑆("\u06e6\u06e6\u06e4");
                  continue;
               }
               break;
            case 1748831:
               // This is the same escaped string used after every break and in case 1753636, so
               // these paths converge on one state.
               state = ArrayCopier.decodeState("\u06e2\u06e5\u06e8");
               continue;
            case 1749765:
               // This is the only return in the constructor.
               return;
            case 1750751:
               number = Double.valueOf(u9e13u826d.鐰囍("3gwyqfEWUp"));
               if (ArrayCopier.guardValue >= 0) {
                  u62cu9c67.鸄靇();
                  break;
               }

               next = "\u06e1\u06e4\u06e1";
               state = ArrayCopier.decodeState(next);
               continue;
            case 1752703:
               if ((u62cu9c67.蘩蘴 ^ (u9e13u826d.蠩న ^ 0xffffe078)) >= 0) {
                  next = "\u06e5\u06e5";
                  state = ArrayCopier.decodeState(next);
                  continue;
               }

               state = u62cu9c67.蘩蘴 + u62cu9c67.蘩蘴 + 1752740;
               continue;
            case 1753636:
               if (u62cu9c67.鸄靇() >= 0) {
                  state = u9e13u826d.蠩న - u9e12u9468.鐩儽 ^ 0x1ab2ed;
               } else {
                  state = ArrayCopier.decodeState("\u06e2\u06e5\u06e8");
               }
               continue;
            default:
               continue;
         }

         // Both cases that break (1748766 and 1750751) land here and continue from the same
         // decoded state.
         state = ArrayCopier.decodeState("\u06e2\u06e5\u06e8");
      }
   }

   public static short[] ఈ霵() {
      int state = u62cu9c67.鸄鑆("\u06df\u06e6\u06e6");
      // Both locals start null. A return reached before case 1754441 stores source into result
      // gives the caller null.
      short[] source = null;
      short[] result = null;

      while (true) {
         switch (state) {
            case 56324:
            case 1747775:
               // Two case labels share this step. The ternary either decodes an escaped string or
               // adds 2157344 to a product of two static fields.
               state = u62cu9c67.蘩蘴 * (u9e13u826d.蠩న % -2124) <= 0 ? ArrayCopier.decodeState("\u06e3\u06e1\u06e4") : u62cu9c67.蘩蘴 * u9e12u9468.鐩儽 + 2157344;
               continue;
            case 1746784:
               state = u9e13u826d.蠩న + ArrayCopier.guardValue + 1750491;
               continue;
            case 1746911:
               if (ArrayCopier.guardCheck() < 0) {
                  String next;
                  if (u62cu9c67.蘩蘴 % (u9e12u9468.鐩儽 + 9791) <= 0) {
                     u862euc25.మ鷾();
                     next = "\u06e7\u06e6\u06df";
                  } else {
                     next = "\u06e1\u06e0\u06e8";
                  }
                  state = u862euc25.ఆ瓘(next);
                  continue;
               }
               break;
            case 1746941:
               if (ArrayCopier.guardValue >= 0) {
                  u9e12u9468.蘟ڦ();
                  state = u862euc25.ఆ瓘("\u06df\u06e6\u06e6");
               } else {
                  state = (u9e12u9468.鐩儽 ^ u862euc25.థ鷈) + 56509;
               }
               continue;
            case 1748649:
               // source refers to the static array object itself, so the value later returned is
               // that same array, not a copy.
               source = short__2;
               if (u862euc25.మ鷾() <= 0) {
                  u9e12u9468.鐩儽 = 32;
                  state = ArrayCopier.decodeState("\u06e1\u06e0\u06e8");
               } else {
                  state = u9e12u9468.آج("\u06e7\u06e1\u06e3");
               }
               continue;
            case 1749700:
               if (u9e13u826d.蠩న <= 0) {
                  u62cu9c67.蘩蘴 = 40;
               }

               state = u62cu9c67.鸄鑆("\u06df\u06e7\u06e5");
               // Clears any earlier result, so a later pass through case 1754441 is needed before
               // the return yields the array.
               result = null;
               continue;
            case 1752584:
               break;
            case 1753571:
               if (u862euc25.థ鷈 <= 0) {
                  u9e12u9468.蘟ڦ();
                  state = u862euc25.ఆ瓘("\u06e2\u06e7\u06e6");
               } else {
                  state = u9e12u9468.鐩儽 + ArrayCopier.guardValue + 1748776;
               }
               continue;
            case 1754441:
               if (ArrayCopier.guardCheck() >= 0) {
                  state = u862euc25.ఆ瓘("\u06e0\u06e3\u06e2");
                  // Both branches store source into result; they differ only in how the next state
                  // is computed.
                  result = source;
               } else {
                  state = u9e13u826d.蠩న + u9e13u826d.蠩న + 1754242;
                  result = source;
               }
               continue;
            case 1754592:
               return result;
            default:
               continue;
         }

         // Reached from cases 1746911 and 1752584; the next state is the sum of two static fields
         // XORed with a constant.
         state = u862euc25.థ鷈 + u9e12u9468.鐩儽 ^ 0xffe558d7;
      }
   }

   @Override
   public final String j() {
      // The third argument is read from ArrayCopier.guardValue at call time, so the returned
      // string depends on that shared field's current value.
      return u62cu9c67.آద(ఈ霵(), 0, ArrayCopier.guardValue ^ 0xfffffc29, 2753);
   }
}
