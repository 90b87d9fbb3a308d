/*
 * Provides private static helpers that read a text file and append or overwrite bytes in a file
 * under a directory, creating the directory when it is missing. Each one catches every exception
 * and reports failure through its return value instead of throwing.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public final class FileUtils {
    private static String readFile(String fileName) {
        StringBuffer str = new StringBuffer();
        String result = null;
        try {
            // Lines are joined without their terminators, so a file holding "a", newline, "b"
            // comes back as "ab"; any exception, such as a missing file, yields null.
            BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    str.append(line);
                }
            } finally {
                reader.close();
            }
            result = str.toString();
        } catch (Exception e) {
        }
        return result;
    }

    private static boolean appendFile(String path, String fileName, byte[] buf) {
        boolean result = false;
        try {
            File myPath = new File(path);
            // The directory must already exist or be created here; otherwise nothing is written
            // and false is returned.
            if ((myPath.exists() || myPath.mkdirs())) {
                File myFile = new File(path + "/" + fileName);
                if (myFile.exists() || myFile.createNewFile()) {
                    // Opened in append mode, so existing content is kept and buf is added at the
                    // end.
                    FileOutputStream fOut = new FileOutputStream(myFile, true);
                    try {
                        fOut.write(buf);
                    } finally {
                        fOut.close();
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Writes a file with the specified folder and filename.
     */
    private static boolean writeFile(String path, String fileName, byte[] buf) {
        boolean result = false;
        try {
            File myPath = new File(path);
            if (!(myPath.exists() || myPath.mkdirs())) {
                return false;
            }
            File myFile = new File(path + "/" + fileName);
            // The existing file is removed so the new content starts from an empty file.
            if (myFile.exists()) {
                myFile.delete();
            }
            FileOutputStream fOut = new FileOutputStream(myFile);
            try {
                fOut.write(buf);
            } finally {
                fOut.close();
            }
            result = true;
        } catch (Exception e) {
            // The error message is printed and the method falls through to return false.
            System.out.println(e.getMessage());
        }

        return result;
    }
}
