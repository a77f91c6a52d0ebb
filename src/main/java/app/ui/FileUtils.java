/*
 * Returns the text after the last dot of a file name, or "" when there is no dot or the dot is the
 * first or last character.
 */
package app.ui;

import java.io.File;

public abstract class FileUtils extends UtilsBase{

    public static String getFileExtension(File file) {
        String ext = "";
        String fileName = file.getName();
        int i = fileName.lastIndexOf(".");

        if (i != 0 && i != -1 && i != fileName.length() - 1) {
            ext = fileName.substring(i + 1);

        }
        return ext;
    }
}
