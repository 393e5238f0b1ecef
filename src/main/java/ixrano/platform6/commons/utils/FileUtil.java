/*
 * Small file helpers that give the platform path separator, read a stream into bytes and check
 * that a path is an existing regular file.
 */
package ixrano.platform6.commons.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * 文件工具
 */
public class FileUtil {

    public static String getSep() {
        return File.separator;
    }

    public static byte[] InputStreamToByte(InputStream in) throws IOException {
        return IOUtils.toByteArray(in);
    }

    /**
     * 文件不存在时抛出IOException
     */
    public static void checkPath(String path) throws IOException {
        // isFile is false for directories too, so a directory path also throws.
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
    }
}
