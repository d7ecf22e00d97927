/*
 * Wraps a Connection's three statement factories so each statement is made with the same
 * result-set mode, and turns the checked SQLException into IllegalStateException.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates scroll-insensitive, read-only statements: EsslDataStructure counts the rows of every
 * result with last() and beforeFirst(). An SQLException is handed on unchecked.
 */
public class EsslStatementBuilder extends EsslObject {

	public Statement GetStatement(Connection oConnection) {

		try {
			return oConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException oSQLException) {
			// The SQLException is kept as the cause, so its message and SQL state still reach the
			// log.
			throw new IllegalStateException(oSQLException);
		}
	}

	/**
	 * CONCUR_READ_ONLY limits only the result set; the statement can still run UPDATE through
	 * executeUpdate, as DashBoardBL's password change does.
	 */
	public PreparedStatement GetPreparedStatement(Connection oConnection, String strSqlText) {

		try {
			return oConnection.prepareStatement(strSqlText, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException oSQLException) {
			throw new IllegalStateException(oSQLException);
		}
	}

	public CallableStatement GetCallableStatement(Connection oConnection, String strSqlText) {

		try {
			return oConnection.prepareCall(strSqlText, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException oSQLException) {
			throw new IllegalStateException(oSQLException);
		}
	}
}
