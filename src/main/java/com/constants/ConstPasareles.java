package com.constants;

/**
 * Access to the FTP server that hands test databases to test terminals
 * (Utilities.checkSomintecFtpTestFile, GCMIntentService).
 */
public class ConstPasareles {

	// The institution's FTP server is configured here (host, port and credentials).
	public static final String SOMINTEC_FTP_HOST = "localhost";
	public static final String SOMINTEC_FTP_PORT = "21";
	// the user and password that GCMIntentService names for this server
	public static final String SOMINTEC_FTP_USER = "ftpuser";
	public static final String SOMINTEC_FTP_PASS = "FTP_PASSWORD";
}
