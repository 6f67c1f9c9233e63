/*
 * Unpacks a gzip-compressed tar archive into a directory by chaining file, buffer, gzip and tar
 * streams and walking entries in archive order. Every entry path is canonicalised and checked
 * against the output directory before anything is written, and a path outside it aborts the
 * extraction with an IOException.
 */
package com.dratezo.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class CompressUtil {
    /**
     * 解压tar.gz 文件
     * @param file 要解压的tar.gz文件对象
     * @param outputDir 要解压到某个指定的目录下
     * @throws IOException
     */
    public static void UnTarGz(File file, String outputDir) throws IOException {
        // One 1 KB buffer is reused for the copy of every file entry.
        byte buffer[] = new byte[1024];
        FileInputStream fin = new FileInputStream(file);
        BufferedInputStream in = new BufferedInputStream(fin);
        GzipCompressorInputStream gzIn = new GzipCompressorInputStream(in);
        TarArchiveInputStream tarIn = new TarArchiveInputStream(gzIn);
        // Canonical form resolves ".." segments and symbolic links, so the prefix test below
        // compares real locations rather than spellings.
        String rootPath = new File(outputDir).getCanonicalPath();
        try {
            TarArchiveEntry entry = null;
            while((entry = tarIn.getNextTarEntry()) != null){
                //创建文件
                File entryFile = new File(outputDir + "/" + entry.getName());
                //拒绝解压到目标目录之外的条目
                String entryPath = entryFile.getCanonicalPath();
                // Example with rootPath /out: entry "../etc/x" resolves to /etc/x and is rejected;
                // the separator suffix also rejects a sibling such as /out2/x, which a bare
                // startsWith("/out") would accept.
                if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator)) {
                    // Entries already written before the rejected one stay on disk; the finally
                    // below closes the archive.
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if(entry.isDirectory()){
                    //是目录
                    entryFile.mkdirs();
                } else {
                    //是文件
                    //创建文件所在的目录
                    File parent = entryFile.getParentFile();
                    // Parents are created here because a file entry may appear without a preceding
                    // directory entry.
                    if(!parent.exists()) {
                        parent.mkdirs();
                    }
                    //写文件
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    BufferedOutputStream  bfout = new BufferedOutputStream(fout);
                    try {
                        int byteCount = 0;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry.
                        while((byteCount = tarIn.read(buffer))!=-1){
                            bfout.write(buffer, 0, byteCount);
                        }
                        bfout.flush();
                    } finally {
                        bfout.close();
                    }
                }
            }
        } finally {
            tarIn.close();
        }
    }

}
