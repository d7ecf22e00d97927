/*
 * Builds a new EsslDbParameter and copies the index, value, direction and DB type of the given
 * parameter into it.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

class EsslDbParamBuilder extends EsslObject {

	protected EsslDbParameter GetParameter(EsslDbParameter parameter) {
		EsslDbParameter dbParam = GetParameter();
		dbParam.SetParamIndex(parameter.GetParamIndex());
		dbParam.SetValue(parameter.GetValue());
		dbParam.SetParamDirection(parameter.GetParamDirection());
		dbParam.SetDbType(parameter.GetDbType());
		return dbParam;
	}

	private EsslDbParameter GetParameter() {
		return new EsslDbParameter();
	}

}
