// Stand-in for the PDFView library (com.joanzapata.pdfview.listener): told the number of pages once the file is open.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
