/*
 * Converts HTML to PDF by running an external command, and writes HTML strings to files that can
 * be handed to that command. The command prefix comes from the platform property
 * "eform.html2pdf.path", and both static fields are resolved once when the class loads. The static
 * block then creates a scratch directory under the classpath root. strToHtmlFile returns the path
 * it wrote, so its result fits directly as the first argument of htmlToPdf.
 */
package ixrano.platform6.eformclient.utils;

import ixrano.platform6.core.properties.PlatformProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Html2Pdf {

    /**
     * Scratch directory placed beside the classpath root; the trailing "/" lets callers append a
     * bare file name.
     */
    public static final String TEMP_DIR_PATH = new File(Html2Pdf.class.getResource("/").getPath(), "html2pdftemp").getPath() + "/";

    /**
     * Executable (and any fixed options) that getCommand puts in front of the two file paths.
     */
    public static final String TRANS_PATH = PlatformProperties.getProperty("eform.html2pdf.path");

    static {
        new File(TEMP_DIR_PATH).mkdirs();
    }

    /**
     * html转pdf
     *
     * @param htmlFilePath
     * @param pdfFilePath
     */
    public static void htmlToPdf(String htmlFilePath, String pdfFilePath) {
        try {
            // The command is one string, and Runtime.exec(String) splits it on whitespace into
            // arguments.
            Process process = Runtime.getRuntime().exec(getCommand(htmlFilePath, pdfFilePath));
            //单独线程读取输出流和错误流，避免缓冲区写满导致进程阻塞
            new Thread(new ClearBufferThread(process.getInputStream())).start();
            // Both streams are drained on their own threads, or the converter could block on a
            // full pipe and waitFor would never return.
            new Thread(new ClearBufferThread(process.getErrorStream())).start();
            // Blocks until the converter exits; the exit value is not examined, so only launch or
            // interruption failures reach the caller, wrapped in RuntimeException.
            process.waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 字符串转文件
     *
     * @param htmlStr 内容
     * @param path 最终文件路径
     */
    public static String strToHtmlFile(String htmlStr, String path) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            // Always encodes as UTF-8, whatever the platform default is; an existing file at the
            // path is overwritten.
            outputStream.write(htmlStr.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed even when the write fails, and a failure while closing is also
            // rethrown unchecked.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return path;
    }

    private static String getCommand(String htmlFilePath, String pdfFilePath) {
        // For example, a TRANS_PATH of "conv" with "a.html" and "b.pdf" gives "conv a.html b.pdf".
        return String.format(TRANS_PATH + " %s %s", htmlFilePath, pdfFilePath);
    }
}
