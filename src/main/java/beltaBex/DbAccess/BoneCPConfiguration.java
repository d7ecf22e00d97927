/*
 * Holds three BoneCP pool sizing settings in static fields shared across the whole process, so a
 * setter call from any caller changes what every later getter returns. Values stay raw strings,
 * trimmed on read and never parsed here.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

public class BoneCPConfiguration extends EsslObject {

	public static final String BONECP_PARTIONCOUNT = "BONECP_PARTIONCOUNT";
	public static final String BONECP_MINCONNPERPARTIONCOUNT = "BONECP_MINCONNPERPARTIONCOUNT";
	public static final String BONECP_MAXCONNPERPARTIONCOUNT = "BONECP_MAXCONNPERPARTIONCOUNT";

	/**
	 * All three start empty, so a getter called before its setter returns an empty string rather
	 * than null.
	 */
	private static String m_strBoneCP_PartionCount = "";
	private static String m_strBoneCP_MinConnPerPartionCount = "";
	private static String m_strBoneCP_MaxConnPerPartionCount = "";

	public BoneCPConfiguration() {

	}

	/**
	 * Stores the value untrimmed; passing null makes the matching getter throw
	 * NullPointerException at trim.
	 */
	public static void SetBoneCP_PartionCount(String strBoneCP_PartionCount) {
		m_strBoneCP_PartionCount = strBoneCP_PartionCount;
	}

	public static String GetBoneCP_PartionCount() {
		return m_strBoneCP_PartionCount.trim();
	}

	public static void SetBoneCP_MinConnPerPartionCount(
			String strBoneCP_MinConnPerPartionCount) {
		m_strBoneCP_MinConnPerPartionCount = strBoneCP_MinConnPerPartionCount;
	}

	public static String GetBoneCP_MinConnPerPartionCount() {
		return m_strBoneCP_MinConnPerPartionCount.trim();
	}

	public static void SetBoneCP_MaxConnPerPartionCount(
			String strBoneCP_MaxConnPerPartionCount) {
		m_strBoneCP_MaxConnPerPartionCount = strBoneCP_MaxConnPerPartionCount;
	}

	public static String GetBoneCP_MaxConnPerPartionCount() {
		return m_strBoneCP_MaxConnPerPartionCount.trim();
	}

}
