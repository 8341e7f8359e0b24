package utils.crypto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import utils.ProgressModalDialog;

public final class Utilities {
       
    
    /**
     * Computes the SHA instance of a given byte array
     * @param cleartext The byte array from which to compute the SHA instance
     * @return byte[] The message digest
     */
    static public byte[] SHA1Hash(byte[] cleartext) {
        try {
            MessageDigest SHA = MessageDigest.getInstance("SHA1");
            return SHA.digest(cleartext);
        } catch (Exception e) {
            throw new RuntimeException("" + e.getMessage());
        }
    }
    
    /**
     * Computes the MD5 hash of a file
     * @param file File The file whose content has to be hashed
     * @return byte[] The MD5 hash
     */
    static public byte[] MD5Hash(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int sz;
            MessageDigest m = 
                    MessageDigest.getInstance("MD5");
            while ((sz = fis.read(buffer)) != -1) {
                m.update(buffer, 0, sz);
            }	        
            return m.digest();
        } catch (Exception e) {
            throw new RuntimeException("" + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
    
    
    static public byte[] MD5Hash(InputStream fis) {
        try {
            byte[] buffer = new byte[8192];
            int sz;
            MessageDigest m = 
                    MessageDigest.getInstance("MD5");
            while ((sz = fis.read(buffer)) != -1) {
                m.update(buffer, 0, sz);
            }	        
            return m.digest();
        } catch (Exception e) {
            throw new RuntimeException("" + e.getMessage());
        } 
    }
    
    /**
     * Generate a new key from the supplied password
     * @param password byte[] the password to use
     * @param keyLength int The desired key length. Warning: key length is bytes, not bits !!!!
     * @return SecretKey
     * @throws Exception if the processing fails
     */
    static public SecretKey generateKeyFromPassphrase(byte[] password, final int keyLength) throws Exception {
        byte[] hashcode = SHA1Hash(password);
        byte[] concise = new byte[ keyLength ];
        System.arraycopy(hashcode, 0, concise, 0, concise.length); 
        return new SecretKeySpec(concise, "Blowfish");
    }
    
    /**
     * Compute the keyID of an encryption key
     * @param key SecretKey The key for which the signature must be computed
     * @return SecretKeyID
     */
    static public SecretKeyID computeSignature(SecretKey key) {
        byte[] hash;
        try {
            hash = Utilities.SHA1Hash(key.getEncoded());
            byte[] signature = new byte[4];
            System.arraycopy(hash, 0, signature, 0, signature.length);
            
            return new SecretKeyID(signature, key.getEncoded().length);
        }
        catch (Exception e) {
            throw new RuntimeException("Cannot compute key signature");
        }
    }
    
    /**
     * Computes a Hex string representing a byte array
     * @param buf The array of bytes
     * @return String a hexadecimal representation of the array of bytes
     */
    static public String asHex (byte buf[]) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            if ((buf[i] & 0xff) < 0x10)
                strbuf.append("0");
            strbuf.append(Long.toString(buf[i] & 0xff, 16));
        }
        return strbuf.toString();
    }
    
    /**
     * Computes a hash from a file. Supports a modal dialog box to represent progress
     * @param file File The file sot hash
     * @param dialog Modal Dialog
     * @return byte[]
     * @throws Exception on error
     */
    static public byte[] SHA1Hash(File file, ProgressModalDialog dialog) throws Exception {

        if (dialog != null) {
            dialog.setProgressBounds((int) (file.length() / 65536));
            dialog.start();
        }
        FileInputStream fis = null;
        try {
        	fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] bytes = new byte[1024 * 64];
            MessageDigest md = 
                MessageDigest.getInstance("SHA1");
            int sz;
            
            while ((sz = bis.read(bytes)) != -1) {
                if (dialog != null && dialog.wasCancelled()) {
                    throw new Exception("Hashcode computation cancelled");
                }
                md.update(bytes, 0, sz);
                if (dialog != null) {
                    dialog.incrementProgress(1);
                }
            }
            
            return md.digest();
        }
        catch (Exception e) {
            throw e;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignore) {
                }
            }
        }
        
    }
}
