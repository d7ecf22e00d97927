/*
 * Static helpers over java.io.File for checking, creating, deleting and moving paths, plus helpers
 * that read a stream's remaining content as bytes or decoded text. MoveFile uses Exists and
 * DeleteFile to clear the target before renaming. CreateFile and DirectoryExists build on Exists,
 * and the two-argument overloads supply UTF-8 when no encoding is given.
 */
package beltaBex.Utilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class FileUtility
{
    public static boolean Exists(String strFilename, boolean bIsCaseSensitive)
    {
        boolean bValid = true;

        File oFile = new File(strFilename);

        // The result is true whenever the path exists, whether it is a file or a directory.
        if(oFile != null && !oFile.exists())
            bValid = false;

        return bValid;
    }

    public static boolean DeleteDirectory(File oFile)
    {
        // File.delete removes a directory only when it is empty; otherwise it returns false.
        return DeleteFile(oFile);
    }

    public static boolean DeleteFile(File oFile) 
    {
        return oFile.delete();
    }

    public static boolean MoveFile(String strFolderName, File oFile)
    {
        String strFileName = strFolderName + File.separator + oFile.getName();
        // The target is deleted first so the rename can take its place; if the rename then fails,
        // the old target is already gone.
        if(Exists(strFileName, false))
        {
            DeleteFile(new File(strFileName));
        }
        return oFile.renameTo(new File(strFileName));
    }

    public static String CopyFromInputStream(InputStream oStream) throws Exception
    {
        return CopyFromInputStream(oStream,"UTF-8");
    }

    public static String CopyFromInputStream(InputStream oStream, String strEncoding) throws Exception
    {
        // IOUtils reads to the end of the stream but leaves it open for the caller to close.
        return IOUtils.toString(oStream, strEncoding);
    }

    public static boolean DirectoryExists(String strDirectoryName, boolean bIsCaseSensitive)
    {
        return Exists(strDirectoryName, bIsCaseSensitive);
    }

    public static void CreateDirectory(String strDirectoryName, boolean bIsCaseSensitive)
    {
        File oFile = new File(strDirectoryName);

        if(!oFile.exists())
            oFile.mkdir();
    }

    public static File CreateFile(String strFilename, boolean bIsCaseSensitive)
    {
        boolean bValid = true;
        File oFile = null;

        if(!Exists(strFilename, bIsCaseSensitive)) 
        {
            FileOutputStream outputFile = null;
            try
            {
                oFile = new File(strFilename);
                // An IOException is only printed, and a File object is still returned; an existing
                // path is returned without touching its content.
                oFile.createNewFile();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            oFile = new File(strFilename);
        }

        return oFile;
    }

    public static byte[] GetBytes(InputStream oInputStream) throws IOException
    {
        byte[] buf;
        int size = 1024;
        if (oInputStream instanceof ByteArrayInputStream)
        {
            // For a ByteArrayInputStream, available() is the exact remaining count, so one read
            // fills the buffer. Other streams are copied in 1024-byte chunks until read returns
            // -1. An empty stream gives a zero-length array.
            size = oInputStream.available();
            buf = new byte[size];
            oInputStream.read(buf, 0, size);
        }
        else
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            int len = 0;
            while ((len = oInputStream.read(buf, 0, size)) != -1)
            {
                bos.write(buf, 0, len);
            }
            buf = bos.toByteArray();
        }
        return buf;
    }

    public static String GetStringFromInputStream(InputStream oInputStream) throws Exception
    {
        return GetStringFromInputStream(oInputStream, "UTF-8");
    }

    public static String GetStringFromInputStream(InputStream oInputStream, String strCharsetName) throws Exception
    {
        int c;
        InputStreamReader reader = null;
        BufferedReader in = null;
        StringBuilder oBuffer = new StringBuilder();

        try
        {
            reader = new InputStreamReader(oInputStream, strCharsetName);
            in = new BufferedReader(reader);

            // Characters are taken one at a time until read returns -1 at the end of the stream.
            while ((c = reader.read()) >= 0)
                oBuffer.append((char)c);
        }
        finally
        {
            // Closing the BufferedReader also closes the reader and the caller's stream; if the
            // charset name is rejected, in stays null and the stream is left open.
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(Exception ex)
                {
                    throw ex;
                }
            }
        }
        return oBuffer.toString();
    }
}
