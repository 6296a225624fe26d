/*
 * Static helpers for local files, Android assets and zip archives: existence checks, recursive
 * deletes, line-based reads and trims, whole-file and appended writes, bitmap caching, and zip
 * creation and extraction. Every method keeps no state between calls, and nearly all catch their
 * own exceptions, returning false, null, 0 or an empty list instead of throwing. Recursive zipping
 * and recursive deletion each walk a directory tree depth-first and stop at the first child that
 * fails. Each extraction first passes every entry's target path through the canonical-path
 * containment check before creating anything for that entry.
 */
package com.iflytek.xiot.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileManager
{
  private static boolean isAtLeastSdk(int minsdk)
  {
    return Build.VERSION.SDK_INT >= minsdk;
  }

  // Returns whether the file resolves to the directory itself or to a location below it.
  private static boolean isInsideDirectory(File dir, File file) throws IOException
  {
    // Canonical paths resolve "..", "." and symbolic links, so an entry named "../x" resolves
    // outside the base and fails the prefix test.
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    // The separator is appended so that a base of "/data/out" does not accept "/data/outside/f",
    // which shares the bare string prefix.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.equals(base) || target.startsWith(prefix);
  }

  // Writes a file, or a directory's contents recursively, into the zip stream under parentPath.
  private static boolean addFileToZip(File sourceFile, String parentPath, ZipOutputStream zs) {
    InputStream input = null;
    byte[] tempbuffer = new byte[1024];
    try {
      if (sourceFile.isDirectory()) {
        File[] file = sourceFile.listFiles();
        for (int i = 0; i < file.length; i++) {
          boolean result = addFileToZip(file[i], parentPath + sourceFile.getName() + "/", zs);
          if (!result) {
            return false;
          }
        }
        return true;
      } else {
        input = new FileInputStream(sourceFile);
        ZipEntry zipEntry = new ZipEntry(parentPath + sourceFile.getName());
        zs.putNextEntry(zipEntry);

        int n = 0;
        while (true) {
          n = input.read(tempbuffer);
          if (n == -1) {
            break;
          }
          zs.write(tempbuffer, 0, n);
        }

        zs.closeEntry();
        return true;
      }

    } catch (IOException e) {
    } finally {
      if (input != null)
      try {
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  /**
   * Removes only an existing regular file; a directory, a missing path or a null path all give
   * false.
   */
  private static boolean deleteFile(String filePath)
  {
    boolean result = false;
    if (filePath != null)
    {
      try
      {
        File file = new File(filePath);

        if ((file.exists()) && (file.isFile()))
          result = file.delete();
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }
    else
    {
      XiotLog.d("ViaFly_FileManager", "filePath is null");
    }
    return result;
  }

  /**
   * Despite the name, no line terminator is added; the caller must include one in str. With
   * isClear the file is deleted and recreated empty first. A null or empty str still creates the
   * file and returns true. False comes only from a null path or an IOException.
   */
  public static boolean appendLine(String filePath, String str, boolean isClear)
  {
    try
    {
      if (filePath != null) {
        File file = new File(filePath);
        if (file.exists()) {
          if (isClear) {
            file.delete();
            file.createNewFile();
          }
        } else {
          file.createNewFile();
        }

        RandomAccessFile logWriter = new RandomAccessFile(file, "rw");
        // Seeking to the current length makes the write land at the end, giving append behaviour
        // through a read-write handle.
        logWriter.seek(logWriter.length());
        if ((str != null) && (str.length() > 0)) {
          logWriter.write(str.getBytes("utf-8"));
        }

        logWriter.close();
        return true;
      }

    }
    catch (IOException e)
    {
      XiotLog.d("ViaFly_FileManager", "appendLine failed. " + filePath);
    }

    return false;
  }

  /**
   * Deletes depth-first: files through deleteFile, subdirectories by recursion, and finally the
   * directory itself once it is empty. The walk stops at the first failure, leaving the remaining
   * children and the directory in place.
   */
  private static boolean deleteDirectory(String sPath)
  {
    boolean flag = false;
    if (!sPath.endsWith(File.separator)) {
      sPath = sPath + File.separator;
    }

    File dirFile = new File(sPath);

    // A missing path or a regular file yields false without deleting anything.
    if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
      return false;
    }

    flag = true;

    File[] files = dirFile.listFiles();
    for (int i = 0; i < files.length; i++)
    {
      if (files[i].isFile())
      {
        flag = deleteFile(files[i].getAbsolutePath());
        if (!flag)
          break;
      }
      else {
        flag = deleteDirectory(files[i].getAbsolutePath());
        if (!flag) {
          break;
        }
      }
    }

    if (!flag) {
      return false;
    }

    return dirFile.delete();
  }

  /**
   * True for an existing regular file or a directory with at least one entry; an empty directory,
   * a missing path and a null path give false.
   */
  public static boolean checkFileExist(String sourceFilePath)
  {
    boolean result = false;
    if (sourceFilePath != null)
    {
      try
      {
        File file = new File(sourceFilePath);
        if (file.exists()) {
          if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList.length > 0)
              result = true; 
          }
          else
          {
            result = true;
          } 
        } 
      } catch (Exception e) { e.printStackTrace(); }

    }
    else
    {
      XiotLog.d("ViaFly_FileManager", "sourceFilePath is null");
    }
    return result;
  }

  /**
   * Returns false if opening, writing or closing fails. The asset is read into a buffer sized by
   * available().
   */
  public static boolean copyAssetFile(Context context, String descFile, String assetFile) {
    XiotLog.d("ViaFly_FileManager", "desc file = " + descFile + ", asset file = " + assetFile);
    InputStream in = null;
    FileOutputStream out = null;
    boolean ret = true;
    try {
      in = context.getAssets().open(assetFile);
      // The buffer is sized from available(), and the loop stops once the buffer is full or read
      // returns 0 or -1. Only the bytes actually read (offset) are written out.
      int lenght = in.available();
      byte[] buffer = new byte[lenght];
      int offset = 0;
      int count;
      while (offset < lenght && (count = in.read(buffer, offset, lenght - offset)) > 0) {
        offset += count;
      }
      out = new FileOutputStream(descFile);
      out.write(buffer, 0, offset);
    } catch (IOException exception) {
      exception.printStackTrace();
      // The finally block still runs after this return and closes both streams.
      ret = false; return ret;
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (IOException exception) {
        exception.printStackTrace();
        // A failure while closing also turns the result to false, even after a successful copy.
        ret = false;
      } finally {
        try {
          if (out != null)
            out.close();
        } catch (IOException exception) {
          exception.printStackTrace();
          ret = false;
        }
      }
    }
    return ret;
  }

  /**
   * An existing file is deleted and the call repeats once; since the path no longer exists, the
   * second call reaches createNewFile. False if the delete fails or creation throws.
   */
  public static boolean createNewFile(String filePath) {
    File file = new File(filePath);
    if (file.exists()) {
      if (!file.delete()) {
        return false;
      }
      return createNewFile(filePath);
    }
    try {
      return file.createNewFile();
    } catch (IOException e) {
    }
    return false;
  }

  /**
   * The mkdirs result is not checked; a directory that cannot be made shows up as a false from the
   * inner createNewFile.
   */
  public static boolean createNewFile(String dir, String file) {
    File dirF = new File(dir);
    if (!dirF.exists()) {
      dirF.mkdirs();
    }
    return createNewFile(dir + File.separator + file);
  }

  /**
   * Dispatches on the path's type: a regular file goes to deleteFile, a directory to the recursive
   * deleteDirectory. Results of both are discarded.
   */
  public static void deleteFileFromPath(String sourceFilePath)
  {
    if (sourceFilePath != null)
    {
      try {
        File file = new File(sourceFilePath);
        if (file.exists())
          if (!file.isDirectory())
            deleteFile(sourceFilePath);
          else
            deleteDirectory(sourceFilePath);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else XiotLog.d("ViaFly_FileManager", "sourceFilePath is null");
  }

  public static boolean deleteLines(String fileName, int lines)
  {
    int pos = -1;
    int line = 0;
    try {
      if (fileName != null) {
        File file = new File(fileName);

        if (file.exists()) {
          RandomAccessFile logReader = new RandomAccessFile(file, "rw");
          int c = -1; int len = 0;
          for (c = logReader.read(); c != -1; c = logReader.read()) {
            len++;
            // Because line is pre-incremented, the loop stops exactly on the lines-th newline, and
            // pos counts that newline, so the kept content starts just after it.
            if ((c == 10) && 
              (++line == lines)) {
              pos = len;
              break;
            }

          }

          if (line >= lines) {
            if (lines != 0) {
              if (pos > 0) {
                logReader.seek(pos);
                // The tail is read whole into memory, the file is emptied, and the tail is
                // rewritten from offset 0.
                byte[] bytes = new byte[(int)logReader.length() - pos];
                logReader.readFully(bytes);
                logReader.setLength(0L);
                logReader.seek(0L);
                logReader.write(bytes);
                logReader.close();
              }
            }
            else
              logReader.close();
          }
          else {
            logReader.setLength(0L);
            logReader.close();
          }

          return true;
        }
      }
    }
    catch (IOException e) {
      XiotLog.d("ViaFly_FileManager", "deleteLine file failed. " + fileName);
    }

    return false;
  }

  /**
   * Multiplies the available block count by the block size as longs, e.g. 1000 blocks of 4096
   * bytes give 4,096,000 bytes. Any exception, such as a path StatFs rejects, yields 0.
   */
  public static long getFileAvailableSize(File path)
  {
    try
    {
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      return availableBlocks * blockSize;
    } catch (Exception e) {
      XiotLog.e("ViaFly_FileManager", "getFileAvailableSize error: " + e.toString());
    }return 0L;
  }

  /**
   * Returns 0 for a missing file or an IOException; the long length is narrowed to int.
   */
  public static int getFileLenth(String fileName)
  {
    int ret = 0;
    try {
      File file = new File(fileName);
      if (file.exists()) {
        RandomAccessFile logReader = new RandomAccessFile(file, "r");
        ret = (int)logReader.length();
        logReader.close();
      }
    }
    catch (IOException e) {
      XiotLog.d("ViaFly_FileManager", "getLogFileLenth file failed. " + fileName);
    }

    return ret;
  }

  /**
   * Counts '\n' bytes and adds one for a final line without a terminator, so "a\nb" gives 2 and
   * "a\nb\n" also gives 2. c1 holds the last byte read, which decides that extra line.
   */
  public static int getFileLineCount(String fileName) {
    int ret = 0;
    try {
      if (fileName != null) {
        File file = new File(fileName);
        if (file.exists()) {
          RandomAccessFile logReader = new RandomAccessFile(file, "r");
          int c = logReader.read();
          int c1 = -1;
          while (c != -1) {
            if (c == 10) {
              ret++;
            }
            c1 = c;
            c = logReader.read();
          }

          if ((c == -1) && 
            (c1 > 0) && (c1 != 10)) {
            ret++;
          }

          logReader.close();
          return ret;
        }
      }
    }
    catch (IOException e) {
      XiotLog.d("ViaFly_FileManager", "getFileLineCount file failed. " + fileName);
    }

    return ret;
  }

  /**
   * A null path returns null rather than an empty list. A missing path gives an empty list, a
   * regular file a list holding its own name, and a directory the names of its direct entries with
   * no recursion.
   */
  public static List<String> getFileNameListFromPath(String sourceFilePath)
  {
    List<String> result = null;
    if (sourceFilePath != null)
    {
      File file = null; File[] fileList = null;

      result = new ArrayList<String>();

      try {
        file = new File(sourceFilePath);
        if (file.exists())
        {
          int i;
          if (!file.isDirectory()) {
            result.add(file.getName());
          } else {
            fileList = file.listFiles();
            if (fileList.length > 0) {
              for (i = 0; i < fileList.length; i++)
                result.add(fileList[i].getName());
            }
          }
        } } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      XiotLog.d("ViaFly_FileManager", "sourceFilePath is null");
    }

    return result;
  }

  /**
   * Returns null when the asset cannot be opened; otherwise the caller owns the stream and must
   * close it.
   */
  public static InputStream getInputStream(Context context, String assetPath)
  {
    InputStream in = null;
    try {
      return context.getAssets().open(assetPath);
    } catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return in;
  }

  /**
   * Returns null when the file cannot be opened; otherwise the caller owns the stream and must
   * close it.
   */
  public static InputStream getInputStream(String sourceFilePath)
  {
    InputStream in = null;
    try
    {
      return new FileInputStream(sourceFilePath);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return in;
  }

  /**
   * Makes a single read into a 102400-byte buffer, so the string holds only what that one call
   * returned, decoded with the platform charset. For an empty file, read returns -1, the String
   * constructor throws, and the catch leaves null.
   */
  public static String readFile(File file)
  {
    String ret = null;
    try {
      if ((file.exists()) && (file.canRead())) {
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[102400];
        int length = fis.read(buffer);
        fis.close();
        ret = new String(buffer, 0, length);
      }
    } catch (Throwable e) {
      XiotLog.d("ViaFly_FileManager", "readFile failed. " + e);
    }

    return ret;
  }

  /**
   * Returns at most `lines` lines from the start of the file, using RandomAccessFile.readLine,
   * which turns each byte into one char and does not decode UTF-8. lines of 0 or less, or a
   * missing file, give an empty list.
   */
  public static ArrayList<String> readLines(String fileName, int lines)
  {
    ArrayList<String> ret = new ArrayList<String>();
    try {
      if (lines > 0) {
        File file = new File(fileName);
        if (file.exists()) {
          RandomAccessFile logReader = new RandomAccessFile(file, "r");
          for (String logLine = logReader.readLine(); 
            logLine != null; logLine = logReader.readLine()) {
            ret.add(logLine);
            if (ret.size() >= lines)
            {
              break;
            }

          }

          logReader.close();
        }
      }
    }
    catch (IOException e)
    {
      XiotLog.d("ViaFly_FileManager", "readLines file failed. " + fileName);
    }

    return ret;
  }

  /**
   * A len of 0 means no caller-imposed limit, only the 4 MiB cap.
   */
  public static String readString(String filePath) {
    return readString(filePath, 0);
  }

  /**
   * The byte count starts from available(), is cut to len when len is positive and smaller, and is
   * then capped at 4194304 bytes (4 × 1024 × 1024). Example: a 500-byte file with len 100 reads
   * 100 bytes. Decoding is UTF-8; a missing file gives null.
   */
  public static String readString(String filePath, int len) {
    String ret = null;
    try {
      File file = new File(filePath);
      FileInputStream input = new FileInputStream(file);
      int length = input.available();
      if ((len > 0) && (length > len)) {
        length = len;
      }
      if (length > 4194304) {
        XiotLog.d("ViaFly_FileManager", "load file > MAX_LEN " + input.available());
        length = 4194304;
      }
      byte[] buffer = new byte[length];
      int offset = 0;
      int count;
      while (offset < length && (count = input.read(buffer, offset, length - offset)) > 0) {
        offset += count;
      }
      // offset, not length, bounds the string, so a short read decodes only the bytes received.
      ret = new String(buffer, 0, offset, "utf-8");
      input.close();
    }
    catch (IOException e) {
      XiotLog.d("ViaFly_FileManager", "load file failed. " + filePath);
    }

    return ret;
  }

  /**
   * The target is appCacheStorePath + suffix joined directly, so the store path needs its own
   * trailing separator. A suffix ending in ".jpg" writes JPEG at quality 75; any other suffix
   * writes PNG. The bitmap is recycled only when a file is actually written, so with rewrite false
   * and an existing file it stays usable. Returns null on null arguments or any exception.
   */
  public static String saveDrawableToFile(String suffix, String appCacheStorePath, boolean rewrite, Bitmap bitmap)
  {
    if ((appCacheStorePath != null) && (suffix != null)) {
      try {
        File appCacheStoreDir = new File(appCacheStorePath);
        if (!appCacheStoreDir.exists()) {
          appCacheStoreDir.mkdirs();
        }
        File cacheFile = new File(appCacheStorePath + suffix);
        if ((rewrite) && (cacheFile.exists())) {
          deleteFile(appCacheStorePath + suffix);
        }
        if (!cacheFile.exists()) {
          FileOutputStream fos = new FileOutputStream(cacheFile);
          if (!suffix.endsWith(".jpg"))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
          else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
          }
          fos.flush();
          fos.close();
          bitmap.recycle();
        }
        // The "?rc" query carries the current time in milliseconds, so repeated calls for the same
        // file return different URIs.
        return "file://" + cacheFile.getAbsolutePath() + "?rc" + System.currentTimeMillis();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Extracts every entry under outputDirectory, creating parent directories as needed. An entry
   * that resolves outside the directory throws, and the method returns false. Entries extracted
   * before that point stay on disk.
   */
  public static boolean unZip(String zipFileName, String outputDirectory)
  {
    ZipFile zipFile = null;
    FileOutputStream fileOut = null;
    BufferedOutputStream bos = null;
    InputStream in = null;
    try {
      if (!outputDirectory.endsWith(File.separator)) {
        outputDirectory = outputDirectory + File.separator;
      }
      zipFile = new ZipFile(new File(zipFileName));
      File outputDir = new File(outputDirectory);
      byte[] buffer = new byte[1024];
      int len = -1;
      Enumeration<? extends ZipEntry> em = zipFile.entries();
      while (em.hasMoreElements()) {
        ZipEntry entry = em.nextElement();
        File destFile = new File(outputDirectory + entry.getName());
        if (!isInsideDirectory(outputDir, destFile)) {
          throw new IOException("zip entry outside output directory: " + entry.getName());
        }

        if (entry.isDirectory()) {
          destFile.mkdirs();
        }
        else {
          if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
          fileOut = new FileOutputStream(destFile);
          bos = new BufferedOutputStream(fileOut);

          in = zipFile.getInputStream(entry);
          while ((len = in.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
          }

          bos.flush();
          bos.close();
          // The streams are nulled after closing so the finally block does not close them a second
          // time; a leftover non-null stream there means an entry failed midway.
          bos = null;
          fileOut = null;
          in.close();
          in = null;
        }
      }
    } catch (IOException e) { e.printStackTrace();
      return false;
    } finally {
      try {
        if (fileOut != null) {
          fileOut.close();
          fileOut = null;
        }
        if (bos != null) {
          bos.close();
          bos = null;
        }
        if (in != null) {
          in.close();
          in = null;
        }
        if (zipFile != null) {
          zipFile.close();
          zipFile = null;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Extracts a zip read from the given stream into outputPath. Errors are only printed: an entry
   * outside the directory, or any IOException, stops extraction, and no result is returned. The
   * caller's stream is closed in every path that reaches the finally with a ZipInputStream.
   */
  public static void unZipFromAsset(InputStream in, String outputPath)
  {
    if ((in == null) || (outputPath == null)) {
      XiotLog.d("ViaFly_FileManager", "zip inputstream or output path is null");
      return;
    }
    ZipInputStream zin = null;
    try {
      zin = new ZipInputStream(in);
      File outputDir = new File(outputPath + File.separator);
      ZipEntry entry = zin.getNextEntry();

      while (entry != null) {
        String path = entry.getName();
        if (entry.isDirectory()) {
          String name = entry.getName();
          // Drops the last character, the trailing '/' of a directory entry name. mkdir creates
          // only that one level, so it relies on its parent existing already.
          String destFill = name.substring(0, name.length() - 1);
          File fl = new File(outputPath + File.separator + destFill);
          if (!isInsideDirectory(outputDir, fl)) {
            throw new IOException("zip entry outside output directory: " + name);
          }
          fl.mkdir();
        } else {
          String destPath;
          // Adds a separator only when outputPath lacks one, so "out" and "out/" produce the same
          // destination.
          if (!outputPath.endsWith(File.separator)) {
            destPath = outputPath + File.separator + path;
          }
          else {
            destPath = outputPath + path;
          }
          File file = new File(destPath);
          if (!isInsideDirectory(outputDir, file)) {
            throw new IOException("zip entry outside output directory: " + path);
          }
          if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
          }
          file.createNewFile();

          FileOutputStream out = new FileOutputStream(file);

          BufferedOutputStream Bout = new BufferedOutputStream(out);

          byte[] b = new byte[2048];

          try {
            while (true) {
              int len = zin.read(b, 0, b.length);
              if (len == -1) break;
              Bout.write(b, 0, len);
            }
          } finally {
            Bout.close();
            out.close();
          }
        }
        entry = zin.getNextEntry();
      }

      zin.closeEntry();
      // Closing the zip stream also closes the caller's stream.
      zin.close();
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (IOException e2) {
      e2.printStackTrace();
    } finally {
      if (zin != null) {
        try {
          zin.close();
        } catch (IOException closeError) {
          closeError.printStackTrace();
        }
      }
    }
  }

  /**
   * Writes str in the platform default charset, replacing any existing content. It then marks the
   * file readable: below SDK 9 by running chmod 444, otherwise by calling File.setReadable(true,
   * false) through reflection, which grants read access to all users. Every failure is logged and
   * swallowed.
   */
  public static void writeFile(File file, String str)
  {
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(file);
      fileOutputStream.write(str.getBytes());
      fileOutputStream.close();
      if (!isAtLeastSdk(9)) {
        Runtime.getRuntime().exec("chmod 444 " + file.getAbsolutePath());
      } else {
        Method setReadableMethod = file.getClass().getMethod("setReadable", new Class[] { Boolean.TYPE, Boolean.TYPE });
        setReadableMethod.invoke(file, new Object[] { Boolean.valueOf(true), Boolean.valueOf(false) });
      }
    }
    catch (Throwable e) {
      XiotLog.e("ViaFly_FileManager", "writeFile failed :" + e);
    }
  }

  /**
   * Returns the file length after the write, or 0 on failure. Example: a 10-byte file with "abc"
   * and isClear false ends at 13 bytes. With isClear the file is truncated first, so the result is
   * just the new string's UTF-8 byte count.
   */
  public static int writeString(String filePath, String newStr, boolean isClear)
  {
    int ret = 0;
    try {
      File file = new File(filePath);
      if (!file.exists()) {
        file.createNewFile();
      }
      RandomAccessFile logWriter = new RandomAccessFile(file, "rw");
      if (isClear) {
        logWriter.setLength(0L);
      }
      logWriter.seek(logWriter.length());
      logWriter.write(newStr.getBytes("utf-8"));
      ret = (int)logWriter.length();
      logWriter.close();
    }
    catch (IOException e)
    {
      XiotLog.d("ViaFly_FileManager", "save file failed. " + filePath);
    }

    return ret;
  }

  /**
   * For a directory source, each direct child is added with an empty parent path, so the source
   * directory's own name does not appear in entry names. Example: "logs" holding "a.txt" and
   * "sub/b.txt" gives entries "a.txt" and "sub/b.txt". A regular file becomes a single entry under
   * its own name. On any failure the partial archive at dest is deleted.
   */
  public static boolean zip(String src, String dest)
  {
    BufferedOutputStream bos = null;
    FileOutputStream fos = null;
    ZipOutputStream zos = null;
    boolean result = false;
    try {
      File zipFile = new File(dest);
      // The parent directory of dest is created first so that opening the output stream does not
      // fail on a missing directory.
      if (!zipFile.getParentFile().exists()) {
        zipFile.getParentFile().mkdirs();
      }
      fos = new FileOutputStream(dest);
      bos = new BufferedOutputStream(fos);
      zos = new ZipOutputStream(bos);

      File sourceFile = new File(src);
      // Set when the source is missing or one of its files could not be added.
      boolean failed = !sourceFile.exists();
      if (!failed) {
        if (!sourceFile.isFile()) {
          File[] file = sourceFile.listFiles();
          for (int i = 0; i < file.length; i++) {
            result = addFileToZip(file[i], "", zos);
            if (!result) {
              failed = true;
              break;
            }
          }
        } else {
          result = addFileToZip(sourceFile, "", zos);
          failed = !result;
        }
      }

      if (failed) {
        try {
          fos.close();
          bos.close();
          zos.closeEntry();
          zos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return false;
      }

      if (zos != null) {
        zos.closeEntry();
        zos.close();
      }
      // Setting result before returning keeps the finally block from deleting the finished
      // archive.
      result = true;
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      try {
        if (fos != null)
          fos.close();
        if (bos != null)
          bos.close();
        if (zos != null) {
          zos.closeEntry();
          zos.close();
        }
      } catch (IOException closeError) {
        closeError.printStackTrace();
      }
      return false;
    } finally {
      try {
        if (fos != null)
          fos.close();
        if (bos != null)
          bos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Runs for every return path: a missing source, a failed entry or an exception all leave
      // result false, so the partial archive at dest is removed.
      if (!result) {
        File file = new File(dest);
        if (file.exists()) {
          file.delete();
        }
      }
    }
  }
}
