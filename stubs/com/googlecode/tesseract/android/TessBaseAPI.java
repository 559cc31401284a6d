// Stand-in for tess-two's TessBaseAPI, whose native code runs only on Android: the same calls,
// handed on to tess4j on the machine's libtesseract.
package com.googlecode.tesseract.android;

import net.sourceforge.tess4j.Tesseract;

import java.io.File;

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
            return tesseract.doOCR(image);
        } catch (Exception e) {
            return "";
        }
    }

    public void end() {
    }
}
