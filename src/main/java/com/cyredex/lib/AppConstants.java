/*
 * Build-wide constants: a trial-mode flag, set off, and an expiration date string.
 */
package com.cyredex.lib;

public class AppConstants {
	
	public static final boolean trial = false;	
	
	public static final String expiration_date = "";
	
}
