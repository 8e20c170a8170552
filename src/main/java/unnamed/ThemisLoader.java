/*
 * Picks a native library name from the device CPU ABI, then loads it in one of three ways: from a
 * path already mapped into the process per /proc/self/maps, from an app-private directory after
 * applying a pending update, or from the app's packaged libraries through System.loadLibrary. The
 * update step reads an .inf file whose name carries the CRC32 of the packaged library and checks
 * its checksums. It then swaps each listed .tmp file into place, keeping .bak backups, and
 * truncates the .inf once every swap succeeds. The static fields carry the chosen names and
 * directories between these steps, so each step reads what earlier ones set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.tds.themis.Themis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;

public abstract class ThemisLoader
{
  /**
   * Filled in by loadThemis; for an ABI outside the switch they stay empty and loading stops
   * early.
   */
  public static String themisBaseName = "";
  public static String nativeLibFileName = "";
  public static String themisDir = "";
  public static String nativeLibDir = "";
  /**
   * One update entry: a 4-byte CRC32 followed by a 256-byte file name.
   */
  public static final int ENTRY_SIZE = 256+4;
  public static void loadThemis(Context context) {
    // Each case sets both the base name for System.loadLibrary and the matching .so file name
    // searched for later.
    switch(Themis.getCPUABI())
    {
      case "x86":
        themisBaseName = "themis-x86";
        nativeLibFileName = "libthemis-x86.so";
        break;
      case "x86_64":
        themisBaseName = "themis-x64";
        nativeLibFileName = "libthemis-x64.so";
        break;
      case "arm64-v8a":
        themisBaseName = "themis-v8";
        nativeLibFileName = "libthemis-v8.so";
        break;
      case "armeabi-v7a":
        themisBaseName = "themis-v7";
        nativeLibFileName = "libthemis-v7.so";
        break;
      default:break;
    }
    if (TextUtils.isEmpty(nativeLibFileName) || TextUtils.isEmpty(themisBaseName)) {
      ThemisSdkUtils.logError("not find themis name");
      return;
    }
    if (context != null)
    {
      nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
      if (TextUtils.isEmpty(nativeLibDir))
      {
        ThemisSdkUtils.logError("mNativeLibDir is Empty");
        ThemisSdkUtils.logInfo("load from package");
        System.loadLibrary(themisBaseName);
        return;
      }
      // The THEMIS app-private directory holds updated libraries; if it is absent, no update can
      // apply, so the packaged library loads.
      File dir = context.getDir("THEMIS",Context.MODE_PRIVATE);
      if (!dir.exists())
      {
        ThemisSdkUtils.logInfo("not find themis dir");
        ThemisSdkUtils.logInfo("load from package");
        System.loadLibrary(themisBaseName);
        return;
      }
      themisDir = dir.getAbsolutePath();
    }
    // A maps line ending with the .so name means the library is already mapped into the process,
    // so it is loaded again by that exact path.
    String procMaps = "/proc/self/maps";
    if (!TextUtils.isEmpty(nativeLibFileName))
    {
      File file = new File(procMaps);
      if (file.exists())
      {
        try
        {
          String line;
          InputStream inputStream = new FileInputStream(file);
          BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
          final String search = nativeLibFileName;
          boolean find = false;
          while ((line = br.readLine()) != null)
          {
            line = line.trim();
            if (TextUtils.isEmpty(line))continue;
            if (line.endsWith(search))
            {
              // Cuts the line at its first '/' so the address, permission and inode columns are
              // dropped and only the file path remains.
              String soPath = line.substring(line.indexOf(47));
              inputStream.close();
              System.load(soPath);
              find = true;
              break;
            }
          }
          if (find)
          {
            ThemisSdkUtils.logInfo("themis is loaded");
            ThemisSdkUtils.logInfo("load from update success");
            return;
          }
          inputStream.close();
        } catch (Exception e)
        {
          ThemisSdkUtils.logError(e.getMessage());
        }
      }
      else
      {
        ThemisSdkUtils.logInfo("proc maps File doesn't not exist.");
      }
    }
    // Both directories are set only when a non-null context was given; otherwise the packaged
    // library loads.
    if (!TextUtils.isEmpty(ThemisLoader.nativeLibDir) && !TextUtils.isEmpty(ThemisLoader.themisDir))
    {
      RandomAccessFile raf = null;
      try
      {
        String pathThemis = nativeLibDir + "/" + nativeLibFileName;
        ThemisSdkUtils.logInfo("package lib themis path=" + pathThemis);
        String strUpdatePath = null;
        // The .inf name embeds the packaged library's CRC32 as eight hex digits, e.g. CRC 0x1a2b
        // gives update_00001a2b.inf, tying each update file to one packaged build.
        long packageCrc = CoreUtils.crc32OfFile(pathThemis);
        strUpdatePath = String.format("%s/update_%08x.inf",themisDir ,packageCrc);
        ThemisSdkUtils.logInfo("strUpdatePath = " + strUpdatePath);
        File fUpdate = new File( strUpdatePath );
        if (fUpdate.exists()) {
          long checksum;
          int i, count;
          raf = new RandomAccessFile(fUpdate, "rw");
          FileChannel file = raf.getChannel();
          // Exclusive lock over the whole file, held until raf is closed in the finally block.
          file.lock();
          int size = (int) file.size();
          // Smaller files, including one truncated to zero by an earlier successful update, skip
          // straight to loading the library from themisDir.
          if (size >= ENTRY_SIZE+4) {
            final MappedByteBuffer map = file.map(FileChannel.MapMode.READ_ONLY, 0, size);
            // Layout: a 4-byte CRC32 of every byte after it, then entries of ENTRY_SIZE bytes
            // each.
            map.order(ByteOrder.LITTLE_ENDIAN);
            // Checksum
            int s = map.getInt();
            byte[] bytes = new byte[size - 4];
            map.position(4);
            map.get(bytes, 0, size - 4);
            CRC32 crc = new CRC32();
            crc.update(bytes);
            checksum = crc.getValue();
            // The long CRC is cast to int so it compares bit for bit with the signed int read from
            // the header.
            int m = (int) checksum;
            if (m != s) {
              ThemisSdkUtils.logError(String.format("checksum failed, s = %08x, m = %08x", s, m));
              ThemisSdkUtils.logInfo("load from package");
              System.loadLibrary(themisBaseName);
              return;
            }
            // 前n个校验src_file
            byte[] temp = new byte[256];
            // Trailing bytes short of a full entry are ignored; e.g. size 524 gives (524 - 4) /
            // 260 = 2 entries.
            count = (size - 4) / (ENTRY_SIZE);
            for (i = 0; i < count; i++) {
              // Entry i keeps its CRC at i*260+4 and its name at i*260+8; trim strips the zero
              // padding of the 256-byte name.
              map.position(i * (ENTRY_SIZE) + 8);
              map.get(temp, 0, 256);
              String name = new String(temp).trim();
              // Every .tmp file must match its entry's CRC; one mismatch ends the loop with i
              // below count, so no file is renamed.
              checksum = CoreUtils.crc32OfFile(themisDir + "/" + name + ".tmp");
              m = (int) checksum;
              map.position(i * (ENTRY_SIZE) + 4);
              s = map.getInt();
              if (m != s) {
                ThemisSdkUtils.logError(
                        String.format("inf themis checksum failed src_file=%08x, new_file=%08x", s, m));
                break;
              }
            }
            // Next, each existing file is renamed to .bak; names with no current file are skipped,
            // so a newly added file needs no backup.
            if (i == count) {
              // 先将src_file重命名
              for (i =  0; i < count; i++) {
                map.position(i * (ENTRY_SIZE) + 8);
                map.get(temp, 0, 256);
                String name = new String(temp).trim();
                String nameSrc = themisDir + "/"  + name;
                String nameBak = themisDir + "/" + name + ".bak";
                File fSrc = new File(nameSrc);
                File fDst = new File(nameBak);
                if (fSrc.exists()) {
                  if (!fSrc.renameTo(fDst)) {
                    ThemisSdkUtils.logError("rename: " + nameSrc + " failed");
                    // Renames the backups made for entries before i back to their original names.
                    restoreBackups(map, i);
                    break;
                  }
                }
              }
              if (i == count) {
                // 再将.tmp文件重命名为正式文件
                for (i = 0; i < count; i++) {
                  map.position(i * (ENTRY_SIZE) + 8);
                  map.get(temp, 0, 256);
                  String name = new String(temp).trim();
                  String nameSrc = themisDir + "/" + name + ".tmp";
                  String nameDst = themisDir + "/" + name;
                  File fSrc = new File(nameSrc);
                  File fDst = new File(nameDst);
                  if (!fSrc.renameTo(fDst)) {
                    ThemisSdkUtils.logError("rename: " + nameSrc + " failed");
                    break;
                  } else {
                     ThemisSdkUtils.logInfo("start setExecutable file "+nameDst + " ");
                    if(!fDst.setExecutable(true,true)){
                         ThemisSdkUtils.logError("setExecutable file "+nameDst +" failed");
                    }
                  }
                }
                if (i == count) {
                  // 清空文件内容和文件大小
                  raf.seek(0);
                  raf.setLength(0);
                } else {
                  // 重命名失败的话，需要改回原文件名
                  for (i = 0; i < count; i++) {
                    map.position(i * (ENTRY_SIZE) + 8);
                    map.get(temp, 0, 256);
                    String name = new String(temp).trim();
                    String nameSrc = themisDir + "/" + name;
                    String nameBak = themisDir + "/" + name + ".bak";
                    File fSrc = new File(nameSrc);
                    File fDst = new File(nameBak);
                    if (!fDst.renameTo(fSrc)) {
                      ThemisSdkUtils.logError("renameTo file "+nameSrc+" failed");
                    }
                  }
                }
              }
            }
          }
          // The library in themisDir loads whether or not an update was just applied; if it is
          // absent, the packaged one loads instead.
          String pathThemis1 = ThemisLoader.themisDir + "/" + ThemisLoader.nativeLibFileName;
          if(new File(pathThemis1).exists()){
            System.load(pathThemis1);
          }else{
            ThemisSdkUtils.logInfo("load from package");
            System.loadLibrary(themisBaseName);
            return;
          }
          ThemisSdkUtils.logInfo("load from update success");
        }else {
          ThemisSdkUtils.logInfo("file "+strUpdatePath+" not exists");
          ThemisSdkUtils.logInfo("load from package");
          System.loadLibrary(themisBaseName);
        }
      } catch (Exception e) {
        // Any exception on the update path, including a failed System.load, falls back to the
        // packaged library.
        ThemisSdkUtils.logError(e.getMessage());
          ThemisSdkUtils.logInfo("load from package");
          System.loadLibrary(themisBaseName);
      } finally {
        if (raf != null) {
          try {
            raf.close();
          } catch (Exception ignored) {
          }
        }
      }
    }
    else
    {
      ThemisSdkUtils.logInfo("load from package");
      System.loadLibrary(themisBaseName);
    }
  }

  /**
   * Renames name.bak back to name for the first n entries of the mapped update file; it is used
   * when backing up entry n fails.
   */
  private static void restoreBackups(MappedByteBuffer map, int n) {
    byte[] temp = new byte[256];
    for (int j = 0; j < n; j++) {
      map.position(j * (ENTRY_SIZE) + 8);
      map.get(temp, 0, 256);
      String name = new String(temp).trim();
      File fBak = new File(themisDir + "/" + name + ".bak");
      if (fBak.exists() && !fBak.renameTo(new File(themisDir + "/" + name))) {
        ThemisSdkUtils.logError("renameTo file " + themisDir + "/" + name + " failed");
      }
    }
  }

}
