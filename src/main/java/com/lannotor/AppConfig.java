/*
 * Holds fixed model names, the config file name, a default settings JSON string and the relative
 * directory layout. Every directory path is built by string concatenation, has no leading
 * separator and ends with File.separator, so file names can be appended directly.
 */
package com.lannotor;

import java.io.File;

public final class AppConfig {
	public static final String vedis3Model = "VEDIS3";
	public static final String iscan3Model = "ISCAN3";
	public static final String iscan3eModel = "ISCAN3E";

	public static final String configFileName = "UIConfig.conf";
	/**
	 * Not final: getRootDir reads it on every call, so reassigning it moves the log, work and
	 * screenshot paths returned afterwards.
	 */
	public static String appDirName = "app";

	public static final String autolandDirName = "autoland" + File.separator;
	public static final String erpDirName = autolandDirName + "erp" + File.separator;
	public static final String dataDirName = autolandDirName + "data" + File.separator;

	//@formatter:off
	public static final String defaultConfigJson =
			"{"
			+ "\"Sys_Debug\":" + "0" 
			+ ",\"Sys_LoginSave\":" + "0"
			+ ",\"Sys_DeviceType\":" + "0" 
			+ ",\"Sys_AccessMode\":" + "0"
			+ ",\"Sys_Language\":\"" + "en" + "\""
			+ ",\"Sys_Style\":\"" + "default" + "\""
			+ ",\"Sys_Size\":1" 
			+ ",\"Sys_ListView\":0" 
			+ ",\"Sys_MakeLogo\":1" 
			+ ",\"Sys_ConnectionMode\":0" 
			+ ",\"Sys_VMVersion\":0" 
			+ ",\"Unit_Enable\":0" 
			+ ",\"Unit_Temperature\":" + "0"
			+ ",\"Unit_Length\": 0"
			+ ",\"Unit_Pressure\": 0"
			+ "}" 
			;
	//@formatter:on

	public static String getLogDir() {
		return getRootDir() + "log" + File.separator;
	}

	public static String getWorkDir() {
		return getRootDir() + "work" + File.separator;
	}

	public static String getScreenshotDir() {
		return getRootDir() + "Screenshots" + File.separator;
	}

	private static String getRootDir() {
		// With appDirName "app" and separator "/", this gives "autoland/app/", and getLogDir then
		// gives "autoland/app/log/".
		return autolandDirName + appDirName + File.separator;
	}

	@SuppressWarnings("unused")
	private static String getReportDir() {
		return getRootDir() + "report" + File.separator;
	}
}
