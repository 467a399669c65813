/*
 * Collects the limits, regular expressions and port lists used for input validation;
 * ValidationUtil compiles several of the regexes and reads the limits and lists. All fields are
 * public and static, so every caller shares the same contents.
 */
package com.galrivio.ilcore.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The utility class ValidationConstants specifying all the constants for Validation.
 * 
 */
public class ValidationConstants {
	
    public static final int MAX_DEVICE_NUMBER = 32;
    
    public static final Integer MAX_NAME_LENGTH = 64;

    public static final Integer MAX_SYSTEM_LABEL_LENGTH = 256;
    
    /**
     * Matches only a non-empty string in which no character belongs to the bracketed set, so one
     * forbidden character anywhere fails the whole name: "a/b" fails, "a.b" passes.
     */
    public static final String ILLEGAL_NAME_CHARS_REGEX = "^[^\\\\<>&\"+$^?%\\[\\]{}~|;*!`,'/#=:]+$";

    /**
     * Excludes fewer characters than the name regex, so a label may contain characters such as ?,
     * % or ; that names may not.
     */
    public static final String ILLEGAL_LABEL_CHARS_REGEX = "^[^/\\\\<>&\"+$^\\[\\]']+$";
    
    public static final String IPV4_ADDRESS_REGEX = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    
    /**
     * Requires at least one dot and a final label of 2 to 6 letters, and inner labels cannot start
     * or end with a hyphen, so "localhost" and "a-.com" fail.
     */
    public static final String HOST_NAME_REGEX = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$";
    
    public static final String LOCALHOST = "localhost";
    
    /**
     * A dot and a digit are required. "1.5", ".5" and "1." match, while "15", "1.25" and "." do
     * not.
     */
    public static final String ONE_DECIMAL_REGEX = "^(?=.*\\d)\\d*\\.\\d?$";
    
    /**
     * Rejects leading zeros such as "01" but accepts "-0".
     */
    public static final String VALID_INTEGER_REGEX = "-?(0|[1-9]\\d*)";
    
    public static final String ONLY_NUMBERS_REGEX = "[0-9]+";
	
	/** The maximum allowed device configured. */
	public static final int MAXIMUM_ALLOWED_DEVICE_CONFIGURED = 64;
	
	public static final int MAXIMUM_NOREAD_THRESHOLD = 1000;
	
	public static final int MIN_NOREAD_THRESHOLD = 1;
        
	/** The invalid entity names. */
	// Creating immutable list. (wrapping regular list using Collections API)
	public static final List<String> INVALID_ENTITY_NAMES = Collections.unmodifiableList(
        Arrays.asList(".", ".."));
	
	public static final Integer PORT_FIELD_MIN_LENGTH = 2;
    
    public static final Integer PORT_FIELD_MAX_LENGTH = 5;
    
    public static final Integer PORT_MIN_VALUE = 1024;
    
    /**
     * Lower than PORT_MIN_VALUE, so HTTPS ports from 400 up are accepted.
     */
    public static final Integer HTTPS_PORT_MIN_VALUE = 400;
    
    public static final Integer PORT_MAX_VALUE = 65535;
    
    /**
     * Unlike INVALID_ENTITY_NAMES, these are modifiable ArrayLists, so code that adds to them
     * changes which ports the ValidationUtil checks accept.
     */
    public static final List<Integer> FTP_PORTS_AVAILABLE_VALUES = new ArrayList<>(Arrays.asList(21, 20));
    
    public static final List<Integer> FTPS_PORTS_AVAILABLE_VALUES = new ArrayList<>(Arrays.asList(21, 990));
    
    public static final List<Integer> SFTP_PORTS_AVAILABLE_VALUES = new ArrayList<>(Arrays.asList(22));
    
    public static final List<Integer> HTTP_PORTS_AVAILABLE_VALUES = new ArrayList<>(Arrays.asList(21, 80));
	
	public static final int MAXIMUM_MIN_READ_CYCLE = 1000;
	
	public static final String ILLEGAL_SHIFT_NAME_CHARS_REGEX = "^[^&\\/\\\\]+$";
	
	public static final String HTTP = "http";
	
	public static final String HTTPS = "https";
	
	public static final String LOOPBACK_IP = "127.0.0.1";
	
    private ValidationConstants() {
        /* private */ }    	
}
