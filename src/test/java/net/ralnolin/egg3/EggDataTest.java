/*
 * Checks that the Flash egg's counter comes back from egg3.db after a restart. It also checks that
 * the counter drops to the start value when its stored hash does not match, and that it is taken
 * over from older preference forms. reset keeps egg3.db and the preferences, so a second getEggs
 * reads what the first one left.
 */
package net.ralnolin.egg3;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;

import javax.crypto.Cipher;

/**
 * Counters kept in egg3.db and taken over from the preferences of older versions.
 */
public class EggDataTest extends GameTest {
	/**
	 * Position of the Flash egg in the egg list, matching the EggFlash constants used below.
	 */
	private static final int FLASH = 2;

	private SharedPreferences mPreferences;

	@Before
	public void setUp() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	private Egg flash() {
		return Egg.getEggs(mContext, null, false).get(FLASH);
	}

	private Egg restartFlash() {
		reset();
		return flash();
	}

	/**
	 * Computes the hash on a fresh egg, then clears static state and egg3.db so the test starts
	 * from the preferences alone.
	 */
	private String hashOf(long number) {
		String hash = flash().getHash(number);
		reset();
		mContext.deleteDatabase("egg3.db");
		return hash;
	}

	@Test
	public void counterSavedIsReadBackFromTheDatabase() throws Exception {
		Egg flash = flash();
		flash.mCounter.mNumber = 7000L;
		flash.mCounter.mHash = flash.getHash(7000);
		flash.saveData();

		assertEquals(7000, restartFlash().getCheckedCounter());
	}

	@Test
	public void storedHashThatDoesNotMatchFallsBackToTheStartValue() {
		Egg flash = flash();
		Counter tampered = new Counter();
		tampered.mName = EggFlash.PREF_NAME;
		tampered.mNumber = 10L;
		// The hash belongs to 11, not to the stored 10, so the checked counter falls back to the
		// start value.
		tampered.mHash = flash.getHash(11);
		DatabaseWorker.getInstance(mContext).saveCounter(tampered);

		assertEquals(EggFlash.START_VALUE, restartFlash().getCheckedCounter());
	}

	@Test
	public void olderNumberAndHashPreferenceIsTakenOverOnce() {
		String later = "6000|" + hashOf(6000);
		// The number|hash string is read at the first load; the later string written afterwards is
		// not taken, and the restart still gives 7000.
		mPreferences.edit().putString(EggFlash.PREF_NAME + "_new", "7000|" + hashOf(7000)).commit();

		assertEquals(7000, flash().getCheckedCounter());

		mPreferences.edit().putString(EggFlash.PREF_NAME + "_new", later).commit();
		assertEquals(7000, restartFlash().getCheckedCounter());
	}

	@Test
	public void olderEncryptedNumberIsTakenOver() throws Exception {
		String hash = hashOf(6500);
		// Encrypted with the same package-name key that Crypt.decrypt uses, and stored beside the
		// hash kept under the plain name.
		byte[] encrypted = Crypt.getCipher(Cipher.ENCRYPT_MODE, mContext).doFinal("6500".getBytes("UTF-8"));
		mPreferences.edit()
		        .putString(EggFlash.PREF_NAME + "_", Base64.encodeToString(encrypted, Base64.DEFAULT))
		        .putString(EggFlash.PREF_NAME, hash)
		        .commit();

		assertEquals(6500, flash().getCheckedCounter());
	}

	@Test
	public void emptyOrBadEncryptedPreferenceLeavesTheStartValue() {
		mPreferences.edit().putString(EggFlash.PREF_NAME + "_", "").commit();
		assertEquals(EggFlash.START_VALUE, flash().getCheckedCounter());

		// Cleared so nothing the first case left in egg3.db decides the second case, which gives
		// Base64 text the cipher cannot decrypt.
		mContext.deleteDatabase("egg3.db");
		mPreferences.edit().putString(EggFlash.PREF_NAME + "_", "bm90IGVuY3J5cHRlZA==").commit();
		assertEquals(EggFlash.START_VALUE, restartFlash().getCheckedCounter());
	}
}
