// Stand-in for a local AES-256 object store: serialises an object, encrypts it with AES-256/GCM
// under a random key kept in the app's files dir, and stores it there as "aes256_<name>".
package encrypt;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AES256SerializableObject {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AES256SerializableObject() {}

    /** The object saved under name, or null when there is none or it cannot be decrypted. */
    public static synchronized Object readObject(Context context, String name) {
        File file = new File(context.getFilesDir(), "aes256_" + name);
        if (!file.isFile()) return null;
        try {
            byte[] stored = read(file);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, stored, 0, 12));
            byte[] plain = cipher.doFinal(stored, 12, stored.length - 12);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
                return in.readObject();
            }
        } catch (IOException | GeneralSecurityException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** Saves a Serializable value under name. */
    public static synchronized void saveObject(Context context, Object value, String name) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
                out.writeObject(value);
            }
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(buf.toByteArray());
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "aes256_" + name))) {
                out.write(iv);
                out.write(sealed);
            }
        } catch (IOException | GeneralSecurityException e) {
            android.util.Log.w("AES256SerializableObject", "save " + name + " failed", e);
        }
    }

    private static SecretKeySpec key(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "aes256.key");
        byte[] key = file.isFile() ? read(file) : null;
        if (key == null || key.length != 32) {
            key = new byte[32];
            RANDOM.nextBytes(key);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(key);
            }
        }
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }
}
