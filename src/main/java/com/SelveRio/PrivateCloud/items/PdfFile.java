/*
 * Node for a PDF, with mime type application/pdf and the PDF icon.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class PdfFile extends Node {
    public PdfFile(String path) {
        super(path);
        setMimeType("application/pdf");
        setIcon(R.drawable.icon_pdf_file);
    }
}
