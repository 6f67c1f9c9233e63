package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for Google Play Services Vision's text recognizer (not served by any registry). It hands
 * the frame's bitmap to Tesseract (tess4j, with Debian's libtesseract5 and English data under
 * TESSDATA_PREFIX or /usr/share/tesseract-ocr/5/tessdata); it is operational when that data is
 * there. The text comes back as blocks (parted by blank lines) of lines of words.
 */
public class TextRecognizer {
    private static final String DATA_PATH = System.getenv("TESSDATA_PREFIX") != null
            ? System.getenv("TESSDATA_PREFIX") : "/usr/share/tesseract-ocr/5/tessdata";

    public boolean isOperational() {
        return new File(DATA_PATH, "eng.traineddata").isFile();
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(DATA_PATH);
        tesseract.setLanguage("eng");
        String text;
        try {
            text = tesseract.doOCR(image);
        } catch (Exception | UnsatisfiedLinkError e) {
            return blocks;
        }
        for (String block : text.split("\\n\\s*\\n")) {
            if (!block.trim().isEmpty()) {
                blocks.append(blocks.size(), TextBlock.ofLines(Arrays.asList(block.trim().split("\\n"))));
            }
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
