/*
 * Parses a serialized nine-patch chunk, read in native byte order, into padding, stretch divisions
 * and region colors. It returns null when the leading byte marks the chunk as not serialized. It
 * throws when either division count is zero or odd.
 */
package com.igexin.push.extension.distribution.basic.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NinePatchChunk {
  public final Rect padding = new Rect();
  public int[] xDivs;
  public int[] yDivs;
  public int[] colors;

  public static NinePatchChunk parse(byte[] chunk) {
    ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
    byte wasSerialized = buffer.get();
    if (wasSerialized == 0) {
      return null;
    }

    NinePatchChunk data = new NinePatchChunk();
    // Three single-byte counts follow the flag byte, giving the lengths of the x divisions, y
    // divisions and colors.
    data.xDivs = new int[buffer.get()];
    data.yDivs = new int[buffer.get()];
    data.colors = new int[buffer.get()];

    checkDivCount(data.xDivs.length);
    checkDivCount(data.yDivs.length);

    // skip 8 bytes
    buffer.getInt();
    buffer.getInt();

    // Padding is stored in the order left, right, top, bottom.
    data.padding.left = buffer.getInt();
    data.padding.right = buffer.getInt();
    data.padding.top = buffer.getInt();
    data.padding.bottom = buffer.getInt();

    // skip 4 bytes
    buffer.getInt();

    readInts(data.xDivs, buffer);
    readInts(data.yDivs, buffer);
    readInts(data.colors, buffer);

    return data;
  }

  private static void checkDivCount(int length) {
    // Example: a count of 2 passes, while 0 or 3 throws.
    if (length == 0 || (length & 0x01) != 0) {
      throw new RuntimeException("invalid nine-patch: " + length);
    }
  }

  private static void readInts(int[] array, ByteBuffer buffer) {
    for (int i = 0, count = array.length; i < count; i++) {
      array[i] = buffer.getInt();
    }
  }
}
