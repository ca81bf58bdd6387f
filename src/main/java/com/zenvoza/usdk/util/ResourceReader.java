package com.zenvoza.usdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

    /** The raw resource as UTF-8 text. */
    public static String readRawText(Context context, int rid) throws IOException {
        return readText(context.getResources().openRawResource(rid));
    }

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the stream; other results, zero included, just
            // loop.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across reads
            // stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
