/*
 * Parses numbers from text, returning a default instead of throwing on null or malformed input,
 * and rounds floats to a fixed number of decimals.
 */
package com.iflytek.common.util;

import java.math.BigDecimal;

public class NumberParser {

	public final static int parseInt( String text ) {
		return parseIntOrDefault( text, 0 );
	}
	
	
	public final static int parseIntOrDefault( String text, int defaultValue ) {
		int result = defaultValue;
		// Any exception, including the NumberFormatException for null or "12a", leaves the default
		// in place.
		try {
			result = Integer.parseInt( text );
		} catch( Exception e ) {
		}
		return result;
	}
	
	
	public final static long parseLong( String text ) {
		return parseLongOrDefault( text, 0 );
	}
	
	
	public final static long parseLongOrDefault( String text, long defaultValue ) {
		long result = defaultValue;
		try {
			result = Long.parseLong( text );
		} catch( Exception e ) {
		}
		return result;
	}
	
	
	public final static float parseFloat( String text ) {
		return parseFloatOrDefault( text, 0 );
	}
	
	
	public final static float parseFloatOrDefault( String text, int defaultValue ) {
		float result = defaultValue;
		try {
			result = Float.parseFloat( text );
		} catch( Exception e ) {
		}
		return result;
	}

	public static double roundFloat(float value, int precise){
		// BigDecimal takes the float's exact binary value before HALF_UP rounding, so 1.25f with
		// precise 1 gives 1.3.
		BigDecimal bd = new BigDecimal(value);
		BigDecimal result = bd.setScale(precise, BigDecimal.ROUND_HALF_UP);
		return result.doubleValue();
	}

}
