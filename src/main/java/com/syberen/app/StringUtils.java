package com.syberen.app;

import java.util.Locale;

/**
 * Formatting of money amounts and phone numbers for display.
 */
public class StringUtils {

	/**
	 * US dollars with two decimals and thousands separators, e.g. 12.5 gives "$12.50" and -1 gives
	 * "-$1.00".
	 */
	public static String currency(double amount) {
		String s = String.format(Locale.US, "$%,.2f", Math.abs(amount));
		if (amount < 0 && !s.equals("$0.00")) s = "-" + s;
		return s;
	}

	/**
	 * Ten digits (after dropping non-digits and a leading 1 of eleven) give "(555) 010-4477";
	 * anything else is returned as given.
	 */
	public static String phone(String number) {
		if (number == null) return number;
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() == 11 && digits.charAt(0) == '1') digits = digits.substring(1);
		if (digits.length() != 10) return number;
		return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
	}
}
