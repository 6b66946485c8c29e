/*
 * Extracts every entry of a zip file under descDir, creating folders as needed; an entry that
 * fails is logged and the rest are still extracted.
 */
package com.brimevo.comm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class zipHelper {
  /**
   * 解压纯英文文件
   *
   * @param zipPath 压缩文件路径
   * @param descDir 解压目录
   */
  public static void doUnzip(String zipPath, String descDir) {
    try {
      FileInputStream fin = new FileInputStream(zipPath);
      BufferedInputStream bfIn = new BufferedInputStream(fin);
      ZipInputStream zIn = new ZipInputStream(bfIn);
      ZipEntry entry = null;
      while ((entry = zIn.getNextEntry()) != null) {
        try {
          LogUnit.i("Unzip: ", "=" + entry);
          byte data[] = new byte[4096];
          String name = entry.getName();
          // descDir is joined without a separator, so callers pass it with a trailing one: "/a/b"
          // plus "c.txt" gives "/a/bc.txt", which the check below then skips.
          File descFile = new File(descDir + name);
          // 跳过解压到目标目录之外的条目
          if (!descFile.getCanonicalPath().startsWith(new File(descDir).getCanonicalPath() + File.separator)) {
            continue;
          }
          // a folder entry (as "zip -r" writes them) is made, not written as a file
          if (entry.isDirectory()) {
            descFile.mkdirs();
            continue;
          }
          File parent = new File(descFile.getParent());
          if (!parent.exists()) {
            parent.mkdirs();
          }
          FileOutputStream os = new FileOutputStream(descFile);
          BufferedOutputStream bos = new BufferedOutputStream(os, 4096);
          int count;
          // read returns -1 at the end of the current entry, so this loop copies one entry at a
          // time.
          while ((count = zIn.read(data, 0, 4096)) != -1) {
            bos.write(data, 0, count);
          }
          bos.flush();
          bos.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      zIn.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
