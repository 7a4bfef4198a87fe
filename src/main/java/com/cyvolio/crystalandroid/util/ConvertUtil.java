/*
 * Decimal-string truncation through BigDecimal.
 */
package com.cyvolio.crystalandroid.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConvertUtil {

	/** 按位数舍去，返回不带指数的字符串 */
	public static String roundDown(String value, int scale) {
		// DOWN truncates toward zero: roundDown("1.239", 2) gives "1.23", and "-1.239" gives
		// "-1.23". A non-numeric string throws NumberFormatException.
		return new BigDecimal(value).setScale(scale, RoundingMode.DOWN).toPlainString();
	}
}
