/*
 * Encrypts a file or folder with DES into a file ending .flock or .dlock, and decrypts such files
 * back. Both encrypt and decrypt rebuild the key through getKey, then pass the data through a
 * Cipher in 1024-byte chunks. A folder is first zipped by CompressZip into an intermediate .clock
 * file that is deleted after encryption; decryption writes a .clock zip, unzips it into the
 * destination, then deletes it. Expected outcomes come back as CommonData strings, while I/O and
 * cipher errors are thrown.
 */
package com.velviria.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/* 
 * the class is used to Encrypt File 
 * */
public class EncryptDES {

	/**
	 * Null until the first encrypt or decrypt call, which sets it through getKey.
	 */
	Key key = null; // 保存密匙

	private String KeyString = "DES_KEY_SEED_PLACEHOLDER"; // 初始的秘钥

	/* 
	 * This is the method as the initial the key
	 * */
	public void getKey() {
		try {
			// The key is KeyString's first 8 bytes, so every call makes the same key.
			this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KeyString.getBytes()));

		} catch (Exception e) {
			throw new RuntimeException("Error initializing SqlMap class. Cause: " + e);
			
		}
	}
	
	/* 
	 * This is the method as encryptable which contain the scrFile as the file which need to encrypt,
	 * destFile as the encryptable file path
	 * */
	public String encrypt(String srcFile,String destFile) throws Exception {
		getKey();

		// The extensions are matched anywhere in the path, folder names included, and any match is
		// refused with THE_ENCRYPT_FILE before any work is done.
		if(srcFile.indexOf(".clock") >= 0 || srcFile.indexOf(".dlock") >= 0 || srcFile.indexOf(".flock") >= 0){
			return CommonData.THE_ENCRYPT_FILE;
		}
		else{
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			File sfile = new File(srcFile);
			if(sfile.isDirectory()){
				/* 
				 * This is the group encrypt method 
				 * */
				String zipName = srcFile.substring(srcFile.lastIndexOf("/")+1,srcFile.length())+".clock";
				String zipPathName = destFile + File.separator + zipName;
				String encryptPathName = zipPathName.replace(".clock", ".dlock");
				
				File encryptFile = new File(encryptPathName);
				// An existing .dlock is never overwritten; CREATE_FILE_ERROR is returned before
				// any zip is made.
				if(encryptFile.exists()){
					return CommonData.CREATE_FILE_ERROR;
				}
				else{
					CompressZip cz = new CompressZip();
					cz.ZipFolder(srcFile,zipPathName);
					File file = new File(zipPathName);
					if(file.exists()){
						FileInputStream is = new FileInputStream(zipPathName);
						FileOutputStream out = new FileOutputStream(encryptPathName);
						CipherInputStream cis = new CipherInputStream(is, cipher);
						byte[] buffer = new byte[1024]; 
						
						int r; 
						// CipherInputStream encrypts as it is read, including the final padded
						// block at end of stream, so out receives the whole ciphertext.
						while ((r = cis.read(buffer)) > 0) { 
							out.write(buffer, 0, r); 
						} 
						cis.close(); 
						is.close();
						out.close();
						// Deleting the plain zip leaves only the encrypted .dlock.
						file.delete();
					}
					else{
						return CommonData.ENCRYPT_PROCESS_ERROR;
					}
				}
			}
			else{
				/* 
				 * This is a single encrypt method 
				 * */
					if(sfile.isFile()){
					String zipName = srcFile.substring(srcFile.lastIndexOf("/")+1,srcFile.length());
					// Example: /sdcard/a.jpg into /sdcard/out becomes /sdcard/out/a.jpg.flock.
					String encryptPathName = destFile + File.separator + zipName +".flock";
					
					File encryptFile = new File(encryptPathName);
					if(encryptFile.exists()){
						return CommonData.CREATE_FILE_ERROR;
					}
					else{
						FileInputStream is = new FileInputStream(srcFile);
						FileOutputStream out = new FileOutputStream(encryptPathName);
						
						CipherInputStream cis = new CipherInputStream(is, cipher);
					
						byte[] buffer = new byte[1024]; 
						int r; 
						while ((r = cis.read(buffer)) > 0) { 
							out.write(buffer, 0, r); 
						} 
						cis.close(); 
						is.close();
						out.close();
					}
				}
				else{
					return CommonData.ENCRYPT_PROCESS_ERROR;
				}
			}
		}
		return CommonData.SUCCESS;
	}	
	
	/* 
	 * This is the method as decrypt the file which contain encryptPathName,destPathName
	 * */
	public String decrypt(String srcFile,String destFile) throws Exception{
		getKey();
		
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The extension picks the path: .dlock means a zipped folder, .flock a single file, and
		// anything else returns NOT_ENCRYPT_FILE.
		if(srcFile.indexOf(".dlock")>0){

			// This is the decrypt when the file of zip
				InputStream is = new FileInputStream(srcFile);
				// Example: /sdcard/out/Photos.dlock into /sdcard/restore writes
				// /sdcard/restore/Photos.clock, which is unzipped into /sdcard/restore and then
				// deleted.
				String decryptPathName = destFile+File.separator + srcFile.substring(srcFile.lastIndexOf("/")+1,srcFile.length()).replace(".dlock", ".clock");
				File file = new File(decryptPathName);
				// createNewFile returns false when the file already exists, so an existing target
				// is not overwritten and CREATE_FILE_ERROR is returned after the input is closed.
				if(file.createNewFile()){	
					OutputStream out = new FileOutputStream(decryptPathName);
					CipherOutputStream cos = new CipherOutputStream(out, cipher);
					byte[] buffer = new byte[1024]; 
					
					int r; 
					// Here the cipher sits on the output side. CipherOutputStream decrypts as it
					// writes and flushes the final block on close, so cos must be closed before
					// the zip is read.
					while ((r = is.read(buffer)) >= 0) { 
						cos.write(buffer, 0, r); 
					} 
					cos.close(); 
					out.close();
					is.close();
					CompressZip cz = new CompressZip();
					cz.UnZipFolder(decryptPathName,destFile);
					file.delete();
				}
				else{
					is.close();
					return CommonData.CREATE_FILE_ERROR;
				}
			
			
		}else if(srcFile.indexOf(".flock")>0){
			
			// This is the single file of decrypt
				InputStream is = new FileInputStream(srcFile);
				
				// Removing .flock gives back the original name, so a.jpg.flock becomes a.jpg under
				// destFile.
				String path_name = srcFile.substring(srcFile.lastIndexOf("/")+1,srcFile.length()).replace(".flock", "");
				String filepathname = destFile + "/"+path_name;
				if(new File(filepathname).createNewFile()){
					
					OutputStream out = new FileOutputStream(filepathname);
					CipherOutputStream cos = new CipherOutputStream(out, cipher);
					byte[] buffer = new byte[1024]; 
					int r; 
					while ((r = is.read(buffer)) >= 0) { 
						cos.write(buffer, 0, r); 
					} 
					cos.close(); 
					out.close();
					is.close();
				}
				else{
					is.close();
					return CommonData.CREATE_FILE_ERROR;
				}
			}
		else{
			return CommonData.NOT_ENCRYPT_FILE;
		}
		return CommonData.SUCCESS;
	}
}
