/*
 * Provides static predicates that check names, labels, numbers, ports, hosts and instants against
 * the rules in ValidationConstants. Most patterns are compiled once into static fields and shared
 * across calls; this works because a Pattern is immutable and each check creates its own Matcher.
 * Most string checks return false on null or empty input, while the port checks throw
 * ValidationException when the text does not parse. The composite name checks test length first,
 * then characters.
 */
package com.galrivio.ilcore.util;

import com.galrivio.ap.global.exception.ValidationException;

import java.time.Instant;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The utility class ValidationUtil, containing all the utility methods related to Validation. 
 * 
 */
public class ValidationUtil {

	private static Pattern namePattern = Pattern.compile(
			ValidationConstants.ILLEGAL_NAME_CHARS_REGEX, Pattern.CASE_INSENSITIVE);	
	
	private static Pattern labelPattern = Pattern.compile(
			ValidationConstants.ILLEGAL_LABEL_CHARS_REGEX, Pattern.CASE_INSENSITIVE);
	
	private static Pattern ipv4Pattern = Pattern.compile(ValidationConstants.IPV4_ADDRESS_REGEX);
	
	private static Pattern oneDecimalPattern = Pattern.compile(ValidationConstants.ONE_DECIMAL_REGEX);
	
	private static Pattern onlyNumbersPattern = Pattern.compile(ValidationConstants.ONLY_NUMBERS_REGEX);
	
	private static Pattern shiftNamePattern = Pattern.compile(
			ValidationConstants.ILLEGAL_SHIFT_NAME_CHARS_REGEX, Pattern.CASE_INSENSITIVE);
	
	private static Pattern hostNamePattern = Pattern.compile(ValidationConstants.HOST_NAME_REGEX);
	
    private ValidationUtil() {
        /* private */ }
    
    public static boolean isNameValidAndHasNoInvalidSplChars(String name) {
		// The name pattern is anchored, so find() acts as a whole-string match; "." and ".."
		// contain no forbidden character and are rejected only by the reserved-name list.
		return (!StringUtils.isEmpty(name) && namePattern.matcher(name).find() 
				&& !ValidationConstants.INVALID_ENTITY_NAMES.contains(name));
	}
    
    public static boolean isLabelValidAndHasNoInvalidSplChars(String label) {
		// Labels have no reserved-name check, so "." is a valid label.
		return (!StringUtils.isEmpty(label) && labelPattern.matcher(label).find());
	}

    public static boolean isNameLengthValid(String name) {
        // Length counts UTF-16 chars, so 64 passes and 65 fails.
        return !StringUtils.isEmpty(name) 
                && name.length() <= ValidationConstants.MAX_NAME_LENGTH;
    }
    
    public static boolean isNameHasValidCharsAndLength(String name) {
		if (name == null) {
			return false;
		}				
		return isNameLengthValid(name) && isNameValidAndHasNoInvalidSplChars(name);
	}
	
	public static boolean isStringNumberic(String str) {
		if(StringUtils.isEmpty(str)) {
			return false;
		}
		try {
			// parseInt accepts a sign, so "-5" and "+5" pass, while "2147483648" overflows int and
			// returns false.
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	public static boolean onlyNumbers(String s) {
		// Unlike isStringNumberic, this allows no sign and has no size limit: "-5" fails and
		// "99999999999" passes.
		return !StringUtils.isEmpty(s) && onlyNumbersPattern.matcher(s).matches();
	}

	public static boolean isFtpPortValid(String s) {
		Integer port;
		
		try {
			// Integer.valueOf(null) also throws NumberFormatException, so null input ends in
			// ValidationException rather than false.
			port = Integer.valueOf(s);
		} catch (NumberFormatException e) {
			throw new ValidationException(String.format("Error while parsing ftp-port '%s'.", s));
		}
		
		// && binds tighter than ||, so a port passes if it is listed or lies within 1024 to 65535:
		// 21 and 2121 pass, 22 and 1023 fail.
		return ValidationConstants.FTP_PORTS_AVAILABLE_VALUES.contains(port) 
				|| port >= ValidationConstants.PORT_MIN_VALUE && port <= ValidationConstants.PORT_MAX_VALUE;
	}
	
	public static boolean isFtpsPortValid(String s) {
		Integer port;
		
		try {
			port = Integer.valueOf(s);
		} catch (NumberFormatException e) {
			throw new ValidationException(String.format("Error while parsing ftp-port '%s'.", s));
		}
		
		// The FTPS list admits 21 and 990 below the range.
		return ValidationConstants.FTPS_PORTS_AVAILABLE_VALUES.contains(port) 
				|| port >= ValidationConstants.PORT_MIN_VALUE && port <= ValidationConstants.PORT_MAX_VALUE;
	}
	
	public static boolean isSftpPortValid(String s) {
		Integer port;
		
		try {
			port = Integer.valueOf(s);
		} catch (NumberFormatException e) {
			throw new ValidationException(String.format("Error while parsing ftp-port '%s'.", s));
		}
		
		// Only 22 is admitted below 1024.
		return ValidationConstants.SFTP_PORTS_AVAILABLE_VALUES.contains(port) 
				|| port >= ValidationConstants.PORT_MIN_VALUE && port <= ValidationConstants.PORT_MAX_VALUE;
		}

    public static boolean isHttpPortValid(String s) {
        Integer port;

        try {
            port = Integer.valueOf(s);
        } catch (NumberFormatException e) {
            throw new ValidationException(String.format("Error while parsing http-port '%s'.", s));
        }

        // HTTP admits 21 and 80 below the range, so 80 passes and 443 fails.
        return ValidationConstants.HTTP_PORTS_AVAILABLE_VALUES.contains(port)
                || port >= ValidationConstants.PORT_MIN_VALUE && port <= ValidationConstants.PORT_MAX_VALUE;
    }
    
    public static boolean isHttpsPortValid(String s) {
        Integer port;

        try {
            port = Integer.valueOf(s);
        } catch (NumberFormatException e) {
            throw new ValidationException(String.format("Error while parsing http-port '%s'.", s));
        }

        // Reuses the HTTP list but with a lower bound of 400, so 80, 443 and 1000 pass while 399
        // fails.
        return ValidationConstants.HTTP_PORTS_AVAILABLE_VALUES.contains(port)
                || port >= ValidationConstants.HTTPS_PORT_MIN_VALUE && port <= ValidationConstants.PORT_MAX_VALUE;
    }
	
	@SuppressWarnings({
		"squid:S1126",
		"squid:S1871"
	})
	public static boolean isPortFieldLengthValid(String s) {
		// Checks only the character count, 2 to 5, not the value: "00" passes, "8" fails, and null
		// throws NullPointerException.
		if (s.length() >= ValidationConstants.PORT_FIELD_MIN_LENGTH 
				&& s.length() <= ValidationConstants.PORT_FIELD_MAX_LENGTH) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Checks if is number with one decimal.
	 *
	 * @param number the number
	 * @return true, if is a number with one decimal number
	 */
	public static boolean isNumberWithOneDecimal(String number) {
		if(StringUtils.isEmpty(number)) {
			return false;
		}
		// The pattern is anchored at both ends, so surrounding whitespace such as " 1.5" fails.
		return oneDecimalPattern.matcher(number).find();		
	}
	
	/**
	 * Checks if is valid with no leading or trailing spaces.
	 *
	 * @param str the str
	 * @return true, if is valid with no leading or trailing spaces
	 */
	public static boolean isValidWithNoLeadingOrTrailingSpaces(String str) {
		if (str == null) {
			return false;
		}
		// trim() strips every char up to U+0020, so tabs and newlines at either end fail as well
		// as spaces; an empty string passes.
		return str.trim().equals(str);
	}

	public static boolean isValidWithNoSpaceInBetween(String str) {
		// Compiled on each call; \S+ also rejects leading or trailing whitespace, so this check is
		// stricter than the trim check.
		Pattern pattern = Pattern.compile("^\\S+$", Pattern.CASE_INSENSITIVE);
		return (!StringUtils.isEmpty(str) && pattern.matcher(str).find());
	}
	
	public static boolean isNameValidWithOnlyAlphaNumericChars(String str) {
		// Only ASCII letters and digits pass, so "é" or "_" fails.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$", Pattern.CASE_INSENSITIVE);
		return (!StringUtils.isEmpty(str) && pattern.matcher(str).find());
	}
	
	public static boolean isValidWithStartDateBeforeEndDate(Instant startDate, Instant endDate) {
		// Equal instants pass, and a null for either one fails.
		return startDate != null && endDate != null && !startDate.isAfter(endDate);
	}
	
	public static boolean isValidDateBeforeCurrentDate(Instant date) {
		// Compares against the clock at call time, so a date equal to now passes.
		return date != null && !date.isAfter(Instant.now());
	}
	
	public static boolean isIpAddressValid(String ipAdress) {
		return (!StringUtils.isEmpty(ipAdress) && (ipv4Pattern.matcher(ipAdress).matches() || 
				ipAdress.equalsIgnoreCase(ValidationConstants.LOCALHOST) || hostNamePattern.matcher(ipAdress).matches()));

	}
	
	public static boolean isValidIpv4(String ipv4) {
        
		// Has no empty check, so null throws NullPointerException, and host names other than
		// localhost fail.
		return ipv4Pattern.matcher(ipv4).matches() || ipv4.equalsIgnoreCase(ValidationConstants.LOCALHOST);
    }
	
	public static boolean isShiftNameHasValidCharsAndLength(String name) {
		if (name == null) {
			return false;
		}				
		// Applies the same length limit as names but the shift-name character rule.
		return isNameLengthValid(name) && isShiftNameValidAndHasNoInvalidSplChars(name);
	}
	
	public static boolean isShiftNameValidAndHasNoInvalidSplChars(String name) {
		// Only &, / and \ are forbidden, and "." and ".." are still reserved.
		return (!StringUtils.isEmpty(name) && shiftNamePattern.matcher(name).find() && !ValidationConstants.INVALID_ENTITY_NAMES.contains(name));
	}
}
