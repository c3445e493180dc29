/*
 * Keeps byte arrays as files under one absolute cache directory, each keyed by a path relative to
 * it. Each successful get refreshes the file's modification time, so that time serves as its
 * last-use time. When a strategy is set, get first runs ensureStorage, which gathers every file
 * newest first and evicts stale, surplus and oversized ones from the old end. writeFile is a
 * static helper that creates parent directories and deletes a partly written file on failure.
 */
package galmevel.out;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class FileCacheManager
{
   /**
    * Limits: maxSize is total bytes, maxFileInactiveTime is milliseconds since last modification,
    * and maxFileCount is the number of files. If any of the three is zero or negative,
    * ensureStorage fails.
    */
   public static final class CacheStrategy
   {
      long maxSize;
      long maxFileInactiveTime;
      long maxFileCount;

      public CacheStrategy(final long maxSize, final long maxFileInactiveTime, final long maxFileCount) {
         this.maxSize = maxSize;
         this.maxFileInactiveTime = maxFileInactiveTime;
         this.maxFileCount = maxFileCount;
      }

      @Override
      public final String toString() {
         return "{maxSize=" + this.maxSize + ",maxFileInativeTime=" + this.maxFileInactiveTime + ",maxFileCount=" + this.maxFileCount + "}";
      }
   }
   public CacheStrategy strategy;
   String cacheDir;

   /**
    * The directory must start with the separator; a trailing separator is appended so cacheDir +
    * key forms the file path.
    */
   public FileCacheManager(final String cache_dir) {
      super();
      if(cache_dir == null) {
         throw new IllegalArgumentException("cache dir is not set.");
      }
      if (cache_dir.charAt(0) != File.separatorChar) {
         throw new IllegalArgumentException("cache dir is not an absolute path.");
      }
      this.cacheDir = cache_dir;
      if (this.cacheDir.charAt(this.cacheDir.length() - 1) != File.separatorChar) {
         this.cacheDir = this.cacheDir + File.separatorChar;
      }
   }

   /**
    * Returns null when the storage check fails, the file is absent or the read throws; the
    * IOException is printed, not propagated. The storage check runs first, so it may evict the
    * requested file itself.
    */
   public final byte[] get(final String key) {
      if(this.cacheDir == null) {
         return null;
      }
      if(this.strategy != null && !ensureStorage(0L, this.cacheDir, this.strategy)) {
         return null;
      }
      final String path = this.cacheDir + key;
      final File file = new File(path);
      if(!file.exists() || !file.isFile()) {
         return null;
      }
      // Marks the file as most recently used, so later evictions keep it longest.
      file.setLastModified(System.currentTimeMillis());
      byte[] readFile = null;
      try {
         readFile = readFile(path);
      }
      catch (IOException ex) {
         ex.printStackTrace();
      }
      return readFile;
   }
   
   /**
    * Returns null for a missing path or a directory, and throws when the length exceeds
    * Integer.MAX_VALUE. It loops because read may return fewer bytes than asked; end of stream
    * before the array is full raises IOException.
    */
   private static byte[] readFile(final String name) throws IOException {
      boolean b = false;
      byte[] tmp = null;
      final File file = new File(name);
      if (!file.exists() || file.isDirectory()) {
         Log.e("FileCacheManager", "invalid file path");
         return tmp;
      }
      
      FileInputStream fis = null;
      final long length = file.length();
      if (length > 2147483647L) {
         throw new IOException("File is to large " + file.getName());
      }
      try {
         fis = new FileInputStream(file);
         tmp = new byte[(int)length];
         int totalRead;
         int read;
         for (totalRead = 0; totalRead < tmp.length; totalRead += read) {
            read = fis.read(tmp, totalRead, tmp.length - totalRead);
            if (read < 0) {
               break;
            }
         }

         b = (totalRead < tmp.length);
         if (b) {
            throw new IOException("Could not completely read file " + file.getName());
         }
         fis.close();
      } finally {
         if (fis != null) {
            fis.close();
         }
      }
      return tmp;
   }

	/**
	 * The path must contain a separator, since the parent directory is taken as the text before
	 * the last one. Returns false on failure and deletes a partly written file.
	 */
	static boolean writeFile(final String path, final byte[] buffer) {
		boolean success = true;
	    final String dirPath = path.substring(0, path.lastIndexOf(File.separatorChar));
	    final File file = new File(dirPath);
	    if (!file.exists() && !file.mkdirs()) {
	        success = false;
	        Log.e("FileCacheManager", "can not create directory " + dirPath);
	    } else {
	        final File file2 = new File(path);
	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(file2);
	            fos.write(buffer);
	        } catch (IOException ex) {
	            ex.printStackTrace();
	            file2.delete();
	            success = false;
	        }
	        finally {
	            if (fos != null) {
	                try {
	                    fos.close();
	                }
	                catch (IOException ex2) {
	                    ex2.printStackTrace();
	                    success = false;
	                }
	            }
	        }
	    }
	
	    return success;
	}
	
	/**
	 * space is the byte count about to be stored; a negative value returns true without checks.
	 * Eviction runs in three passes (age, count, total size), and any failed deletion, failed
	 * mkdirs or non-directory returns false.
	 */
	static boolean ensureStorage(final long space, final String cacheDir, final CacheStrategy cacheStrategy) {
		if (space < 0L){
			return true;
		}
		if (cacheStrategy.maxSize <= 0L || cacheStrategy.maxFileCount <= 0L || cacheStrategy.maxFileInactiveTime <= 0L){
			return false;
		}
		if (cacheStrategy.maxSize != Long.MAX_VALUE && space > cacheStrategy.maxSize){
			return false;
		}
		if (cacheDir != null && cacheDir.length() > 0) {
			final File file = new File(cacheDir);
			if(!file.exists()) {
				final boolean mkdirs = file.mkdirs();
				if (!mkdirs) {
					return false;
				}
			}
			if (file.isDirectory()) {
				final long currentTimeMillis = System.currentTimeMillis();
				// newest first, oldest last
				final ArrayList<File> files = new ArrayList<File>();
				collectFiles(cacheDir, files);
				// Walks from the oldest end and stops at the first file used within
				// maxFileInactiveTime; as the list is sorted, every file before it is newer.
				for (int i = files.size() - 1; i >= 0; --i) {
					final File file2 = files.get(i);
					if ((currentTimeMillis - file2.lastModified()) <= cacheStrategy.maxFileInactiveTime){
						break;
					}
					if (files.remove(file2) && !file2.delete()){
						return false;
					}
				}
				int fileCount;
				// A positive space counts as one more file about to be added.
				if (space > 0L){
					fileCount = files.size() + 1;
				}else{
					fileCount = files.size();
				}
				if (fileCount > cacheStrategy.maxFileCount) {
					// drop the older half
					int j = files.size() - 1;
					final int half = j / 2;
					for(; j >= half; --j) {
						final File file3 = files.get(j);
						if (files.remove(file3) && !file3.delete()) {
							return false;
						}
					}
				}
				long totalSize = 0L;
				for (final File cached : files) {
					totalSize += cached.length();
				}
				// Drops the oldest remaining file until the new bytes plus the cache fit within
				// maxSize.
				while (space + totalSize > cacheStrategy.maxSize) {
					final File file4 = files.get(files.size() - 1);
					totalSize -= file4.length();
					if (!files.remove(file4) || !file4.delete()){
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Recurses into directories and inserts each regular file so the list stays ordered by
	 * lastModified, newest first; the return value is always true.
	 */
	private static boolean collectFiles(final String name, final ArrayList<File> files) {
		final File file = new File(name);
		if (!file.exists()) {
			return true;
		}
		final File[] listFiles = file.listFiles();
		if (listFiles != null) {
			for (int i = 0; i < listFiles.length; ++i) {
				collectFiles(listFiles[i].getAbsolutePath(), files);
			}
		}else if (file.isFile()) {
			if (file.getName().length() != 0) {
				file.getName().charAt(0);
			}
			// Newer than the head goes first, older than the tail goes last; otherwise the scan
			// from index 1 stops at the first strictly older entry, so ties land after existing
			// equal times.
			if (files.size() == 0 || (files.size() > 0 && file.lastModified() > files.get(0).lastModified())){
				files.add(0, file);
			}else if (files.size() > 0 && file.lastModified() < files.get(files.size() - 1).lastModified()) {
				files.add(file);
			}else {
				int index;
				for (index = 1; index < files.size() && file.lastModified() <= files.get(index).lastModified(); ++index) {}
				files.add(index, file);
			}
		}
		return true;
	}
}
