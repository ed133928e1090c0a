/*
 * Decrypts a stored frame file with AES, using the key in AppConfig.FRAME_KEY. BitmapFactory
 * decodes the PNG while it reads from the decrypting stream, so the plain image is never written
 * to storage.
 */
package wink.photo.frames.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a frame file as the server sends it: an AES-encrypted PNG.
 */
public class EncryptedBitmapLoader {
    public static Bitmap loadEncryptedBitmap(Context context, String path)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES");
        // The key is the UTF-8 bytes of the string; AES accepts only 16, 24 or 32 bytes, and any
        // other length makes init throw InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppConfig.FRAME_KEY.getBytes("UTF-8"), "AES"));
        InputStream input = new CipherInputStream(new FileInputStream(path), cipher);
        try {
            // decodeStream returns null when the bytes it reads do not form an image.
            return BitmapFactory.decodeStream(input);
        } finally {
            // Closing the cipher stream also closes the file stream underneath it.
            input.close();
        }
    }
}
