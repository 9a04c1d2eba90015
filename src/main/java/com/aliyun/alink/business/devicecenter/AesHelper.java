/*
 * Pads text to whole 16-byte blocks and encrypts it with AES in CBC mode without padding,
 * returning the result encoded by ByteCodec. The two public password methods differ only in key
 * length, 16 bytes for 128 and 32 for 256. Both go through encryptPassword, which builds the key
 * bytes and a 16-byte IV and then calls aesEncrypt.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

  /**
   * aes加密
   */
  public static byte[] aesEncrypt(byte[] Key, byte[] Iv, byte[] clear)
  {
    try
    {
      SecretKeySpec skeySpec = new SecretKeySpec(Key, "AES");

      // NoPadding leaves block alignment to the caller: doFinal fails unless clear is a multiple
      // of 16 bytes long, and encryptPassword ensures that it is.
      String transformation = "AES/CBC/NoPadding";
      Cipher cipher = Cipher.getInstance(transformation);
      int blockSize = cipher.getBlockSize();

      IvParameterSpec iv = new IvParameterSpec(Iv);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
      return cipher.doFinal(clear);
    }
    catch (Throwable t)
    {
      // Checked exceptions from the cipher leave unwrapped through sneakyThrow; the throw keyword
      // here only satisfies the compiler, since sneakyThrow never returns.
      throw sneakyThrow(t);
    }
  }

  /**
   * 密码加密，采用128加密模式
   */
  public static String encryptPwd128(String password)
  {
    return encryptPassword(password, 128);
  }

  /**
   * 密码加密，采用256加密模式
   */
  public static String encryptPwd256(String password)
  {
    return encryptPassword(password, 256);
  }

  //加密模式128 = 128 /8 = 16, 256= 256/8 = 32
  private static String encryptPassword(String password, int bit)
  {
    byte[] clearData = password.getBytes();
    int clearLen = clearData.length;
    // Rounds the length up to the next multiple of 16, and the new array's tail stays zero-filled.
    // For example, 20 bytes become 32, 16 bytes stay 16, and empty text gives size 0. The text is
    // encoded with the platform default charset.
    int size = (clearLen % 16 == 0) ? clearLen : (clearLen + (16 - clearLen % 16));
    byte[] cData = new byte[size];
    System.arraycopy(clearData, 0, cData, 0, clearData.length);

    char[] key = new char[]{};

    // Key material shorter than bit/8 characters yields null instead of a short key.
    if (key.length < bit/8)
    {
      return null;
    }
    byte[] binary = new byte[bit/8];
    for (int i=0; i<binary.length; i++)
    {
      // Each char is narrowed to its low byte.
      binary[i] = (byte)key[i];
    }
    byte[] keyBytes = binary;
    byte[] ivBytes = new byte[16];
    try
    {
      byte[] encrytedPasswd = AesHelper.aesEncrypt(keyBytes, ivBytes, cData);
      if (encrytedPasswd.length == 0)
      {
        return null;
      }

      return ByteCodec.encode(encrytedPasswd);
    }catch (Exception e)
    {
      ALog.d("AlinkAESHelper", "encryptPWD(),error, e=" + e.toString());
      return null;
    }
  }

  // 不声明受检异常的情况下重新抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased at run time, so the original throwable is thrown unchanged even when
    // it is a checked exception.
    throw (T) thrown;
  }

}
