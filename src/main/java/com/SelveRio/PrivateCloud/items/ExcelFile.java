/*
 * Node for a spreadsheet, setting mime type application/vnd.ms-excel and its icon.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class ExcelFile extends Node {
    public ExcelFile(String path) {
        super(path);
        setMimeType("application/vnd.ms-excel");
        setIcon(R.drawable.icon_excel_file);
    }
}
