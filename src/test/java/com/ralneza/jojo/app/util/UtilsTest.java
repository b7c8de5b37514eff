/*
 * Checks the static input checks in Utils with fixed example strings. These cover email and
 * mainland mobile formats, a display-width count for nicknames, digit-only and empty checks, and
 * the MD5 used for passwords.
 */
package com.ralneza.jojo.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks the login, register and profile screens run on what the user types. */
public class UtilsTest {

	@Test
	public void accountIsAnEmailOrAMainlandMobileNumber() {
		assertTrue(Utils.checkEmail("mum@example.com"));
		// Surrounding spaces and a plus sign in the local part are still accepted.
		assertTrue(Utils.checkEmail(" dad.x+1@mail.example.cn "));
		assertFalse(Utils.checkEmail("mum@example"));
		assertFalse(Utils.checkEmail("13800138000"));
		assertTrue(Utils.checkPhone("13800138000"));
		// Ten digits are rejected, and so is the eleven-digit number starting with 2 below. The
		// number must start with 1.
		assertFalse(Utils.checkPhone("1380013800"));
		assertFalse(Utils.checkPhone("23800138000"));
		assertFalse(Utils.checkPhone(null));
	}

	@Test
	public void nicknameLengthCountsChineseAsTwo() {
		assertEquals(5, Utils.getWordCount("JoJo!"));
		// Two Chinese characters count 2 each, giving 4. The sixteen-character name below gives 16
		// × 2 = 32.
		assertEquals(4, Utils.getWordCount("宝宝"));
		assertEquals(32, Utils.getWordCount("小朋友小朋友小朋友小朋友小朋友小"));
		assertEquals(0, Utils.getWordCount(null));
	}

	@Test
	public void numbersEmptinessAndPasswordHash() {
		assertTrue(Utils.isNumeric("2024"));
		assertFalse(Utils.isNumeric("12a"));
		assertFalse(Utils.isNumeric(""));
		assertTrue(Utils.isEmpty(""));
		assertTrue(Utils.isEmpty(null));
		// A single space counts as not empty. isEmpty does not trim.
		assertFalse(Utils.isEmpty(" "));
		// The hash is expected as 32 lowercase hex digits.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.MD5("123456"));
	}
}
