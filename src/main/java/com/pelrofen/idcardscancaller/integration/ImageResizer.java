/*
 * Decodes an image from a file path or a content Uri, scales it down to fit a bounding box while
 * keeping its aspect ratio, and writes it as a compressed file. Failures to open, decode or write
 * surface as IOException.
 */
package com.pelrofen.idcardscancaller.integration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a copy of an image scaled to fit within maxWidth by maxHeight (never enlarged) to
 * outputPath + fileName + "." + format, e.g. ".../thumbnail/card.JPEG".
 */
class ImageResizer {

    /**
     * quality is passed straight to Bitmap.compress, which ignores it for lossless formats such as
     * PNG.
     */
    static void createResizedImage(Context context, Uri imageUri, int maxWidth, int maxHeight,
                                   Bitmap.CompressFormat format, int quality, String outputPath,
                                   String fileName) throws IOException {
        // A bare path has no scheme; the content resolver opens file and content Uris.
        InputStream in = imageUri.getScheme() == null
            ? new FileInputStream(imageUri.getPath())
            : context.getContentResolver().openInputStream(imageUri);
        // The whole image is decoded at full size before scaling.
        Bitmap source;
        try {
            source = BitmapFactory.decodeStream(in);
        } finally {
            // The input is closed even when decoding throws.
            in.close();
        }
        // decodeStream returns null for data it cannot read as an image.
        if (source == null) {
            throw new IOException("Unable to decode image " + imageUri);
        }
        // The smaller of the two ratios keeps both sides inside the box, and the cap at 1 stops
        // enlargement. For example, 4000x3000 into 1024x1024 gives min(0.256, 0.341) = 0.256,
        // which is 1024x768; a 500x400 image keeps scale 1.
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(),
                                            (float) maxHeight / source.getHeight()));
        // The floor of 1 px keeps very thin images valid. For example, 10000x1 into a 100-px box
        // gives scale 0.01, a height of round(0.01) = 0, and so 1.
        Bitmap resized = Bitmap.createScaledBitmap(source,
            Math.max(1, Math.round(source.getWidth() * scale)),
            Math.max(1, Math.round(source.getHeight() * scale)), true);
        // outputPath is joined without a separator, so it must end with one; the extension is the
        // enum name, such as "JPEG" or "PNG".
        File out = new File(outputPath + fileName + "." + format.name());
        // Creates missing folders. The result is not checked, so a folder that cannot be made
        // shows up as an exception from FileOutputStream.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            resized.compress(format, quality, stream);
        } finally {
            stream.close();
        }
    }
}
