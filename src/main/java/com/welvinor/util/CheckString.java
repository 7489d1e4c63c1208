package com.welvinor.util;

public class CheckString {
	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isPhoneNumber(String s) {
		// matches needs the whole string: 13912345678 passes, but a leading +86 or a space fails.
		// A null s throws.
		return s.matches("1[3-9]\\d{9}");
	}
}
