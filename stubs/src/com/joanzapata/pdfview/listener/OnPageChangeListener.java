// Stand-in for the PDFView library (com.joanzapata.pdfview.listener): told the shown page (from 1) and the page count.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
