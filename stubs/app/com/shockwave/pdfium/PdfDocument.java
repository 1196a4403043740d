/*
 * Stand-in for pdfium-android 1.9.0's com.shockwave.pdfium.PdfDocument (pdfium's native code
 * cannot load on the JVM). An open document as PdfiumCore gives it: the file it was read from,
 * each page's size in points and the pages opened so far. It has no public members, as
 * CoursePdfPlayerActivity only hands it back to PdfiumCore.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import java.util.HashMap;
import java.util.Map;

public class PdfDocument {
    ParcelFileDescriptor parcelFileDescriptor;
    /** Width and height in points of each page, in page order. */
    float[][] pageSizes;
    final Map<Integer, Long> mNativePagesPtr = new HashMap<>();

    PdfDocument() {
    }
}
