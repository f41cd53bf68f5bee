/*
 * An RSA signing adapter over java.security that keeps a Signature and a KeyFactory, both created
 * in b() from names encoded in the short table. Public and private keys are built from raw
 * exponent and modulus byte arrays, then handed with this object to helper calls. f() unwraps a
 * blob that begins with a format name, keeping only its length-prefixed bytes, and returns the
 * helper's boolean result for them.
 */
package com.jcraft.jsch.jce;

import com.jcraft.jsch.Buffer;
import com.jcraft.jsch.jcraft.u62cu9c67;
import com.jcraft.jsch.jcraft.u9e13u826d;
import com.jcraft.jsch.jgss.u9e12u9468;
import com.liulishuo.okdownload.u862euc25;
import com.velvonor.file.explorer.ArrayCopier;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class SignatureRSA implements com.jcraft.jsch.SignatureRSA{
  // Encoded algorithm and format names, decoded on use
  private static final short[] short_ = {1816, 1795, 1802, 1914, 1852, 1826, 1855, 1827, 1817, 1816, 1802, 448, 449,
      467, 459, 459, 464, 405, 458, 459, 473};
  /**
   * Null until b() assigns it.
   */
  public Signature a;
  public KeyFactory b;

  /**
   * Only prints a decoded number; no field is set here.
   */
  public SignatureRSA(){
    java.lang.System.out.println(java.lang.Long.decode(u62cu9c67.鐪彏("ur8O9xm4mv4NBwNSyaaG")));
  }

  public static short[] ద襺() {
    return short_;
  }

  /**
   * Each static accessor casts its argument to Buffer, so any other type throws
   * ClassCastException.
   */
  public static int 鰣碁(Object o) {
    return ((Buffer) o).d;
  }

  public static byte[] 鸒灪(Object o) {
    return ((Buffer) o).l();
  }

  public static int 鸒鱒(Object o) {
    return ((Buffer) o).g();
  }

  @Override
  public final byte[] i() throws SignatureException{
    return u9e13u826d.థج(u9e13u826d.آ鱱(this));
  }

  @Override
  public final void b(){
    java.lang.System.out.println(java.lang.Double.valueOf(u9e12u9468.蘣穱("ra4J9a0fD5cUUBf9prOAbIqJR")));
    // Reads the encoded name from offset 0 of the table.
    a = u62cu9c67.మ蘴(u62cu9c67.آద(ద襺(), 0, ArrayCopier.seed ^ 0xfffffc31, 1867));
    // Reads from offset 11 of the same table.
    b = u9e12u9468.ؤج(u9e13u826d.鸒آ(ద襺(), 11, u862euc25.థ鷈 ^ 0x339, 402));
  }

  @Override
  public final boolean f(byte[] h){
    byte[] tmp=null;
    int i;
    int j;
    Buffer buffer = new Buffer(h);

    // When the blob starts with the format name, keep only the length-prefixed signature bytes
    if(u9e13u826d.蠩鱒(new String(鸒灪(buffer)), u9e12u9468.爩黭(ద襺(), 14, u9e12u9468.鐩儽 ^ 0xfffffc7a, 440))){
      // j is read before i, so i reflects the buffer after that read.
      j = 鸒鱒(buffer);
      i = 鰣碁(buffer);
      // tmp is exactly j bytes and replaces h, so the format name never reaches the helper.
      tmp=new byte[j];
      ArrayCopier.copy(h, i, tmp, 0, j);
      h=tmp;
    }

    return u9e13u826d.鸄鰶(u9e13u826d.آ鱱(this), h);
  }

  @Override
  public final void a(byte[] e, byte[] n){
    RSAPublicKeySpec rsaPublicKeySpec;
    // RSAPublicKeySpec takes the modulus first, the reverse of this method's parameter order;
    // BigInteger(byte[]) reads two's-complement big-endian, so a leading byte with its high bit
    // set yields a negative value.
    rsaPublicKeySpec = new RSAPublicKeySpec(new java.math.BigInteger(n), new java.math.BigInteger(e));
    PublicKey publicKey = ArrayCopier.generatePublic(u62cu9c67.鰬瓥(this), rsaPublicKeySpec);
    u9e12u9468.蘣蘶(u9e13u826d.آ鱱(this), publicKey);
  }

  @Override
  public final void g(byte[] d, byte[] n) throws InvalidKeyException, InvalidKeySpecException{
    // Only prints a decoded number; it has no effect on the key.
    Integer integer = Integer.valueOf(ArrayCopier.decodeInteger("98SLZCvwHVMJwwhT8098p31"));
    java.lang.System.out.println(integer);

    // Same argument order and sign rule as the public key, with d as the private exponent.
    RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(new java.math.BigInteger(n), new java.math.BigInteger(d));
    PrivateKey privateKey = ArrayCopier.generatePrivate(u62cu9c67.鰬瓥(this), rsaPrivateKeySpec);
    u9e13u826d.蘜シ(u9e13u826d.آ鱱(this), privateKey);
  }

  @Override
  public final void d(byte[] foo){
    u9e12u9468.蘩虃(u9e13u826d.آ鱱(this), foo);
  }
}
