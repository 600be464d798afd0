// Stand-in for the PDFView library (com.joanzapata.pdfview.listener): lets the app draw over the shown page.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
