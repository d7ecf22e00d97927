/*
 * Holds tabular data as a list of rows, each a one-element list whose element is a single string
 * of column values joined by DATA_SEPERATOR. SetResultSet builds that form from a JDBC result set,
 * SetDataList wraps strings already packed, and the row, column and array accessors split the
 * string again on each call. Subclasses supply XmlString to render rows.
 */
package beltaBex;

import beltaBex.Utilities.ByteUtility;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public abstract class EsslDataStructure extends EsslObject
{
	EsslDataList m_arrData = new EsslDataList<>(1);	
	public abstract Object XmlString(List<Object> oRowList);
		
	public EsslDataStructure()
	{
	}
	
	public EsslDataStructure(ResultSet oResultSet)
	{
		try {
			// A SQLException is rethrown unchecked as IllegalStateException, so the constructor
			// needs no throws clause.
			SetResultSet(oResultSet);
		} catch (SQLException oSQLException) {
			throw new IllegalStateException(oSQLException);
		}		
	}
	
	public EsslDataStructure(List<Object> oRowList)
	{								
		SetDataList(oRowList, EsslLanguageInfo.DB_LANGUAGEID_ENGLISH);
	}
	
	public EsslDataStructure(List<Object> oRowList, int nLanguageId)
	{				
		SetDataList(oRowList, nLanguageId);
	}	
	
	/**
	 * Wraps each incoming element, unchanged, as the single entry of its own row; a null list
	 * keeps the current data, while an empty one leaves no rows.
	 */
	public void SetDataList(List<Object> oRowList, int nLanguageId)
	{		
		if (oRowList != null)
		{
			m_arrData = new EsslDataList(oRowList.size());
			
			if (oRowList.size() > 0)
			{								
				for (int nIndex = 0; nIndex < oRowList.size(); nIndex++)
				{					
					List<Object> oList = new ArrayList<Object>();
					oList.add(oRowList.get(nIndex));
					m_arrData.add(oList);										
				}
			}
		}
	}	
	
	public void SetResultSet(ResultSet oResultSet) throws SQLException
	{		
		// A null result set gives a count of zero and so an empty row list.
		m_arrData = new EsslDataList(GetResultSetRowCount(oResultSet));
		
		if (oResultSet != null)
		{			
			ResultSetMetaData oResultSetMetaData = oResultSet.getMetaData();
			int nColumnCount = oResultSetMetaData.getColumnCount();
			
			int nDataType;
												
			while (oResultSet.next())
			{							
				// Each value, with SQL NULL read as empty, gets DATA_SEPERATOR after it, the last
				// one included, e.g. columns 5 and admin become "5##IDS##admin##IDS##".
				StringBuilder oDataBuilder = new StringBuilder();				
				for (int nColumnIndex = 1; nColumnIndex <= nColumnCount; nColumnIndex++)
				{
					nDataType = oResultSetMetaData.getColumnType(nColumnIndex);
					String strValue = "";
					
					switch(nDataType)
					{
						case Types.ARRAY:
						case Types.LONGVARBINARY:
						case Types.VARBINARY:
						case Types.BINARY:
							// Binary and array columns are read as bytes and turned into text by
							// ByteUtility.byteArrayToString; a SQL NULL becomes an empty array
							// first.
							byte[] arrByte = oResultSet.getBytes(nColumnIndex);
							if (oResultSet.wasNull())
							{								
								arrByte  = new byte[0];								
							}
							
							if ((nColumnCount - 1) < nColumnCount)
							{								
								oDataBuilder.append(GetXmlFormatString(ByteUtility.byteArrayToString(arrByte)) + EsslConstants.DATA_SEPERATOR);
							}
							else
							{
								oDataBuilder.append(GetXmlFormatString(ByteUtility.byteArrayToString(arrByte)));
							}
							break;
						case Types.TIME:
						case Types.TIMESTAMP:
						case Types.DATE:
							EsslDataFormat.DetectAndFixNonGregorianCalendar();
							String strDateTime = oResultSet.getString(nColumnIndex);
							if (oResultSet.wasNull())
							{								
								strDateTime = "";
							}
							
							if ((nColumnCount - 1) < nColumnCount)
							{								
								oDataBuilder.append(GetXmlFormatString(strDateTime) + EsslConstants.DATA_SEPERATOR);
							}
							else
							{
								oDataBuilder.append(GetXmlFormatString(strDateTime));
							}
							break;
						default:	
							
							strValue = oResultSet.getString(nColumnIndex);
							if (oResultSet.wasNull())
							{								
								strValue = "";
							}
											
							if ((nColumnCount - 1) < nColumnCount)
							{								
								oDataBuilder.append(GetXmlFormatString(strValue) + EsslConstants.DATA_SEPERATOR);
							}
							else
							{
								oDataBuilder.append(GetXmlFormatString(strValue));
							}
							
							break;						
					}							
				}														
				
				List<Object> oRowList = new ArrayList<Object>();				
				oRowList.add(oDataBuilder.toString());
				
				m_arrData.add(oRowList);							
			}		
		}							
	}
	
	private int GetResultSetRowCount(ResultSet oResultSet) throws SQLException
	{
		int size = 0;
		if (oResultSet != null)
		{
			// Needs a scrollable result set, since a forward-only one makes last() throw;
			// beforeFirst() puts the cursor back so the read loop starts at the first row.
			oResultSet.last();
			size = oResultSet.getRow();
			oResultSet.beforeFirst();			
		}		
				
		return size;
	}	
	
	protected String GetXmlFormatString(String oColumnInfo)
	{
		// Escapes only the ampersand, e.g. "A&B" becomes "A&amp;B"; other XML-special characters
		// pass through unchanged.
		return oColumnInfo.replaceAll("&", "&amp;");
	}
	
	/**
	 * Replaces an existing row; an index at or past the end is ignored rather than appended.
	 */
	public void SetRow(int nRowIndex, List<Object> oRow)
	{
		if (GetDataList() != null)
		{
			if (GetDataList().size() > nRowIndex)
			{
				GetDataList().set(nRowIndex, oRow);
			}
		}
	}
	
	public List<Object> GetRow(int nRowIndex)
	{		
		List<Object> oRow = null;
		if (GetDataList() != null)
		{
			if (GetDataList().size() > nRowIndex)
			{
				// Returns the stored row list itself, so changes made through it alter this
				// structure; past the end the result is null.
				oRow = (List<Object>)GetDataList().get(nRowIndex);
			}
		}
		return oRow;
	}
	
	public List<Object> GetRows()	
	{
		// A new outer list, but holding the same row lists as the structure.
		List<Object> oList = new ArrayList();
		
		if (GetDataList() != null)
		{
			if (GetDataList().size() > 0)
			{
				for (int nIndex =0; nIndex < GetDataList().size(); nIndex++)
				{
					oList.add(GetDataList().get(nIndex));
				}
			}
		}
		
		return oList;
	}
	
	public Object[][] GetDataArray()
	{
		int nRowCount = GetRowCount();
		int nColumnCount = GetColumnCount();
		
		Object[][] arrList = null;
		
		// Returns null when there are no rows, since both counts are then -1.
		if (nRowCount > 0 && nColumnCount > 0)
		{
			arrList = new Object[nRowCount][nColumnCount];			
		
			for (int nRowIndex = 0; nRowIndex < nRowCount; nRowIndex++)
			{
				List<Object> oRow = GetRow(nRowIndex);							
				// The -1 limit keeps trailing empty fields, e.g. "5##IDS##admin##IDS##" splits to
				// 5, admin and an empty string, of which only the first nColumnCount are copied;
				// every row needs at least as many fields as the first.
				Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR, -1);
				
				for (int nColumnIndex=0; nColumnIndex < nColumnCount; nColumnIndex++)
				{
					arrList[nRowIndex][nColumnIndex] = arrColumns[nColumnIndex];
				}			
			}
		}
		
		return arrList;
	}
	
	public int GetRowCount()
	{
		// An empty or missing list yields -1, not 0, so callers must test for it or use HasRows.
		int nCount = -1;
		if (GetDataList() != null)
		{
			if (GetDataList().size() > 0)
			{
				nCount = GetDataList().size();
			}
		}
		return nCount;
	}
	
	public int GetColumnCount()
	{
		int nCount = -1;
		if (GetDataList() != null)
		{
			if (GetDataList().size() > 0)
			{		
				List<Object> oRow = GetRow(0);
				// Plain split drops trailing empty strings, so the trailing separator adds no
				// column: "5##IDS##admin##IDS##" counts 2.
				Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR);
				nCount = arrColumns.length;								
			}
		}
		
		return nCount;
	}
	
	public boolean HasRows()
	{
		if (GetDataList() != null)
		{
			return (GetDataList().size() > 0);
		}
		
		return false;
	}
	
	public Object GetColumn(List<Object> oRow, int nColumnIndex)
	{
		Object oValue = null;
		if (oRow != null)
		{
			if (oRow.size() > 0)
			{
				Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR);
				
				// A missing index returns null; as split drops trailing empty fields, an empty
				// last column also reads as null.
				if (arrColumns.length > 0)
				{
					if (arrColumns.length > nColumnIndex)
					{
						oValue = arrColumns[nColumnIndex];						
					}
				}
			}
		}
		
		return oValue;
	}
	
	/**
	 * Same lookup as GetColumn, callable without an instance.
	 */
	public static Object GetColumnForRow(List<Object> oRow, int nColumnIndex)
	{
		Object oValue = null;
		if (oRow != null)
		{
			if (oRow.size() > 0)
			{
				Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR);
				
				if (arrColumns.length > 0)
				{
					if (arrColumns.length > nColumnIndex)
					{
						oValue = arrColumns[nColumnIndex];						
					}
				}
			}
		}
		
		return oValue;
	}
	
	public static Object[] GetColumnByArray(String oColumnData, String oSeperator)
	{
		Object[] arrColumns = null;
		if (oColumnData != null && !oColumnData.trim().equals(""))
		{
			// The separator is used as a regular expression; null or blank input returns null
			// rather than an empty array.
			arrColumns = oColumnData.split(oSeperator);						
		}
		
		return arrColumns;
	}
	
	public static String GetColumnByString(Object[] arrSubData, String oSeperator)
	{
		String oColumnData = "";
		if (arrSubData != null)
		{
			if (arrSubData.length > 0)			
			{
				for (int nIndex=0; nIndex < arrSubData.length; nIndex++)
				{					
					// Every element is followed by the separator, e.g. a and b with "," give
					// "a,b,"; GetColumnByArray splits that back to a and b, since the trailing
					// empty field is dropped.
					oColumnData = oColumnData + arrSubData[nIndex].toString() + oSeperator;
				}
			}
		}
					
		return oColumnData;
	}
	
	protected EsslDataList GetDataList()
	{
		return m_arrData;
	}
	
	@SuppressWarnings("hiding")
	public class EsslDataList<Object> extends ArrayList<Object> {
		public EsslDataList(int nSize)
		{
			super(nSize);
		}
	}
			
	@Override
	public void finalize() throws Throwable {
		try
		{																					
			m_arrData = null;					
												
		}
		catch(Throwable t)
		{
			throw t;
		}
		finally
		{
			super.finalize(); 
		}
	}	
}
