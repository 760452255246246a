package com.sap.mw.jco3.eclipse;

import com.sap.mw.jco3.eclipse.internal.messages.Messages;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;

/**
 * This class provides access to the Secure Network Communication(SNC) system library.
 * Determine SNC library name to pass it to the {@link com.sap.conn.jco.ext.Environment#setSNCLibrary(String)} method of the JCo3 runtime environment.<br>
 * In most use cases this is done with a statement like the following at the beginning of your code to let JCo3 use SNC in destinations created after this point.
 * <pre>
 * static {
 *   String sncLibPath = SncAccess.getSncLibraryPath();
 *   if(sncLibPath != null) {
 *     Environment.setSNCLibrary(sncLibPath);
 *   }
 * }
 * </pre>
 * <p>
 * The method {@link #getSncLibraryPath()} tries to determine the correct SNC library for the platform (32/64bit) and returns its path. <br>
 * If a hint is given in the runtime environment via the environment variables <code>SNC_LIB</code> (for a 32bit platform) or <code>SNC_LIB_64</code> (for a 64bit platform) it will use 
 * the contents of this environment variables as path for the SNC library. <br>
 * When the corresponding environment variable is not defined the path to fallback SNC library on a default installation location is compiled.<br>
 * If both checks fails an {@link IllegalStateException} is thrown.
 */
public class SncAccess
{
	/**
	 * Path to fallback lib for Secure Login Client (SLC).
	 */
	private final static String SNC_LIB_DEFAULT_WINDOWS_32BIT = "C:\\Program Files (x86)\\SAP\\FrontEnd\\SecureLogin\\lib\\secgss.dll";
	
	/**
	 * Path to fallback lib for Secure Login Client (SLC).
	 */
	private final static String SNC_LIB_DEFAULT_WINDOWS_64BIT = "C:\\Program Files\\SAP\\FrontEnd\\SecureLogin\\lib\\secgss.dll";
	
	/**
	 * Environment variable name for 32bit SNC library.
	 */
	private final static String SNC_LIB_ENVVAR_NAME_32_BIT = "SNC_LIB";
	
	/**
	 * Environment variable name for 64bit SNC library.
	 */
	private final static String SNC_LIB_ENVVAR_NAME_64_BIT = "SNC_LIB_64";
	
	/**
	 * Singleton.
	 */
	private static final SncAccess INSTANCE = new SncAccess();

	/**
	 * Determine SNC library name to pass it to the {@link com.sap.conn.jco.ext.Environment#setSNCLibrary(String)} method of the JCo3 runtime environment.
	 * <p>
	 * This method tries to determine the correct SNC library for the platform (32/64bit) and returns its path. <br>
	 * If a hint is given in the runtime environment via the environment variables <code>SNC_LIB</code> (for a 32bit platform) or <code>SNC_LIB_64</code> (for a 64bit platform) it will use 
	 * the contents of this environment variables as path for the SNC library. <br>
	 * When the corresponding environment variable is not defined the path to fallback SNC library on a default installation location is compiled.<br>
	 * If both checks fails an {@link IllegalStateException} is thrown, and <code>null</code> is returned.
	 * 
	 * @return complete filename of SNC or <code>null</code> when no SNC is found.
	 * 
	 * @see {@link com.sap.conn.jco.ext.Environment#setSNCLibrary(String)}
	 */
	public static String getSncLibraryPath() {
		try {
			// Every not-found case below surfaces as IllegalStateException, and this wrapper turns
			// all of them into null.
			return getInstance().getSNCLibraryPath();
		} catch (IllegalStateException ex) {
			return null;
		}
	}

	/**
	 * Determine SNC library name to pass it to the {@link com.sap.conn.jco.ext.Environment#setSNCLibrary(String)} method of the JCo3 runtime environment.
	 * <p>
	 * This method compiles the path to the correct SNC library for the platform (32/64bit).
	 * 1. Check if a hint is given in the runtime environment via the environment variables <code>SNC_LIB</code> (for a 32bit platform) or <code>SNC_LIB_64</code> (for a 64bit platform) and use 
	 * the contents of this environment variables as path for the SNC library if it exists. <br>
	 * Throw an @link IllegalStateException if a specified file doesn't exist.<br>
	 * 2. If the corresponding environment variable is not defined the path to fallback SNC library on a default installation location is compiled if it exists.
	 * @see {@link com.sap.conn.jco.ext.Environment#setSNCLibrary(String)}
	 * 
	 * @return complete filename of SNC
	 * @throws IllegalStateException when no SNC library is found.
	 */
	public String getSNCLibraryPath() {
		String sncLibPath = null;
		
		// The variable name and the fallback path use the same architecture test. x86_64 and
		// aarch64 read SNC_LIB_64 and the 64-bit path. Everything else reads SNC_LIB and the
		// 32-bit path.
		String sncLibEnvVarName = getSncEnvVarName();
		// check if sncLib path is given
		sncLibPath = getEnvironmentVariable(sncLibEnvVarName);
		// A set variable is authoritative: if its file is missing, the method fails rather than
		// trying the default location.
		if(sncLibPath != null) // check if path exists
		{
			File sncLibFile = new File(sncLibPath);
			if(!existsFile(sncLibFile))
			{
				throw new IllegalStateException(MessageFormat.format(Messages.SncAccess_DefinedSncLibFileNotFound_XMSG, sncLibEnvVarName, sncLibPath));
			}
		} 
		else // fallback:
			 // we only support Windows at the moment  
		{
			// Without the variable, only Windows has a default location. When the Eclipse platform
			// is not running, getOS reports "unknown", so this always throws there.
			if(!"win32".equals(getOS()))
			{
				throw new IllegalStateException(MessageFormat.format(Messages.SncAccess_SncLibEnvVarNotDefined_XMSG, sncLibEnvVarName));
			}
			
			sncLibPath = getSncLibFallbackPathForWindows();			
			File sncLibFile = new File(sncLibPath);
			if(!existsFile(sncLibFile))
			{
				throw new IllegalStateException(MessageFormat.format(Messages.SncAccess_FallbackSncLibFileNotFound_XMSG, sncLibEnvVarName, sncLibPath));
			}
		}
		
		return sncLibPath;
	}

	/**
	 * Get SNC library path for Windows depending on architecture (64/32bit).
	 * @return default SNC library path
	 */
	private String getSncLibFallbackPathForWindows() {
		// The 32-bit path is also chosen outside a running platform, because getOSArch then
		// reports "x86".
		String sncLibPath = SNC_LIB_DEFAULT_WINDOWS_32BIT;
		String osArch = getOSArch();
		if("x86_64".equals(osArch)
				|| "aarch64".equals(osArch)) {
			sncLibPath = SNC_LIB_DEFAULT_WINDOWS_64BIT;
		}
		return sncLibPath;
	}

	/**
	 * Return proper environment variable name dependent on architecture (32/64bit).
	 * @return environment variable name.
	 */
	private String getSncEnvVarName() {
		String sncLibEnvVarName = SNC_LIB_ENVVAR_NAME_32_BIT;
		String osArch = getOSArch();
		if("x86_64".equals(osArch)
			|| "aarch64".equals(osArch)) {
			sncLibEnvVarName = SNC_LIB_ENVVAR_NAME_64_BIT;
		}
		return sncLibEnvVarName;
	}
	
	/**
	 * Get singleton.
	 * @return singleton instance
	 */
	public static SncAccess getInstance() {
		return INSTANCE;
	}

	/**
	 * Hidden constructor for singleton.
	 */
	SncAccess() {
	}

	/**
	 * Read environment variable with {@link System#getenv(String)}.
	 * @param name of variable
	 * @return value of variable
	 */
	String getEnvironmentVariable(String name) {
		// This and the other package-private lookups below can be overridden by subclasses in this
		// package, whose constructor is package-private too.
		return System.getenv(name);
	}

	/**
	 * Check if given file exists.
	 * @param file
	 * @return true if file exists, else false
	 */
	boolean existsFile(File file) {
		return file.exists();
	}

	/**
	 * Get OS architecture (x86/x86_64/...)
	 * @return OS architecture
	 */
	String getOSArch() {
		// Outside a running platform, the x86 default selects SNC_LIB and the 32-bit fallback
		// path.
		if(Platform.isRunning()) {
			return Platform.getOSArch();
		}
		return "x86";
	}

	/**
	 * Get OS string (win32/linux/...)
	 * @return OS String
	 */
	String getOS() {
		if(Platform.isRunning()) {
			return Platform.getOS();
		} 
		return "unknown";
	}
}
