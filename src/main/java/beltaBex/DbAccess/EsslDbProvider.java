package beltaBex.DbAccess;

import beltaBex.EsslObject;

/**
 * Constants For Available Db Providers
 * 
 * 
 */
public class EsslDbProvider extends EsslObject {

	/**
	 * Constant specifies SQL Server as DB Provider
	 */
	public static final int SQL_SERVER_DB_PROVIDER = 1;

	/**
	 * Constant specifies MySQL as DB Provider
	 */
	public static final int MY_SQL_DB_PROVIDER = 2;
	/**
	 * Constant specifies Oracle Server as DB Provider
	 */
	public static final int ORACLE_SERVER_DB_PROVIDER = 3;
	/**
	 * Constant specifies MS Access as DB Provider
	 */
	public static final int MS_ACCESS_DB_PROVIDER = 4;

}
