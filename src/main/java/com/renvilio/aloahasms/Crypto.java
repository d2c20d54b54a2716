/*
 * Handles RSA keys and message encryption for the SMS app, keeping keys as Base64 strings in the
 * shared preferences of RenvilioSMS. Key pairs are generated or parsed into the keyPair field and
 * saved under PUBLICKEY and PRIVATEKEY. Public keys from other people arrive in messages starting
 * with "PubKey:" and are stored per sender address. Outgoing text is encrypted with a Base64 X.509
 * public key. Incoming text that starts with "encr:" is decrypted with the stored PKCS#8 private
 * key. Every public method catches its own exceptions and returns an empty string, false or the
 * original input instead of throwing.
 */
package com.renvilio.aloahasms;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

public class Crypto {
	
	public static final String PRIVATEKEY = "PRIVATEKEY";
	public static final String PUBLICKEY = "PUBLICKEY";
    /**
     * Holds the pair from generateKeys or LoadKeyPair. It stays null if generation failed, and the
     * *_STR helpers then return an empty string.
     */
    private KeyPair keyPair = null;

	public static void main(final String[] args) {
        new Crypto();
    }
	
	private void dumpKeyPair(KeyPair keyPair) {
	    try {
		PublicKey pub = keyPair.getPublic();
		System.out.println("Public Key: " + getHexString(pub.getEncoded()));
	
		PrivateKey priv = keyPair.getPrivate();
		System.out.println("Private Key: " + getHexString(priv.getEncoded()));
	    } catch (Exception e) {			
	    }
	}
	
	/**
	 * Each byte becomes exactly two lowercase hex digits. For 0x0A, 10 + 0x100 = 266 gives "10a",
	 * and substring(1) leaves "0a"; for -1, 255 + 256 = 511 gives "1ff", which becomes "ff".
	 */
	public String getHexString(byte[] b) {
		String result = "";
		try {
			for (int i=0; i < b.length; i++) {
		        result +=
		                Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		} catch (Exception e)
		{
				result = "";
		}
		return result;
	}
	
	/**
	 * keysize is the RSA modulus size in bits. A failure leaves keyPair unchanged.
	 */
	private void generateKeys(int keysize) {
	    try{	    	    	    	
	        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
	        keyGen.initialize(keysize);
	        keyPair = keyGen.generateKeyPair();
	    }catch (GeneralSecurityException e){
	    }
	}
	
    /**
     * Encodes the public key as X.509 SubjectPublicKeyInfo bytes in Base64, the format that
     * rsaEncrypt and LoadKeyPair parse back.
     */
    private String PUBLICKEY_STR() {
    		String result = "";
    		try {
    			PublicKey publicKey = keyPair.getPublic();
    		    X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec( publicKey.getEncoded() );
    			result = Base64.encodeToString(x509EncodedKeySpec.getEncoded(), Base64.DEFAULT);	
    		}catch (Exception e) { 			
    		}
    		return result;
    }
    
    /**
     * Encodes the private key as PKCS#8 bytes in Base64, the format that rsaDeCrypt and
     * LoadKeyPair read.
     */
    private String PRIVATEKEY_STR() {
    		String result = "";
    		try {
    			PrivateKey privateKey = keyPair.getPrivate();
    		    PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec( privateKey.getEncoded() );
    			result = Base64.encodeToString(pkcs8EncodedKeySpec.getEncoded(), Base64.DEFAULT);	
    		}catch (Exception e) { 		
    		}
    		return result;
    }
	
	/**
	 * Returns the Base64 RSA ciphertext of data, encoded with the platform default charset, under
	 * the given Base64 public key. Any parse or cipher error gives an empty string.
	 */
	public static String rsaEncrypt(String PublicKey64,String data){
	        String s="";
	        try {
	        if (PublicKey64 != "" && data != ""){
		        byte[] DataBA = data.getBytes();        
			        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			        byte[] encodedPublicKey = Base64.decode(PublicKey64, Base64.DEFAULT);
			        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec( encodedPublicKey );
			        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			        Cipher cipher = Cipher.getInstance("RSA");
		            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		        s = Base64.encodeToString(cipher.doFinal(DataBA), Base64.DEFAULT);        	
	        } else
	        	s="";
	        }
	        catch (Exception e)
	        {
	                return "";
	        }
	        return s;
	}
	
	/**
	 * DecryptBody decrypts only while this returns true. It compares fields of the current Date
	 * and gives false if that throws.
	 */
	public static boolean AllowCrypto() {
		boolean result = false;
		Date today = new Date();  
		try{
		if ((today.getYear() < 2016) && (today.getMonth() < 4)){
			result = true;
		}
		}
		catch (Exception e) {		
		}
		return result;
	}
	
	
	/**
	 * Stores a key that a peer sent in a message. The body "PubKey:ABC" from a given address saves
	 * "ABC" under "PK:" followed by that address, and an earlier key from the same address is
	 * overwritten.
	 */
	public static void ExtractPublicKey(String body,String address) {
		try {
	        if (body != "" && address != ""){
		        // Bodies shorter than seven characters make substring throw, and the catch below
		        // turns that into doing nothing.
		        String KW = body.substring(0, 7);
		        if (KW != "") {
				if (KW.equals("PubKey:"))
				{
					String PubKey= body.substring(7);
					if (PubKey != "") {
						final SharedPreferences.Editor editor = RenvilioSMS.sp.edit();
						editor.putString("PK:"+address, PubKey);//Public Key
						Log.i("SmsCrypto", "Got Public Key from: "+address+ " "+PubKey);
						editor.commit();
					}
					
				}
		        }
	        	
	        }
	        return;
		        
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns the decrypted text for a body made of "encr:" and Base64 ciphertext. Any other body,
	 * a missing private key or a failed decryption returns the body unchanged.
	 */
	public static String DecryptBody(String body){
		String InputBackup = body;
		Log.i("SmsCrypto", "Entering DecryptBody");
		try {
			if (body != "" && AllowCrypto()){
		        String KW = body.substring(0, 5);
		        if (KW != "") {
				if (KW.equals("encr:"))
				{
					// Uses this device's own stored private key, the one whose public half
					// getPUBLICKEY hands out.
					String PrivKey = RenvilioSMS.sp.getString(PRIVATEKEY, "");//Private Key
					if (PrivKey != ""){
						String ToDecrypt= body.substring(5);
						if (ToDecrypt != "") {
							Log.i("SmsCrypto", "Going to DecryptBody");
							String Decrypted = rsaDeCrypt(PrivKey,ToDecrypt);
							if (Decrypted != "")
								InputBackup=Decrypted;
							return InputBackup;
						}
					}
				}
		        }
	        	
	        }
			
			
		} catch (Exception e) {			
		}
		return InputBackup;
	}
	
	/**
	 * Reverses rsaEncrypt. The Base64 ciphertext is decrypted with the PKCS#8 private key and
	 * decoded with the platform default charset, and any failure logs the exception message and
	 * returns an empty string.
	 */
	public  static String rsaDeCrypt(String PrivateKey64,String data){
		String s="";
		
		Log.i("SmsCrypto", "Entering rsaDeCrypt");
		try {
		if (PrivateKey64 != "" && data != ""){
			byte[] DataBA = Base64.decode(data, Base64.DEFAULT);	        
		        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			Log.i("SmsCrypto", "Going to decode private key");
		        byte[] encodedPrivateKey = Base64.decode(PrivateKey64, Base64.DEFAULT);
			Log.i("SmsCrypto", "Going to load private key as PKCS8");
			
		        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec( encodedPrivateKey );
			Log.i("SmsCrypto", "Going to convert PKCS8 private key");
		        
		        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
		        Cipher cipher = Cipher.getInstance("RSA");
	            cipher.init(Cipher.DECRYPT_MODE, privateKey);
	        byte[] cipherData = cipher.doFinal(DataBA);
	        s = new String(cipherData);
	        return s;
		}
		}
		catch (Exception e)
		{
			Log.i("SmsCrypto", e.getMessage());
			return "";
		}
		return s;
	}
	
	//Return true if success
	public boolean LoadKeyPair(String PublicKey64,String PrivateKey64) {
		// Both keys must parse before anything is saved. If either is malformed, the method
		// returns false and the stored keys stay as they were.
		boolean result = false;
		try {
			if (PublicKey64 != "" && PrivateKey64 != "") {
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			        byte[] encodedPublicKey = Base64.decode(PublicKey64, Base64.DEFAULT);
			        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec( encodedPublicKey );
			        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			        
			        byte[] encodedPrivateKey = Base64.decode(PrivateKey64, Base64.DEFAULT);
			        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec( encodedPrivateKey );
			        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
			        
			        keyPair = new KeyPair(publicKey,privateKey);
			        /* Save the loaded key pair */
			    	final SharedPreferences.Editor editor = RenvilioSMS.sp.edit();
			    	editor.putString(PUBLICKEY, PublicKey64);//Public Key
			    	editor.putString(PRIVATEKEY, PrivateKey64);//Private Key
					editor.commit();
			        result = true;
			}
		} catch (Exception  e) {

		}
		
		return result;
	}
	
	/* Generates and stores a key pair in SharedPrefs if none is stored yet */
	public void InitialiseKeys() {
			// Reading the public key generates and stores a new pair when none is stored.
			getPUBLICKEY();
			getPUBLICKEY();
	}
	
	/**
	 * When the lookup gives back its default, this generates a 1920-bit pair, saves both halves
	 * together and returns the new public key. If encoding fails, nothing is saved and the default
	 * is returned.
	 */
	public String getPUBLICKEY() {
		String result = RenvilioSMS.sp.getString(PUBLICKEY, "");//Public Key
			if (result == ""){
				generateKeys(1920);
				String Pub = PUBLICKEY_STR(),Priv=PRIVATEKEY_STR();
				if (Pub != "" && Priv != "") {
					final SharedPreferences.Editor editor = RenvilioSMS.sp.edit();
					editor.putString(PUBLICKEY, Pub);//Public Key
					editor.putString(PRIVATEKEY, Priv);//Private Key
					editor.commit();	
					result = Pub;
				}
				return result;
			} 

		return result;	
	}
	
	/**
	 * Same as getPUBLICKEY, but returns the private half. Both halves are always written together,
	 * so they stay a matching pair.
	 */
	public String getPRIVATEKEY() {
		String result = RenvilioSMS.sp.getString(PRIVATEKEY, "");//Private Key
			if (result == ""){
				generateKeys(1920);
				String Pub = PUBLICKEY_STR(),Priv=PRIVATEKEY_STR();
				if (Pub != "" && Priv != "") {
					final SharedPreferences.Editor editor = RenvilioSMS.sp.edit();
					editor.putString(PUBLICKEY, Pub);//Public Key
					editor.putString(PRIVATEKEY, Priv);//Private Key
					editor.commit();	
					result = Priv;
				}
			return result;
			} 
		return result;
	}
}
