/*
 * Lists numeric database language ids together with per-language and neutral code strings.
 */
package beltaBex;

public class EsslLanguageInfo {
	public static int DB_LANGUAGEID_ARABIC_SAUDIARABIA = 18;
	/**
	 * English, 48, is the default language id in EsslDataStructure and the literal LanguageId the
	 * login query returns.
	 */
	public static int DB_LANGUAGEID_ENGLISH = 48;
	public static int DB_LANGUAGEID_CHINESE_TRADITIONAL = 193;
	public static int DB_LANGUAGEID_CHINESE_SIMPLIFIED = 195;	                    
	                    
	public static String DB_LANGUAGEVALUE_ARABIC_SAUDIARABIA = "AR-SA";
	public static String DB_LANGUAGEVALUE_ENGLISH = "";
	public static String DB_LANGUAGEVALUE_CHINESE_TRADITIONAL = "ZH-CHT";
	public static String DB_LANGUAGEVALUE_CHINESE_SIMPLIFIED = "ZH-CHS";
	
	public static String DB_LANGUAGENEUTRALVALUE_ARABIC = "AR-SA";
	public static String DB_LANGUAGENEUTRALVALUE_ENLGISH = "EN-US";
	public static String DB_LANGUAGENEUTRALVALUE_CHINESE = "ZH-CN";
		
}
