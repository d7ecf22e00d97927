/*
 * Appends timestamped lines to the error log file named by the application configuration, opening
 * and closing the file on every call. Of the two WriteLog overloads, only the one taking an
 * exception checks the file size first and starts a fresh file past 10 MB. It also appends the
 * trace text built by GetStackTrace. Write failures are printed to standard output and are not
 * passed back to the caller.
 */
package beltaBex;

import Essl.EsslApplicationConfiguration;

import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EsslLogger extends EsslObject
{
    public static void WriteLog(String strLogMessage)
    {
        BufferedWriter oBufferedWriter = null;
        try
        {
            // The file name is read on every call, so a changed configuration takes effect on the
            // next log line.
            String strFileName = EsslApplicationConfiguration.GetErrorLogFile();
            File oFile = FileUtility.CreateFile(strFileName, false);
            // create buffered writer object
            FileWriter oFileWriter = new FileWriter(oFile, true);
            oBufferedWriter = new BufferedWriter(oFileWriter);

            // Each S is a millisecond digit, so 45 ms renders as 0000045, padded to seven places.
            DateFormat oDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL + "_SSSSSSS");
            oBufferedWriter.write(("" + oDateFormat.format(new Date().getTime()) + "  --> " + strLogMessage));  // Write A Line
            oBufferedWriter.newLine();  // New Line
            oBufferedWriter.flush();
            // Closing a second time in the finally block does nothing on an already closed writer,
            // so the double close is harmless.
            oBufferedWriter.close();

        }
        catch (IOException e)
        {
            // Only the message is printed; the caller carries on as if the line were written.
            System.out.println(e.getMessage());
        }
        finally
        {
            if (oBufferedWriter != null)
            {
                try
                {
                    oBufferedWriter.close();
                }
                catch (IOException e)
                {
                     e.printStackTrace();
                }
            }
        }
    }
    
    public static void WriteLog(String strLogMessage, Exception oException)
    {
        BufferedWriter oBufferedWriter = null;
        try
        {
            String strFileName = EsslApplicationConfiguration.GetErrorLogFile();
            File oFile = FileUtility.CreateFile(strFileName, false);
            
            // Start a new log file once it grows beyond 10MB
            if(oFile.exists())
            {
                double bytes = oFile.length();
                // The limit is 1024 * 1024 * 10 = 10485760 bytes; a file of exactly that size is
                // kept.
                if((bytes) > (1024*1024*10))
                {
                    // All earlier entries are lost; no copy of the old file is made.
                    FileUtility.DeleteFile(oFile);
                    
                     oFile = FileUtility.CreateFile(strFileName, false);
                }
            }
            
            // create buffered writer object
            FileWriter oFileWriter = new FileWriter(oFile, true);
            oBufferedWriter = new BufferedWriter(oFileWriter);

            DateFormat oDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL + "_SSSSSSS");
            // The trace text holds line breaks, so one entry may span many lines, starting after
            // "-->".
            oBufferedWriter.write(("" + oDateFormat.format(new Date().getTime()) + "  --> " + strLogMessage + "-->" + GetStackTrace(oException)));  // Write A Line
            oBufferedWriter.newLine();  // New Line
            oBufferedWriter.flush();
            oBufferedWriter.close();
            oFileWriter = null;
            oFile = null;

        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        finally
        {
            if (oBufferedWriter != null)
            {
                try
                {
                    oBufferedWriter.close();  
                    oBufferedWriter = null;
                }
                catch (IOException e)
                {
                     e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Renders the exception's printed stack trace into a string; a null exception throws
     * NullPointerException at printStackTrace.
     */
    public static String GetStackTrace(Exception oException)
    {
        String strStackTrace = "";
        final ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
        final PrintStream oPrintStream = new PrintStream(oByteArrayOutputStream);
        oException.printStackTrace(oPrintStream);
        try
        {
            // If the charset were refused, the empty string would be returned.
            strStackTrace = oByteArrayOutputStream.toString("UTF8");
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        oPrintStream.close();
        try
        {
            oByteArrayOutputStream.close();
        }
        catch (IOException ex)
        {
        }
        
        // Trimming drops the trailing line break that printStackTrace leaves.
        return strStackTrace.trim();
    }
}
