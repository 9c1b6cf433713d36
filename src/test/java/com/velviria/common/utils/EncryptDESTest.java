/*
 * Round trips through EncryptDES. A file is encrypted to <name>.flock and a folder to
 * <name>.dlock. Decryption restores the same bytes under the output folder, with nested folders
 * included. The tests also check the result codes when the output is already there, when an
 * encrypted file is encrypted again, and when a plain file is decrypted.
 */
package com.velviria.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class EncryptDESTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			// The bytes are deterministic and varied, so the ciphertext can be compared. For
			// example, i=0 gives 7 and i=1 gives 38, wrapping modulo 256.
			data[i] = (byte) (i * 31 + 7);
		}
		return data;
	}

	@Test
	public void fileComesBackFromItsFlock() throws Exception {
		File plain = new File(temp.newFolder("in"), "notes.txt");
		Files.write(plain.toPath(), bytes(3000));
		File locked = temp.newFolder("locked");
		File out = temp.newFolder("out");

		assertEquals(CommonData.SUCCESS, new EncryptDES().encrypt(plain.getPath(), locked.getPath()));
		File flock = new File(locked, "notes.txt.flock");
		// The .flock file must not hold the plain bytes.
		assertFalse(Arrays.equals(bytes(3000), Files.readAllBytes(flock.toPath())));
		assertEquals(CommonData.SUCCESS, new EncryptDES().decrypt(flock.getPath(), out.getPath()));
		assertArrayEquals(bytes(3000), Files.readAllBytes(new File(out, "notes.txt").toPath()));

		// Repeating into the same folders, where the first pass's outputs already exist, gives
		// CREATE_FILE_ERROR.
		assertEquals(CommonData.CREATE_FILE_ERROR, new EncryptDES().encrypt(plain.getPath(), locked.getPath()));
		assertEquals(CommonData.CREATE_FILE_ERROR, new EncryptDES().decrypt(flock.getPath(), out.getPath()));
		// Encrypting an .flock gives THE_ENCRYPT_FILE, and decrypting a plain file gives
		// NOT_ENCRYPT_FILE.
		assertEquals(CommonData.THE_ENCRYPT_FILE, new EncryptDES().encrypt(flock.getPath(), out.getPath()));
		assertEquals(CommonData.NOT_ENCRYPT_FILE, new EncryptDES().decrypt(plain.getPath(), out.getPath()));
	}

	@Test
	public void folderComesBackFromItsDlock() throws Exception {
		File photos = temp.newFolder("photos");
		Files.write(new File(photos, "a.jpg").toPath(), bytes(5000));
		File trip = new File(photos, "trip");
		trip.mkdirs();
		Files.write(new File(trip, "b.jpg").toPath(), bytes(17));
		File locked = temp.newFolder("locked");
		File out = temp.newFolder("out");

		assertEquals(CommonData.SUCCESS, new EncryptDES().encrypt(photos.getPath(), locked.getPath()));
		File dlock = new File(locked, "photos.dlock");
		// No .clock file may be left in the output folder after encryption.
		assertFalse(new File(locked, "photos.clock").exists());
		assertEquals(CommonData.SUCCESS, new EncryptDES().decrypt(dlock.getPath(), out.getPath()));
		assertArrayEquals(bytes(5000), Files.readAllBytes(new File(out, "photos/a.jpg").toPath()));
		// Decryption rebuilds the folder under out, including the nested trip folder.
		assertArrayEquals(bytes(17), Files.readAllBytes(new File(out, "photos/trip/b.jpg").toPath()));
		assertFalse(new File(out, "photos.clock").exists());

		// Encrypting the folder again into the same place fails, as with the file.
		assertEquals(CommonData.CREATE_FILE_ERROR, new EncryptDES().encrypt(photos.getPath(), locked.getPath()));
	}
}
