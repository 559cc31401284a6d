// Stand-in for tess-two's TessBaseAPI, whose native code runs only on Android: the same calls,
// handed on to tess4j on the machine's libtesseract.
package com.googlecode.tesseract.android;

import net.sourceforge.tess4j.Tesseract;

import java.io.File;

import javax.imageio.ImageIO;

public class TessBaseAPI {
    private final Tesseract tesseract = new Tesseract();
    private File image;

    /** datapath is the folder that holds tessdata/. */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        // Tesseract crashes the JVM on missing language data, so it is checked here.
        if (!new File(tessdata, language + ".traineddata").exists()) {
            return false;
        }
        tesseract.setDatapath(tessdata.getPath());
        tesseract.setLanguage(language);
        return true;
    }

    public void setImage(File file) {
        image = file;
    }

    public String getUTF8Text() {
        try {
            // Read by content, as the camera app's picture may not match the file's name.
            return tesseract.doOCR(ImageIO.read(image));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Does nothing here; tess-two's end() frees the native engine, which cannot be used after it.
     */
    public void end() {
    }
}
