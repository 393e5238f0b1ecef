/*
 * Writes an HTML string to a temporary file with Html2Pdf.strToHtmlFile, converts the returned
 * path to a PDF with htmlToPdf, and reads the PDF back with the external pdftotext command, which
 * must be installed for the test to run.
 */
package ixrano.platform6.eformclient.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class Html2PdfTest {

    @Test
    public void anHtmlStringBecomesAPdfThatReadsBack() throws Exception {
        File dir = Files.createTempDirectory("html2pdf").toFile();
        String html = Html2Pdf.strToHtmlFile("<html><body><h1>Equipment report 2026</h1></body></html>",
                new File(dir, "report.html").getPath());
        File pdf = new File(dir, "report.pdf");
        Html2Pdf.htmlToPdf(html, pdf.getPath());

        Process reader = new ProcessBuilder("pdftotext", pdf.getPath(), "-").start();
        String text = new String(org.apache.commons.io.IOUtils.toByteArray(reader.getInputStream()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Equipment report 2026"));
    }
}
