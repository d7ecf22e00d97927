/*
 * A plain holder of one statement parameter; callers build it with the 3-argument constructor and
 * add it to an EsslDbParameterCollection.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

/**
 * One bound value of a prepared statement: its 1-based index, its value and its java.sql.Types code.
 */
public class EsslDbParameter extends EsslObject {

	/**
	 * Input is the only direction this class defines, and it is the default.
	 */
	public static final int PARAM_DIRECTION_INPUT = 1;

	private int m_nParamIndex = 0;
	private Object m_oValue = null;
	/**
	 * 0 equals java.sql.Types.NULL until a type is set.
	 */
	private int m_nDbType = 0;
	private int m_nParamDirection = PARAM_DIRECTION_INPUT;

	/**
	 * This leaves the index at 0, which JDBC does not accept, so setters must fill it.
	 */
	public EsslDbParameter() {

	}

	public EsslDbParameter(int nParamIndex, Object oValue, int nDbType) {

		m_nParamIndex = nParamIndex;
		m_oValue = oValue;
		m_nDbType = nDbType;
	}

	public int GetParamIndex() {
		return m_nParamIndex;
	}

	public void SetParamIndex(int nParamIndex) {
		m_nParamIndex = nParamIndex;
	}

	public Object GetValue() {
		return m_oValue;
	}

	public void SetValue(Object oValue) {
		m_oValue = oValue;
	}

	public int GetDbType() {
		return m_nDbType;
	}

	public void SetDbType(int nDbType) {
		m_nDbType = nDbType;
	}

	public int GetParamDirection() {
		return m_nParamDirection;
	}

	public void SetParamDirection(int nParamDirection) {
		m_nParamDirection = nParamDirection;
	}
}
