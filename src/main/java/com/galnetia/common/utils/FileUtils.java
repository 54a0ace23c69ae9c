/*
 * Static helpers for local file work on Android: existence and permission checks, copying, sizes,
 * raw and int writes, key/value files backed by java.util.Properties, and single-entry zip plus
 * whole-archive unzip. The stream-based methods catch their own exceptions, log them through
 * LogUtils.e and report failure as false or null instead of throwing; getDirLength is the one that
 * declares IOException. The Properties helpers create the target file when it is missing, so even
 * readProperties and readMap can leave an empty file behind. getAppFilesDir picks external storage
 * when it is mounted and otherwise falls back to the private files directory from
 * UIUtils.getContext().
 */
package com.galnetia.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	/**
	 * Folder name appended to the external storage root by getAppFilesDir; the private-storage
	 * fallback does not use it.
	 */
	public static final String APP_CACHE_DIR_NAME = "Galnetia";
	 
	/**
	 * 判断Path路径的文件是否存在
	 */
	public static boolean exists(String pathName) {
		boolean result = false;
		try {
			// Paths that StringUtils.isEmpty rejects yield false without touching the file system,
			// and any exception from the File checks is logged and also yields false.
			if (!StringUtils.isEmpty(pathName)) {
				File file = new File(pathName);
				result = file.exists();
			}
		} catch (Exception ex) {
	        LogUtils.e(ex);
	    }

		return result;
	}
	
	/**
	 * 如果不存在则创建Path目录
	 */
	public static boolean createDir(String dirPath)
	{
		File file = new File(dirPath);
	    // An existing directory counts as success; a regular file at the same path falls through
	    // to mkdir, which then returns false.
	    if (file.exists() && file.isDirectory()) {
	        return true;
	    }
	    
	    // mkdir creates only the last path segment, so it returns false when the parent is
	    // missing; createDirs below uses mkdirs for that case.
	    return file.mkdir();
	}
	/**
	 * 创建目录
	 * @param dirPath
	 */
	public static boolean createDirs(String dirPath) {
		File file = new File(dirPath);
		if (file.exists() && file.isDirectory()) {
			return true;
		}
		// mkdirs builds every missing parent, and can return false after creating some of them,
		// leaving those directories in place.
		return file.mkdirs();
	}
	/**
     * 删除文件(如果是文件夹，能否删除成功，看文件夹下是否有内容)
     * @param path
     * @return
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        
        // Returns false without throwing when the path does not exist or cannot be removed, for
        // example a non-empty directory.
        return file.delete();
    }

	/**
	 * 复制文件(本地)
	 * @param srcPath
	 * @param destPath
	 */
	public static boolean copyFile(String srcPath, String destPath)
	{
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);

		// Delegates to the File overload, so a successful copy through this path also removes the
		// source file.
		return copyFile(srcFile, destFile);
	}

	/**
	 * 复制文件(本地)，复制成功后删除源文件
	 * @param srcFile
	 * @param destFile
	 */
	public static boolean copyFile(File srcFile, File destFile)
	{
		boolean result = false;
		// A missing source or a directory skips the copy entirely and returns false; destFile is
		// left untouched.
		if (srcFile.exists() && srcFile.isFile()) {
			InputStream in = null;
			OutputStream out = null;
			try
			{
				in = new FileInputStream(srcFile);
				// FileOutputStream truncates an existing destination and throws if its parent
				// directory is missing, which lands in the catch and returns false.
				out = new FileOutputStream(destFile);

				// Copies in 1 KB chunks until read stops returning data.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
				out.flush();
				
				// 删除源文件
				srcFile.delete();
				
				// result does not depend on the delete call above, so true means the bytes were
				// copied even if the source could not be removed.
				result = true;
			}
			catch (Exception ex)
			{
		        LogUtils.e(ex);
		    } finally {
		        // If opening failed, one of these streams is still null when they are closed here.
		        IOUtils.close(out);
				IOUtils.close(in);
		    }
		}
		
		return result;
	}
	
	/**
	 * 文件是否可以读
	 */
	public static boolean isReadable(String pathName) {
		boolean result = false;
		try {
			if (!StringUtils.isEmpty(pathName)) {
				File file = new File(pathName);
				result = file.exists() && file.canRead();
			}
		} catch (Exception ex) {
	        LogUtils.e(ex);
	    }

		return result;
	}

	/**
	 * 文件是否可以写
	 */
	public static boolean isWriteable(String pathName) {
		boolean result = false;
		try {
			if (!StringUtils.isEmpty(pathName)) {
				File file = new File(pathName);
				result = file.exists() && file.canWrite();
			}
		} catch (Exception ex) {
	        LogUtils.e(ex);
	    }

		return result;
	}
	

	/**
	 * 设置文件权限
	 */
	public static void chmod(String path, int mode) {
		// The int is turned into its decimal text, so pass 755 as the int 755; the octal literal
		// 0755 would print as 493.
		chmod(path, "" + mode);
	}

	/**
	 * 设置文件权限
	 */
	public static void chmod(String path, String mode) {
		try {
			// Runtime.exec splits this single command string on whitespace, so a path containing
			// spaces becomes several arguments.
			String command = "chmod " + mode + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// exec starts the process and returns at once; the method neither waits for it nor
			// reads its exit status, so the caller learns nothing about success.
			runtime.exec(command);
		} catch (IOException e) {
	        LogUtils.e(e);
	    }
	}

	/**
	 * 获取文件大小
	 */
	public static long getFileSize(String path) {
		// -1 means a null path or a directory; a missing file gives 0, because File.length returns
		// 0 for it.
		long length = -1;

		if (path != null) {
			File file = new File(path);
			if (!file.isDirectory()) {
				length = file.length();
			}
		}

		return length;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////

    /**
     * check whether has sd card
     * @return has sd card return true, else return false
     */
    public static boolean isSDcardExist() {
        // Only the mounted state counts; read-only media reports a different state and so gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

	/**
     * get sd card path
     * @return
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    /**
     * 获取指定目录的大小
     * @param f
     * @return
     * @throws IOException
     */
	public static long getDirLength(File f) throws IOException {
		// -1 signals a null argument; any non-null File that is not a regular file is summed
		// starting from 0.
		long length = -1;

		if (f == null) {
			return length;
		}

		if (f.isFile()){
			return f.length();
		}

		length = 0;
		// listFiles returns null when f is not a directory or cannot be listed, so a missing path
		// yields 0.
		File[] files = f.listFiles();
		if (files != null) {
			long size = 0;
			for (File file : files) {
				// Recurses into subdirectories and adds up file lengths: a folder holding a
				// 100-byte file and a subfolder with a 50-byte file gives 150.
				size = (file.isFile() ? file.length() : getDirLength(file));
				length += size;
			}
		}

		return length;
	}

	/**
     * 将一个InputStream里面的数据写入到文件中
     * 
     * @param path
     * @param iStream
     *            需要保存的InputStream
     * @param replace 文件已存在时是否先删除
     * @return
     */
    public static boolean writeFile(InputStream iStream, String path, boolean replace) {
        boolean result = false;
        OutputStream os = null;
        File file = new File(path);
        try {
            // With replace false an existing file is kept, and the check below then returns false
            // without reading the stream.
            if (replace && file.exists()) {
                file.delete();
            }

            // A null stream, or a file that survived deletion, also skips the write and returns
            // false.
            if (!file.exists() && iStream != null) {
                // 以最大字节数不断读取通道中的内容
                byte[] buf = new byte[512];
                // 每次读到的内容的长度
                int len = 0;
                os = new FileOutputStream(file);

                // Copies in 512-byte chunks; -1 marks the end of the stream.
                while ((len = iStream.read(buf)) != -1) {
                    // 写出从通道中读到的数据
                    os.write(buf, 0, len);
                }
                result = true;
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
        } catch (IOException e) {
            LogUtils.e(e);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            IOUtils.close(os);
            // The caller's stream is closed here whether or not it was read, so it cannot be
            // reused after this call.
            IOUtils.close(iStream);
        }
        return result;
    }

    /**
     * 将一个文本信息保存到文件
     * @param text 需要保存的文本
     * @param path 保存文本的路劲
     * @param append 是否追加到原有内容之后
     */
    public static boolean writeFile(String text,String path, boolean append){//写文件
    	boolean result = false;
    	RandomAccessFile raf = null;
    	File file = new File(path);
    	try {
        	if(file.exists()) {
        		if (!append){
        			//替换内容，假如文件存在，就先删除文件
        			file.delete();
        			// With append false the file is recreated empty, and the same seek-to-end
        			// write below fills it, so one path serves both modes.
        			file.createNewFile();
        		}
        	} else {
                /**假如文件不存在，就创建个新文本 */
                file.createNewFile();
            }
        	
            //文件可写时才写入
        	if(file.canWrite()) {
        		
        	    // rw mode keeps the existing bytes; without the seek the write would overwrite
        	    // from offset 0. getBytes encodes with the platform default charset, and a null
        	    // text throws and ends as false.
        	    raf = new RandomAccessFile(file, "rw");
        	    //将记录指针移动到该文件的最后
                raf.seek(raf.length());
                //向文件末尾追加内容
                raf.write(text.getBytes());
                result = true;
        	} 
        } catch(FileNotFoundException e) {
            LogUtils.e(e);
        } catch(IOException e) {
        	LogUtils.e(e);
        } catch(Exception e){
       	 	LogUtils.e(e);
        } finally {
        	IOUtils.close(raf);
        }
        
        return result;
    }
    
    /**
     * 将一个int写入文件
     * @param iValue 需要写入到文件中去的int
     * @param path 需要写入的文件路径
     * @param append 是否追加到原有内容之后
     * @return 是否写入成功
     */
    public static boolean writeFile(int iValue,String path, boolean append){//写文件
    	boolean result = false;
        RandomAccessFile raf = null;
    	File file = new File(path);
    	try {
        	if(file.exists()) {
        		if (!append){
        			//替换内容，假如文件存在，就先删除文件
        			file.delete();
        			file.createNewFile();
        		}
        	} else {
                /**假如文件不存在，就创建个新文本 */
                file.createNewFile();
            }
        	
            //文件可写时才写入
        	if(file.canWrite()) {
        		
        	    // writeInt appends four bytes in big-endian order, so a file written with append
        	    // true holds a sequence of ints, while readInt below returns only the first.
        	    raf = new RandomAccessFile(file, "rw");
        	    //将记录指针移动到该文件的最后
                raf.seek(raf.length());
                //向文件末尾追加内容
                raf.writeInt(iValue);
                result = true;
        	} 
        } catch(FileNotFoundException e) {
            LogUtils.e(e);
        } catch(IOException e) {
        	LogUtils.e(e);
        } catch(Exception e){
       	 	LogUtils.e(e);
        } finally {
        	IOUtils.close(raf);
        }

        return result;
    }
    /**
     * 读取文件中的int值
     * @param path 需要读取的文件路径
     * @return 读取到的int值
     */
    public static Integer readInt(String path){
        // null means the file was missing or unreadable, or held fewer than four bytes, in which
        // case readInt throws EOFException and it is caught as an IOException.
        Integer iValue = null;
        RandomAccessFile raf = null;
        File file = new File(path);
        try{
            if(file.exists() && file.canRead()){
            	
                raf = new RandomAccessFile(file,"r");
                iValue = raf.readInt();
            }
        }catch(FileNotFoundException e){
            LogUtils.e(e);
        }catch(IOException e){
        	LogUtils.e(e);
        }catch(Exception e){
            LogUtils.e(e);
        } finally {
        	IOUtils.close(raf);
        }

        return iValue;
    }

    /**
     * 写文件到properties，<br />
     * 给filePath路径下的文件文件中的key写入值value和说明信息
     * @param filePath 需要写入的文件路径
     * @param key 需要写入的key值
     * @param value 需要写入的String
     * @param comment 对写入内容的说明
     */
    public static void writeProperties(String filePath, String key, String value, String comment){
    	// An empty key or path returns at once and no file is touched.
    	if (StringUtils.isEmpty(key)){
    		return;
    	}
    	
    	if (StringUtils.isEmpty(filePath)){
    		return;
    	}
    	
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File pFile = new File(filePath);
		try {
			if (!pFile.exists() || !pFile.isFile()) {
				// Creates an empty file so the load below has something to read; a missing parent
				// directory makes createNewFile throw, and the method ends after logging.
				pFile.createNewFile();
			}
			fis = new FileInputStream(pFile);
			Properties pp = new Properties();
			pp.load(fis);
			// A null value makes setProperty throw NullPointerException, which none of these catch
			// blocks handle, so it propagates to the caller.
			pp.setProperty(key, value);
			// The output stream is opened only after load has finished, because opening it
			// truncates the file; in the other order the old entries would be lost.
			fos = new FileOutputStream(pFile);
			// store rewrites the whole file with every entry plus comment and timestamp header
			// lines, not just the changed key.
			pp.store(fos, comment);

		} catch (IllegalArgumentException ex) {
			LogUtils.e(ex);
		} catch (IOException ex) {
			LogUtils.e(ex);
		} finally {
		    IOUtils.close(fis);
		    IOUtils.close(fos);
		}
    }
    
	/**
     * 写文件到properties，<br />
     * 给filePath路径下的文件文件中写入mapValue中的键值对和说明信息
     * @param filePath 需要写入的文件路径
     * @param mapValue 需要写入的键值对
     * @param isAppend 要不要在原有内容上扩张
     * @param comment 对写入内容的说明
     */
    public static void writeMap(String filePath, Map<String, String> mapValue, boolean isAppend, String comment){
    	// A null or empty map returns early, so an empty map cannot be used to clear the file.
    	if (mapValue == null || mapValue.size() == 0){
    		return;
    	}

    	if (StringUtils.isEmpty(filePath)){
    		return;
    	}
    	
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File pFile = new File(filePath);
		try {
			if (!pFile.exists() || !pFile.isFile()) {
				pFile.createNewFile();
			}
			
			Properties pp = new Properties();
			// 不追加时原有内容会被覆盖掉
            if (isAppend){    
                // Loading only when appending means keys in mapValue replace old ones with the
                // same name and other old keys survive; otherwise the file ends up holding just
                // mapValue.
                fis = new FileInputStream(pFile);
                pp.load(fis);
            }
            
			// putAll throws NullPointerException for a null key or value, which propagates past
			// these catch blocks.
			pp.putAll(mapValue);
			
			fos = new FileOutputStream(pFile);
			pp.store(fos, comment);

		} catch (IllegalArgumentException ex) {
		    LogUtils.e(ex);
		} catch (IOException ex) {
		    LogUtils.e(ex);
		} finally {
		    IOUtils.close(fis);
		    IOUtils.close(fos);
		}
    }
    
    /**
     * 读取文件，<br />
     * 从filePath路径下的文件中读取key对应的值,如果读取不到则使用defaultValue
     * @param filePath 需要读取的文件路径
     * @param key 需要读取的key值
     * @param defaultValue 默认值
     * @return 读取到的String值
     */
    public static String readProperties(String filePath, String key,String defaultValue){
    	// An empty key or path returns null, not defaultValue.
    	if (StringUtils.isEmpty(key)){
    		return null;
    	}
    	
    	if (StringUtils.isEmpty(filePath)){
    		return null;
    	}

    	String value = null;
		FileInputStream fis = null;
		File pFile = new File(filePath);
		try {
			if (!pFile.exists() || !pFile.isFile()) {
				pFile.createNewFile();
			}
			fis = new FileInputStream(pFile);
			Properties pp = new Properties();
			pp.load(fis);
			// defaultValue is used only when the key is absent; an I/O failure leaves value null
			// instead.
			value = pp.getProperty(key, defaultValue);

		} catch (IOException ex) {
		    LogUtils.e(ex);
		} finally {
		    IOUtils.close(fis);
		}
		return value;
	}
    
    /**
     * 读取文件，<br />
     * 从filePath路径下的文件中读取全部键值对
     * @param filePath 需要读取的文件路径
     * @param defaultValue 未使用
     * @return 读取到的键值对
     */
    public static Map<String, String> readMap(String filePath, String defaultValue){
    	if (StringUtils.isEmpty(filePath)){
    		return null;
    	}

		FileInputStream fis = null;
		File pFile = new File(filePath);
		try {
			if (!pFile.exists() || !pFile.isFile()) {
				pFile.createNewFile();
			}
			fis = new FileInputStream(pFile);
			Properties pp = new Properties();
			pp.load(fis);
			// The raw cast lets every loaded entry be copied into a new HashMap; entries read by
			// load are all strings, so the String types hold for them.
			return new HashMap<String, String>((Map)pp);
		} catch (IllegalArgumentException ex) {
		    LogUtils.e(ex);
		} catch (IOException ex) {
		    LogUtils.e(ex);
		} finally {
		    IOUtils.close(fis);
		}
		// Reached only after a caught exception; a readable empty file returns an empty map
		// instead.
		return null;
	}

	/**
     * 获取pathName路径最后一个节点的名称,如 a.txt则返回a.txt,/a/b/c.txt则返回c.txt<br>
     * @param path 文件路径
     * @param ignoreLast 是否忽略结尾的'/' ,多次递归，如/a/b///，最终会返回b
     * @return
     */
    public static String getPathName(String path, boolean ignoreLast) {
        String result;
        int pos = path.lastIndexOf('/');
        // A path without '/' is already a name, and "/" itself is returned unchanged.
        if(pos == -1 || path.equals("/")){
            result = path;
        } else if (pos == 0 && path.length() > 1) {//唯一的'/'是开头的根目录
            result = path.substring(1);
        } else if (pos == path.length() - 1 && ignoreLast) {
            result = path.substring(0, path.length() - 1);
            result = getPathName(result, ignoreLast);
        } else{
            result = path.substring(pos + 1);
        }
        
        return result;
    }

	/**
	 * 获取app文件目录路径
	 */
	public static String getAppFilesDir() {
		// A folder inside the storage root, e.g. "/storage/emulated/0/Galnetia".
		return isSDcardExist() ? (getSDCardPath() + File.separator + FileUtils.APP_CACHE_DIR_NAME) : getAppFilesDirByData();
	}

	/**
	 * 获取应用程序私有数据的内存路径
	 */
	public static String getAppFilesDirByData() {
		// Depends on UIUtils.getContext() returning a usable Context; this internal directory
		// needs no mount check.
		return UIUtils.getContext().getFilesDir().getAbsolutePath();
	}

	/**
     * Zip压缩文件
     * 
     * @param srcZipPath
     * @param distZipPath
     * @return
     */
    public static boolean zip(String srcZipPath, String distZipPath, String zipEntry) {
        // The zipEntry string becomes the entry's name inside the archive, so the source file's
        // own name is kept only if the caller passes it.
        return zip(new File(srcZipPath), new File(distZipPath), zipEntry);
    }

    /**
     * Zip压缩文件
     * 
     * @param srcZipFile
     * @param distZipFile
     * @return
     */
    public static boolean zip(File srcZipFile, File distZipFile, String zipEntry) {

        boolean result = false;

        //检查源文件
        if (null == srcZipFile || !srcZipFile.exists() || !srcZipFile.canRead()) {
            // A missing or unreadable source returns false before the destination is touched.
            return result;
        }
        
        // The old archive is removed first; opening with append false below would also start it
        // from empty.
        if (distZipFile.exists()) {
            distZipFile.delete();
        }
        
        ZipOutputStream zipOut = null;
        FileOutputStream fOut = null;
        FileInputStream is = null;
        try {
            fOut = new FileOutputStream(distZipFile, false);
            zipOut = new ZipOutputStream(fOut);
            // Exactly one entry is written, so zip packs a single file; a directory source fails
            // to open and the method returns false.
            ZipEntry entry = new ZipEntry(zipEntry);
            zipOut.putNextEntry(entry);

            is = new FileInputStream(srcZipFile);
            // Copies 32 bytes per read; the chunk size affects only the number of calls, not the
            // output.
            byte[] buffer = new byte[32];
            int cnt;
            while ((cnt = is.read(buffer)) != -1) {
                zipOut.write(buffer, 0, cnt);
            }
            zipOut.flush();

            result = true;

        } catch (FileNotFoundException e) {
            LogUtils.e(e);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            IOUtils.close(is);
            // ZipOutputStream必须先于底层输出流关闭，才能写完zip目录
            IOUtils.close(zipOut);
            IOUtils.close(fOut);
        }

        return result;
    }

    // ================================================================================
    // UnCompress
    // ================================================================================
    /**
     * UnZip压缩文件
     * 
     * @param srcZipPath
     * @param distZipPath
     * @return
     */
    public static boolean unZip(String srcZipPath, String distZipPath) {
        return unZip(new File(srcZipPath), new File(distZipPath));
    }

    /**
     * UnZip压缩文件
     * 
     * @param srcZipFile
     * @param distDirFile
     * @return
     */
    public static boolean unZip(File srcZipFile, File distDirFile) {

        boolean result = false;

        //检查源文件和目标文件
        if (null == srcZipFile || null == distDirFile || !srcZipFile.exists() || !srcZipFile.canRead()) {
            // A null source or destination, or a missing or unreadable archive, returns false
            // before anything is created.
            return result;
        }

        FileOutputStream out = null;
        InputStream in = null;
        ZipFile zipFile = null;
        try {

            // ZipFile reads the archive's central directory up front, so a file that is not a
            // valid archive throws ZipException and ends as false.
            zipFile = new ZipFile(srcZipFile);
            @SuppressWarnings("unchecked")
            Enumeration entries = zipFile.entries();
            // One 8 KB buffer is reused for every entry.
            byte[] buf = new byte[8 * 1024];
            // The trailing separator makes the prefix check exact: with target /data/out, an entry
            // resolving to /data/outside does not start with /data/out/ and is skipped.
            String distDirPath = distDirFile.getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {

                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String entryName = zipEntry.getName();
                // Entry names are joined unchanged to the target path; segments such as ../ are
                // resolved only by getCanonicalPath in the check that follows.
                String unZipFileName = distDirFile.getAbsolutePath() + File.separator + entryName;

                // 跳过解压后会落到目标目录之外的条目
                if (!new File(unZipFileName).getCanonicalPath().startsWith(distDirPath)) {
                    continue;
                }

                //如果是目录，则创建目录
                if (zipEntry.isDirectory()) {
                    // Directory entries only create folders; folders for file entries come from
                    // getParentFile().mkdirs().
                    new File(unZipFileName).mkdirs();
                    continue; // a directory entry has no content to write
                } else {
                    //创建父目录
                    new File(unZipFileName).getParentFile().mkdirs();
                }

                File outFile = new File(unZipFileName);

                // 目标是目录时，把条目内容写入该目录下的每个文件
                if (outFile.isDirectory()) {
                    // Each file gets a fresh stream from getInputStream, because the previous one
                    // is used up by the read loop.
                    for (File file : outFile.listFiles()) {
                        out = new FileOutputStream(file);
                        in = zipFile.getInputStream(zipEntry);

                        int len = 0;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        IOUtils.close(out);
                        IOUtils.close(in);
                    }
                } else {
                    // FileOutputStream replaces any existing file, so a later entry with the same
                    // name overwrites an earlier one.
                    out = new FileOutputStream(outFile);
                    in = zipFile.getInputStream(zipEntry);

                    int len = 0;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    // Closing per entry keeps at most one pair of streams open at a time; the
                    // finally block matters mainly when an entry fails midway.
                    IOUtils.close(out);
                    IOUtils.close(in);
                }
            }

            // Each entry's streams are closed once it is written; result becomes true once every
            // entry was visited, including skipped ones.
            result = true;
        } catch (ZipException zipEx) {
            // ZipException is a subclass of IOException, so it has to be caught first; Java
            // rejects a subclass catch that comes after its parent.
            LogUtils.e(zipEx);
        } catch (IOException ioe) {
            LogUtils.e(ioe);
        } finally {
            IOUtils.close(out);
            IOUtils.close(in);
            // Closing zipFile releases the archive handle, after the entry streams it produced
            // have been closed.
            IOUtils.close(zipFile);
        }

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
}
