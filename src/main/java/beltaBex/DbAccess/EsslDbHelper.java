package beltaBex.DbAccess;

import beltaBex.EsslLogger;
import beltaBex.EsslObject;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Runs SQL on connections supplied by the caller or taken from the EsslDBConnection pool.
 */
public class EsslDbHelper extends EsslObject {

	private EsslDBConnection m_oEsslDBConnection = null;

	public EsslDbHelper() {

	}

	public EsslDbHelper(EsslDBConnection oEsslDBConnection) {
		SetDBConnection(oEsslDBConnection);
	}

	public void SetDBConnection(EsslDBConnection oEsslDBConnection) {
		m_oEsslDBConnection = oEsslDBConnection;
	}

	public EsslDBConnection GetDBConnection() {
		return m_oEsslDBConnection;
	}

	/**
	 * Get the Statement object for the Simple SQL queries.
	 * 
	 * @return the Statement built on the given connection
	 */
	public Statement GetStatement(Connection connection) {
		EsslStatementBuilder oStatementBuilder = new EsslStatementBuilder();
		return oStatementBuilder.GetStatement(connection);
	}

	/**
	 * Get the PreparedStatement object for the given SQL text.
	 * 
	 * @return the PreparedStatement built on the given connection
	 */
	public PreparedStatement GetPreparedStatement(Connection oConnection,
			String strSqlText) {
		return new EsslStatementBuilder().GetPreparedStatement(oConnection,
				strSqlText);
	}

	public CallableStatement GetCallableStatement(Connection oConnection,
			String strSqlText) {
		return new EsslStatementBuilder().GetCallableStatement(oConnection,
				strSqlText);
	}

	/**
	 * Executes the nonquery statement(the query in string)
	 * 
	 * @param strSqlText
	 *            : The query in String object
	 * @return the number of affected rows
	 */
	public int ExecuteUpdate(Connection oConnection, String strSqlText) {
		// Runs with auto-commit off, so the explicit commit in the overload ends the transaction.
		return ExecuteUpdate(oConnection, strSqlText, false);
	}

	/**
	 * Sets auto-commit to bIsAutoCommit, runs the update, commits, then turns auto-commit back on.
	 * Any failure is logged, rolled back with auto-commit turned back on, and 0 is returned, so 0
	 * does not tell "no rows" apart from an error.
	 */
	public int ExecuteUpdate(Connection oConnection, String strSqlText,
			boolean bIsAutoCommit) {

		// initialization areas and variables
		int iRowsEffected = 0;
		Statement command = null;

		try {

			oConnection.setAutoCommit(bIsAutoCommit);

			// Generating the Command Object
			command = new EsslStatementBuilder().GetStatement(oConnection);

			// Executing the Command(Query) and getting the number of
			// Effect Rows
			iRowsEffected = command.executeUpdate(strSqlText);// QUERY EXECUTION

			oConnection.commit();
			oConnection.setAutoCommit(true);

		} catch (Exception oException) {
			// Exception Handling
			EsslLogger.WriteLog("Essl.DbAccess>>EsslDbHelper>>ExecuteNonQuery>>"
					+ strSqlText + ">>>" + oException.toString());
			RollBack(oConnection, strSqlText);

		} finally {

			if (command != null) {
				try {
					command.close();// close the command object
				} catch (SQLException oException) {
					EsslLogger
							.WriteLog("Essl.DbAccess>>EsslDbHelper>>ExecuteNonQuery>>"
									+ strSqlText + ">>>" + oException.toString());
				}
			}
		}

		return iRowsEffected; // RETURN THE NUMBER OF AFFECTED ROWS.

	}

	public int ExecutePreparedUpdate(Connection oConnection, String strSqlText) {
		return ExecutePreparedUpdate(oConnection, strSqlText, null, null, false);
	}

	public int ExecutePreparedUpdate(Connection oConnection,
			String strSqlText, EsslDbParameter oParam) {
		return ExecutePreparedUpdate(oConnection, strSqlText, oParam, null,
				false);
	}

	/**
	 * Same flow as ExecuteUpdate but with bound parameters, a failure rolled back the same way. The
	 * statement is always closed before returning.
	 */
	public int ExecutePreparedUpdate(Connection oConnection,
			String strSqlText, EsslDbParameter oParam,
			EsslDbParameterCollection oCollection, boolean bIsAutoCommit) {

		// initialization areas and variables
		int iRowsEffected = 0;
		PreparedStatement oPreparedStatement = null;

		try {

			oConnection.setAutoCommit(bIsAutoCommit);

			// Generating the Command Object
			oPreparedStatement = new EsslStatementBuilder()
					.GetPreparedStatement(oConnection, strSqlText);

			// if provided, assign parameters
			if (oParam != null) {
				oPreparedStatement.clearParameters();
				SetPreparedParam(oPreparedStatement, oParam);
			}

			if (oCollection != null) {
				// Clearing here also drops the value bound from oParam, so when both are given
				// only the collection's bindings remain.
				oPreparedStatement.clearParameters();
				// Each parameter is bound at its own GetParamIndex, so list order does not decide
				// its position. For a repeated index, the later entry's value is the one kept.
				for (int nIndex = 0; nIndex < oCollection.GetParameters()
						.size(); nIndex += 1) {
					SetPreparedParam(oPreparedStatement, oCollection
							.GetParameters().get(nIndex));
				}
			}

			// Executing the Command(Query) and getting the number of
			// Effect Rows
			iRowsEffected = oPreparedStatement.executeUpdate();// QUERY
																// EXECUTION

			oConnection.commit();
			oConnection.setAutoCommit(true);

		} catch (Exception oException) {
			// Exception Handling
			EsslLogger
					.WriteLog("Essl.DbAccess>>EsslDbHelper>>ExecutePreparedUpdate>>"
							+ strSqlText + ">>>" + oException.getMessage());
			RollBack(oConnection, strSqlText);

		} finally {

			if (oPreparedStatement != null) {
				try {
					oPreparedStatement.close();// close the command object
				} catch (SQLException oException) {
					EsslLogger
							.WriteLog("Essl.DbAccess>>EsslDbHelper>>ExecutePreparedUpdate>>"
									+ strSqlText
									+ ">>>"
									+ oException.toString());
				}
			}
		}

		return iRowsEffected; // RETURN THE NUMBER OF AFFECTED ROWS.

	}

	/**
	 * Undoes a failed update's open transaction and gives the connection back its auto-commit.
	 */
	private void RollBack(Connection oConnection, String strSqlText) {

		try {
			if (!oConnection.getAutoCommit()) {
				oConnection.rollback();
				oConnection.setAutoCommit(true);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.DbAccess>>EsslDbHelper>>RollBack>>"
					+ strSqlText + ">>>" + oException.toString());
		}
	}

	/**
	 * Leaves the transaction and statement closing to the caller. Errors propagate as
	 * SQLException.
	 */
	public int ExecutePreparedUpdate(PreparedStatement oPreparedStatement,
			EsslDbParameterCollection oCollection) throws SQLException {

		// initialization areas and variables
		int iRowsEffected = 0;

		// if provided, assign parameters
		if (oCollection != null) {
			oPreparedStatement.clearParameters();
			for (int nIndex = 0; nIndex < oCollection.GetParameters().size(); nIndex += 1) {
				SetPreparedParam(oPreparedStatement, oCollection
						.GetParameters().get(nIndex));
			}
		}

		// Executing the Command(Query) and getting the number of
		// Effect Rows
		iRowsEffected = oPreparedStatement.executeUpdate();// QUERY EXECUTION

		return iRowsEffected; // RETURN THE NUMBER OF AFFECTED ROWS.

	}

	/**
	 * Despite the name, this runs executeQuery. The caller closes the returned ResultSet and the
	 * statement.
	 */
	public ResultSet ExecutePreparedUpdateWithResultSet(
			PreparedStatement oPreparedStatement,
			EsslDbParameterCollection oCollection) throws SQLException {

		// if provided, assign parameters
		if (oCollection != null) {
			oPreparedStatement.clearParameters();
			for (int nIndex = 0; nIndex < oCollection.GetParameters().size(); nIndex += 1) {
				SetPreparedParam(oPreparedStatement, oCollection
						.GetParameters().get(nIndex));
			}
		}

		return oPreparedStatement.executeQuery();

	}

	/**
	 * Returns one update count per command, in the order the caller added them with addBatch.
	 */
	public int[] ExecutePreparedBatchUpdate(
			PreparedStatement oPreparedStatement) throws SQLException {

		// initialization areas and variables

		return oPreparedStatement.executeBatch(); // RETURN THE NUMBER OF AFFECTED ROWS PER COMMAND.

	}

	/**
	 * The caller owns and closes both the ResultSet and the Statement.
	 */
	public ResultSet ExecuteQuery(Statement oStatement, String strSqlText)
			throws SQLException {

		return oStatement.executeQuery(strSqlText);

	}

	/**
	 * The value must be the Java type cast in its case, or a ClassCastException is thrown. The
	 * primitive setters (setInt, setLong, setShort, setByte, setFloat, setDouble, setBoolean)
	 * throw NullPointerException on a null value, so use Types.NULL instead.
	 */
	public void SetPreparedParam(PreparedStatement oStatement,
			EsslDbParameter oIdsDbParameter) throws SQLException {

		switch (oIdsDbParameter.GetDbType()) {
		case Types.LONGNVARCHAR: {
			oStatement.setNString(oIdsDbParameter.GetParamIndex(),
					(String) oIdsDbParameter.GetValue());
			break;
		}

		case Types.NCHAR: {
			oStatement.setNString(oIdsDbParameter.GetParamIndex(),
					(String) oIdsDbParameter.GetValue());
			break;
		}

		case Types.NVARCHAR: {
			oStatement.setNString(oIdsDbParameter.GetParamIndex(),
					(String) oIdsDbParameter.GetValue());
			break;
		}

		case Types.ROWID: {
			oStatement.setRowId(oIdsDbParameter.GetParamIndex(),
					(RowId) oIdsDbParameter.GetValue());
			break;
		}

		// The Integer is narrowed to a byte, keeping only the low 8 bits: 300 is sent as 44.
		case Types.BIT: {
			oStatement.setByte(oIdsDbParameter.GetParamIndex(),
					((Integer) oIdsDbParameter.GetValue()).byteValue());
			break;
		}

		case Types.TINYINT: {
			oStatement.setByte(oIdsDbParameter.GetParamIndex(),
					((Integer) oIdsDbParameter.GetValue()).byteValue());
			break;
		}

		case Types.BIGINT: {
			oStatement.setLong(oIdsDbParameter.GetParamIndex(),
					(Long) oIdsDbParameter.GetValue());
			break;
		}

		case Types.LONGVARBINARY: {
			oStatement.setBytes(oIdsDbParameter.GetParamIndex(),
					(byte[]) oIdsDbParameter.GetValue());
			break;
		}

		case Types.VARBINARY: {
			oStatement.setBytes(oIdsDbParameter.GetParamIndex(),
					(byte[]) oIdsDbParameter.GetValue());
			break;
		}

		case Types.BINARY: {
			oStatement.setBytes(oIdsDbParameter.GetParamIndex(), (byte[])oIdsDbParameter.GetValue());
			break;
		}

		case Types.LONGVARCHAR: {
			oStatement.setString(oIdsDbParameter.GetParamIndex(),
					(String) oIdsDbParameter.GetValue());
			break;
		}

		// This case and DISTINCT ignore the value and bind SQL NULL.
		case Types.NULL: {
			oStatement.setNull(oIdsDbParameter.GetParamIndex(), Types.NULL);
			break;
		}

		case Types.CHAR: {
			oStatement.setString(oIdsDbParameter.GetParamIndex(),
					(String) oIdsDbParameter.GetValue());
			break;
		}

		case Types.NUMERIC: {
			oStatement.setBigDecimal(oIdsDbParameter.GetParamIndex(),
					(BigDecimal) oIdsDbParameter.GetValue());
			break;
		}

		case Types.DECIMAL: {
			oStatement.setBigDecimal(oIdsDbParameter.GetParamIndex(),
					(BigDecimal) oIdsDbParameter.GetValue());
			break;
		}

		case Types.INTEGER: {
			oStatement.setInt(oIdsDbParameter.GetParamIndex(),
					(Integer) oIdsDbParameter.GetValue());
			break;
		}

		// Narrowed to a short: 70000 is sent as 4464.
		case Types.SMALLINT: {
			oStatement.setShort(oIdsDbParameter.GetParamIndex(),
					((Integer) oIdsDbParameter.GetValue()).shortValue());
			break;
		}

		case Types.FLOAT: {
			oStatement.setFloat(oIdsDbParameter.GetParamIndex(),
					(Float) oIdsDbParameter.GetValue());
			break;
		}

		case Types.REAL: {
			oStatement.setFloat(oIdsDbParameter.GetParamIndex(),
					(Float) oIdsDbParameter.GetValue());
			break;
		}

		case Types.DOUBLE: {
			oStatement.setDouble(oIdsDbParameter.GetParamIndex(),
					(Double) oIdsDbParameter.GetValue());
			break;
		}

		case Types.VARCHAR: {
			oStatement.setString(oIdsDbParameter.GetParamIndex(),
					(String) oIdsDbParameter.GetValue());
			break;
		}

		case Types.BOOLEAN: {
			oStatement.setBoolean(oIdsDbParameter.GetParamIndex(),
					(Boolean) oIdsDbParameter.GetValue());
			break;
		}

		case Types.DATALINK: {
			oStatement.setObject(oIdsDbParameter.GetParamIndex(),
					oIdsDbParameter.GetValue());
			break;
		}

		case Types.DATE: {
			oStatement.setDate(oIdsDbParameter.GetParamIndex(),
					(Date) oIdsDbParameter.GetValue());
			break;
		}

		case Types.TIME: {
			oStatement.setTime(oIdsDbParameter.GetParamIndex(),
					(Time) oIdsDbParameter.GetValue());
			break;
		}

		case Types.TIMESTAMP: {
			oStatement.setTimestamp(oIdsDbParameter.GetParamIndex(),
					(Timestamp) oIdsDbParameter.GetValue());
			break;
		}

		case Types.JAVA_OBJECT: {
			oStatement.setObject(oIdsDbParameter.GetParamIndex(),
					oIdsDbParameter.GetValue());
			break;
		}

		case Types.DISTINCT: {
			oStatement.setNull(oIdsDbParameter.GetParamIndex(), Types.DISTINCT);
			break;
		}

		case Types.STRUCT: {
			oStatement.setObject(oIdsDbParameter.GetParamIndex(),
					oIdsDbParameter.GetValue());
			break;
		}

		case Types.ARRAY: {
			oStatement.setArray(oIdsDbParameter.GetParamIndex(), (Array) oIdsDbParameter.GetValue());
			break;
		}

		case Types.BLOB: {
			oStatement.setBlob(oIdsDbParameter.GetParamIndex(), (Blob)oIdsDbParameter.GetValue());
			break;
		}

		case Types.CLOB: {
			oStatement.setClob(oIdsDbParameter.GetParamIndex(), (Clob)oIdsDbParameter.GetValue());
			break;
		}

		case Types.REF: {
			oStatement.setRef(oIdsDbParameter.GetParamIndex(),
					(Ref) oIdsDbParameter.GetValue());
			break;
		}

		case Types.SQLXML: {
			oStatement.setSQLXML(oIdsDbParameter.GetParamIndex(), (SQLXML)oIdsDbParameter.GetValue());
			break;
		}

		case Types.NCLOB: {
			oStatement.setNClob(oIdsDbParameter.GetParamIndex(), (NClob)oIdsDbParameter.GetValue());
			break;
		}

		// Unlisted types bind nothing, leaving that placeholder unset.
		default:
			break;
		}

	}

	/**
	 * SetDBConnection or the one-argument constructor must run first. The caller closes the
	 * connection to return it to the pool.
	 */
	public Connection GetSQLConnection() throws SQLException {

		return GetDBConnection().GetConnectionFromPool();

	}

}
