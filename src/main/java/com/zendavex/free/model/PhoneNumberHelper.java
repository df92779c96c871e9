/*
 * Wraps a libphonenumber PhoneNumberUtil to validate, format and classify phone numbers as if they
 * were dialled in the device's current network country. The constructor fixes that region once.
 * Every method parses its input against the same region. A NumberParseException is swallowed and
 * reported as false or null instead of being thrown. An instance reflects the network country at
 * the moment it was built.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberFormat;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberType;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

public class PhoneNumberHelper {

	private String country;
	private PhoneNumberUtil phoneUtil;
	private final String DEFAULT_COUNTRY = "ZZ";
	
	public PhoneNumberHelper(Context context){
		// "ZZ" is libphonenumber's unknown region and stays in place only when no TelephonyManager
		// is available; if the service returns null, country is left null.
		country = DEFAULT_COUNTRY;
		phoneUtil = PhoneNumberUtil.createInstance(context);
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null){
			country = tm.getNetworkCountryIso();
			if(country != null){
				// Region codes are upper-case two-letter codes. Locale.ROOT keeps the conversion
				// independent of the device language, avoiding cases such as the Turkish dotless
				// i.
				country = country.toUpperCase(Locale.ROOT);	
			}			
		}
	}
	
	public boolean isValidNumber(String number){
		PhoneNumber phoneNumber;
		boolean valid = false;
		try {
			phoneNumber = phoneUtil.parse(number, country);
			// A successful parse only means the text looked like a number; isValidNumber also
			// checks its length and prefix against the region's metadata.
			valid = phoneUtil.isValidNumber(phoneNumber);
		} catch (NumberParseException e) {
		}
		return valid;
	}
	
	/**
	 * @return E.164 format, or null if the number can't be parsed
	 */
	public String convertToNormalizedFormat(String number){
		PhoneNumber phoneNumber;
		String normalizedNumber = null;
		try {
			phoneNumber = phoneUtil.parse(number, country);
			normalizedNumber = phoneUtil.format(phoneNumber, PhoneNumberFormat.E164);
		} catch (NumberParseException e) {
		}
		return normalizedNumber;
	}
	
	public String convertToNationalFormat(String number){
		PhoneNumber phoneNumber;
		String nationalFormat = null;
		try {
			phoneNumber = phoneUtil.parse(number, country);
			nationalFormat = phoneUtil.format(phoneNumber, PhoneNumberFormat.NATIONAL);
		} catch (NumberParseException e) {
		}
		return nationalFormat;
	}
	
	public String convertToBeDialed(String number){
		PhoneNumber phoneNumber;
		String tobeDialed = null;
		try {
			phoneNumber = phoneUtil.parse(number, country);
			// The true argument keeps spaces and punctuation in the dialable string.
			tobeDialed = phoneUtil.formatNumberForMobileDialing(phoneNumber, country, true);
		} catch (NumberParseException e) {
		}
		return tobeDialed;
	}
	
	public boolean isFixedLine(String number){
		PhoneNumber phoneNumber;
		boolean fixedLine = false;
		try {
			phoneNumber = phoneUtil.parse(number, country);
			PhoneNumberType type = phoneUtil.getNumberType(phoneNumber);
			// Only the plain FIXED_LINE type counts, so a number whose type is
			// FIXED_LINE_OR_MOBILE returns false.
			if(type == PhoneNumberType.FIXED_LINE){
				fixedLine = true;
			}
		} catch (NumberParseException e) {
		}
		return fixedLine;
	}

}
