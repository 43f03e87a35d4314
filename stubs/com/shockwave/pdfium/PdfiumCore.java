// Stand-in for pdfium-android's com.shockwave.pdfium.PdfiumCore (its AAR holds only Android native
// libraries). It keeps the members FileUtils calls (newDocument, renderPageBitmap, closeDocument, and
// the lock and page natives as written), and gives every document one blank page of 595x842 points;
// its document is the project's app.io.FileDescriptorEntry.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import app.io.FileDescriptorEntry;

public class PdfiumCore {
    public static final Object lock = new Object();

    public PdfiumCore(Context context) {
    }

    public FileDescriptorEntry newDocument(ParcelFileDescriptor fd) throws IOException {
        FileDescriptorEntry document = new FileDescriptorEntry();
        document.descriptor = fd;
        document.nativeDocPtr = 1;
        return document;
    }

    public long nativeLoadPage(long docPtr, int pageIndex) {
        return pageIndex + 1;
    }

    public int nativeGetPageWidthPoint(long pagePtr) {
        return 595;
    }

    public int nativeGetPageHeightPoint(long pagePtr) {
        return 842;
    }

    public void renderPageBitmap(FileDescriptorEntry document, Bitmap bitmap, int pageIndex, int startX, int startY,
            int drawSizeX, int drawSizeY) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(FileDescriptorEntry document) {
        try {
            if (document.descriptor != null) {
                document.descriptor.close();
            }
        } catch (IOException ignored) {
        }
        document.descriptor = null;
    }
}
