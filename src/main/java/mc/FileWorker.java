package mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileWorker extends Worker {

   private static String cacheDir = null;
   private static String lastRoot = null;

   /**
    * Returns an open stream, or null when the cache directory can't be found, the file is missing
    * or is a directory, or access is denied; for a relative path, "/a.dat" is opened as cacheDir +
    * "/a.dat".
    */
   protected final InputStream openStream(String path) {
      FileConnection file = null;
      if(path.startsWith("file://")) {
         file = this.locateFile(path);
         if(file == null) {
            return null;
         }
      } else {
         if(this.cacheDirMissing()) {
            return null;
         }

         path = new StringBuffer().append(cacheDir).append(path).toString();
      }

      InputStream in;
      try {
         // A connection from locateFile is used without this check; otherwise the file must exist
         // and not be a directory.
         if(file != null || (file = (FileConnection)Connector.open(path, Connector.READ)).exists() && !file.isDirectory()) {
            in = file.openInputStream();
            file.close();
            // Nulled so the finally block does not close the connection a second time; the caller
            // owns the returned stream.
            file = null;
            return in;
         }
      } catch (SecurityException e) {
         return null;
      } catch (IOException e) {
         throw new Worker(2, e);
      } finally {
         // Runs on every exit; on the success path file is already null.
         Main.closeConnection(file);
      }

      return null;
   }

   /**
    * Same lookup as openStream, but reads the whole file into memory with Main.readAll, passing
    * 1024, and returns the bytes.
    */
   protected final byte[] readBytes(String path) {
      FileConnection file = null;
      if(path.startsWith("file://")) {
         file = this.locateFile(path);
         if(file == null) {
            return null;
         }
      } else {
         if(this.cacheDirMissing()) {
            return null;
         }

         path = new StringBuffer().append(cacheDir).append(path).toString();
      }

      try {
         if(file != null || (file = (FileConnection)Connector.open(path, Connector.READ)).exists() && !file.isDirectory()) {
            InputStream in = file.openInputStream();
            file.close();
            file = null;
            return Main.readAll(in, 1024);
         }
      } catch (SecurityException e) {
         return null;
      } catch (IOException e) {
         throw new Worker(2, e);
      } finally {
         Main.closeConnection(file);
      }

      return null;
   }

   /**
    * Copies in into cacheDir + path, creating the file if it does not exist; an existing directory
    * of that name is left alone. Once a cache directory is known, in is closed on every path,
    * including the directory return.
    */
   protected final void writeStream(String path, InputStream in) {
      if(this.cacheDirMissing()) {
         ;
      } else {
         FileConnection file = null;
         OutputStream out = null;

         try {
            file = (FileConnection)Connector.open(new StringBuffer().append(cacheDir).append(path).toString());
            if(!file.exists()) {
               file.create();
            } else if(file.isDirectory()) {
               return;
            }

            out = file.openOutputStream();
            copy(in, out);
            // Each stream and the connection is nulled right after closing so the finally block
            // skips it.
            in.close();
            in = null;
            out.close();
            out = null;
            file.close();
            file = null;
         } catch (SecurityException e) {
            return;
         } catch (IOException e) {
            throw new Worker(2, e);
         } finally {
            Main.closeInput(in);
            Main.closeOutput(out);
            Main.closeConnection(file);
         }

      }
   }

   // Creates the cache file from the given resource unless it already exists.
   protected final void copyFile(String path, String resource) {
      if(this.cacheDirMissing()) {
         ;
      } else {
         FileConnection file = null;
         OutputStream out = null;
         InputStream in = null;

         try {
            file = (FileConnection)Connector.open(new StringBuffer().append(cacheDir).append(path).toString());
            if(!file.exists()) {
               // Only a newly created file is filled; an existing file, even an empty one, is kept
               // as it is.
               file.create();
               out = file.openOutputStream();
               in = Main.openResource(resource);
               copy(in, out);
               in.close();
               in = null;
               out.close();
               out = null;
               file.close();
               file = null;
            }
         } catch (SecurityException e) {
            return;
         } catch (IOException e) {
            throw new Worker(2, e);
         } finally {
            Main.closeInput(in);
            Main.closeOutput(out);
            Main.closeConnection(file);
         }

      }
   }

   // A null path clears the whole cache directory.
   protected final void deleteEntry(String path) {
      if(this.cacheDirMissing()) {
         ;
      } else {
         if(path == null) {
            this.deleteAll();
         } else {
            this.deleteFile(path);
         }

      }
   }

   /**
    * Lists the cache directory and deletes its entries one by one; the first IOException stops the
    * loop and is rethrown wrapped.
    */
   private void deleteAll() {
      FileConnection dir = null;

      try {
         // Directory URLs end in '/', so one is appended to cacheDir.
         dir = (FileConnection)Connector.open(new StringBuffer().append(cacheDir).append('/').toString());
         Enumeration entries = dir.list();

         while(entries.hasMoreElements()) {
            // Entry names come without a leading separator, so '/' is added to match the relative
            // form deleteFile takes.
            this.deleteFile(new StringBuffer().append('/').append((String)entries.nextElement()).toString());
         }

         dir.close();
         dir = null;
      } catch (SecurityException e) {
         return;
      } catch (IOException e) {
         throw new Worker(2, e);
      } finally {
         Main.closeConnection(dir);
      }

   }

   /**
    * Deletes cacheDir + path, where path is relative, e.g. "/a.dat"; an IOException from opening
    * or deleting is rethrown wrapped.
    */
   private void deleteFile(String path) {
      FileConnection file = null;

      try {
         file = (FileConnection)Connector.open(new StringBuffer().append(cacheDir).append(path).toString());
         file.delete();
         file.close();
         file = null;
      } catch (SecurityException e) {
         return;
      } catch (IOException e) {
         throw new Worker(2, e);
      } finally {
         Main.closeConnection(file);
      }

   }

   /**
    * Reads until read returns -1 and writes only the bytes just read, so a final partial block,
    * e.g. 300 of 1024, is written exactly; neither stream is closed here.
    */
   private static void copy(InputStream in, OutputStream out) throws IOException {
      byte[] buffer = new byte[1024];

      while(true) {
         int read;
         if((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            continue;
         }

         return;
      }
   }

   // "file://*" searches every root for the path, starting with the root that matched last.
   private FileConnection locateFile(String path) {
      FileConnection file;
      if(path.startsWith("file://*")) {
         path = path.substring(8);
      } else if(path.startsWith("file://")) {
         try {
            return (FileConnection)Connector.open(path, Connector.READ);
         } catch (SecurityException e) {
            return null;
         } catch (IOException e) {
            return null;
         }
      }

      while(path.startsWith("/")) {
         path = path.substring(1);
      }

      // The last matching root is tried first; a miss or an error there falls through to the full
      // scan.
      if(lastRoot != null) {
         try {
            if((file = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(lastRoot).append(path).toString(), Connector.READ)).exists() && !file.isDirectory()) {
               return file;
            }

            Main.closeConnection(file);
         } catch (SecurityException e) {
            ;
         } catch (IOException e) {
            ;
         }
      }

      Enumeration roots = FileSystemRegistry.listRoots();

      while(roots.hasMoreElements()) {
         String root;
         // The last root is skipped here because it was already tried.
         if(!(root = (String)roots.nextElement()).equals(lastRoot)) {
            FileConnection candidate = null;

            try {
               if(!(candidate = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(root).append(path).toString(), Connector.READ)).exists() || candidate.isDirectory()) {
                  Main.closeConnection(candidate);
                  continue;
               }

               // Remembered so the next wildcard lookup starts with this root.
               lastRoot = root;
               return candidate;
            } catch (SecurityException e) {
               ;
            } catch (IOException e) {
               ;
            }
         }
      }

      return null;
   }

   // Returns true when no root offers a usable cache directory.
   private boolean cacheDirMissing() {
      // Once found, the directory is reused; otherwise roots are tried in listRoots order and the
      // first usable one wins.
      if(cacheDir != null) {
         return false;
      } else {
         Enumeration roots = FileSystemRegistry.listRoots();

         while(roots.hasMoreElements()) {
            this.tryCacheRoot((String)roots.nextElement());
            if(cacheDir != null) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Sets cacheDir when this root holds, or can be given, a "midccache" directory; a plain file of
    * that name, or any exception, leaves cacheDir null so the caller tries the next root.
    */
   private void tryCacheRoot(String root) {
      FileConnection dir = null;

      try {
         String dirPath = new StringBuffer().append("file:///").append(root).append("midccache").toString();
         // True when nothing of that name exists yet or it is already a directory.
         if(!(dir = (FileConnection)Connector.open(new StringBuffer().append(dirPath).append('/').toString())).exists() || dir.isDirectory()) {
            if(!dir.exists()) {
               dir.mkdir();
            }

            // Checked again after mkdir, so only a confirmed directory is stored.
            if(dir.exists() && dir.isDirectory()) {
               cacheDir = dirPath;
            }

            return;
         }

         dir.close();
         dir = null;
      } catch (SecurityException e) {
         return;
      } catch (IOException e) {
         return;
      } finally {
         Main.closeConnection(dir);
      }

   }
}
