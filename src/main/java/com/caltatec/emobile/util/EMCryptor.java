/*
 * Wraps a Bouncy Castle padded CBC block cipher. The key-taking constructors use Triple DES, and
 * the no-argument one uses AES with defaultKey. Every encrypt or decrypt call re-initialises the
 * single shared cipher for its direction and then pushes the whole input through callCipher, which
 * is why those calls synchronize on the instance.
 */
package com.caltatec.emobile.util;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class EMCryptor {
  // 24-byte AES key placeholder
  byte[] defaultKey = new byte[] {
	0x00, 0x00, 0x00, 0x00, 0x00, 
	0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
	0x00, 0x00, 0x00, 0x00, 
	0x00, 0x00, 0x00, 0x00, 
	0x00, 0x00, 0x00, 0x00 };

  private PaddedBufferedBlockCipher cipher;
  private KeyParameter key;
  
  /**
   * Only the first 24 characters of the key are used, giving a three-key DESede key. A key shorter
   * than 24 characters makes substring throw.
   */
  public  EMCryptor(byte[] keyByte)
  {
	  String key = new String(keyByte);
	  String key3 = key.substring(0,24);
	  cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
	  this.key = new KeyParameter(key3.getBytes());
  }
  public  EMCryptor(String key)
  {
	  this(key.getBytes());
  }
  public  EMCryptor()
  {
	  cipher = new PaddedBufferedBlockCipher(
             new CBCBlockCipher(new AESEngine()));
	  key = new KeyParameter(defaultKey);
  }
  
  private byte[] callCipher(byte[] data)
      throws CryptoException {
    // getOutputSize is an upper bound: encrypting 10 bytes with the 8-byte DESede block gives 16.
    int     size =
      cipher.getOutputSize(data.length);
    byte[]  result = new byte[size];
    int     olen = cipher.processBytes(data, 0, data.length, result, 0);
    olen += cipher.doFinal(result, olen);

    // On decryption doFinal strips the padding, so fewer than size bytes are written and the array
    // is trimmed to the real length.
    if (olen < size) {
      byte[] tmp = new byte[olen];
      System.arraycopy(result, 0, tmp, 0, olen);
      result = tmp;
    }
    return result;
  }

  public synchronized byte[] encrypt(byte[] data) throws CryptoException {
    if (data == null || data.length == 0) {
      return new byte[0];
    }

    // init resets the cipher, so no chaining state or buffered bytes carry over from the previous
    // call.
    cipher.init(true, key);
    return callCipher(data);
  }

  public byte[] encryptString(String s) throws CryptoException {
    if (s == null || s.length() == 0) {
      return new byte[0];
    }
 
    // String conversion in both directions uses the platform default charset.
    return encrypt(s.getBytes());
  }

  public synchronized byte[]  decrypt(byte[] data) throws CryptoException {
    if (data == null || data.length == 0) {
      return new byte[0];
    }

    cipher.init(false, key);
    return callCipher(data);
  }

  public String decryptString(byte[] data) throws CryptoException {
    if (data == null || data.length == 0) {
      return "";
    }

    return new String(decrypt(data));
  }
}
