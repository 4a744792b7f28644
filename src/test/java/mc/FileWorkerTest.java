/*
 * Checks the file worker against the emulator's roots c and e, which are folders on disk that the
 * tests also write directly. A full file URL names one root. A URL with * as its root is searched
 * on each root. A path starting with / names a file in the midccache folder on root c. Files left
 * by one test stay for the next.
 */
package mc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileWorkerTest {

   static final File C = Phone.root("c");
   static final File E = Phone.root("e");
   // Made beforehand so the cache is on root c whichever root is listed first.
   static final File CACHE = new File(C, "midccache");

   @BeforeClass
   public static void start() {
      CACHE.mkdirs();
      E.mkdirs();
      Phone.start();
   }

   /**
    * Reads a cache file straight from disk, not through the worker, so a test sees what was really
    * written.
    */
   static String cached(String name) throws IOException {
      return Phone.text(Files.readAllBytes(new File(CACHE, name).toPath()));
   }

   @Test
   public void readsFilesByTheirFullUrl() throws IOException {
      Phone.write(new File(C, "notes.txt"), "notes on c");
      Phone.write(new File(E, "notes.txt"), "notes on e");
      assertEquals("notes on c", Phone.text(Main.fileWorker.readBytes("file:///c/notes.txt")));
      // A chunk of 4 makes readAll read "notes on e" in three pieces of 4, 4 and 2 bytes.
      assertEquals("notes on e", Phone.text(Main.readAll(Main.fileWorker.openStream("file:///e/notes.txt"), 4)));
   }

   @Test
   public void aMissingFileByItsFullUrlThrowsCode2() {
      // Both calls must throw a Worker built with code 2, whose message starts "Error 2: "; the *
      // form gives null for a miss instead.
      try {
         Main.fileWorker.readBytes("file:///c/missing.txt");
         fail();
      } catch (Worker e) {
         assertTrue(e.getMessage(), e.getMessage().startsWith("Error 2: "));
      }
      try {
         Main.fileWorker.openStream("file:///c/missing.txt");
         fail();
      } catch (Worker e) {
         assertTrue(e.getMessage(), e.getMessage().startsWith("Error 2: "));
      }
   }

   @Test
   public void findsAFileOnAnyRoot() throws IOException {
      Phone.write(new File(E, "only-e.txt"), "found on e");
      assertEquals("found on e", Phone.text(Main.fileWorker.readBytes("file://*/only-e.txt")));
      assertNull(Main.fileWorker.readBytes("file://*/nowhere.txt"));
      assertNull(Main.fileWorker.openStream("file://*/nowhere.txt"));
   }

   @Test
   public void triesTheRootThatMatchedLastFirst() throws IOException {
      Phone.write(new File(C, "both.txt"), "c");
      Phone.write(new File(E, "both.txt"), "e");
      Phone.write(new File(C, "only-c.txt"), "");
      Phone.write(new File(E, "only-e.txt"), "");
      // Reading only-e.txt makes e the last matching root, so both.txt then comes from e; reading
      // only-c.txt switches it back to c.
      Main.fileWorker.readBytes("file://*/only-e.txt");
      assertEquals("e", Phone.text(Main.fileWorker.readBytes("file://*/both.txt")));
      Main.fileWorker.readBytes("file://*/only-c.txt");
      assertEquals("c", Phone.text(Main.fileWorker.readBytes("file://*/both.txt")));
   }

   @Test
   public void writesToTheCacheAndReadsBack() throws IOException {
      Main.fileWorker.writeStream("/a.txt", new ByteArrayInputStream("cached a".getBytes("UTF-8")));
      Main.fileWorker.writeStream("/a2.txt", new ByteArrayInputStream("cached a2".getBytes("UTF-8")));
      assertEquals("cached a", Phone.text(Main.fileWorker.readBytes("/a.txt")));
      assertEquals("cached a2", Phone.text(Main.readAll(Main.fileWorker.openStream("/a2.txt"), 4)));
      assertEquals("cached a", cached("a.txt"));
   }

   @Test
   public void writingOntoADirectoryWritesNothing() {
      new File(CACHE, "dir").mkdir();
      // A directory already holds this cache name, so the write must leave it a directory, and
      // reading it gives null rather than an error.
      Main.fileWorker.writeStream("/dir", new ByteArrayInputStream(new byte[] {1}));
      assertTrue(new File(CACHE, "dir").isDirectory());
      assertNull(Main.fileWorker.readBytes("/dir"));
   }

   @Test
   public void copiesAResourceIntoTheCacheOnce() throws IOException {
      Main.fileWorker.copyFile("/b.txt", "/res.txt");
      assertEquals("A line bundled in the jar.\n", cached("b.txt"));
      Phone.write(new File(CACHE, "kept.txt"), "kept");
      // kept.txt already exists in the cache, so the copy leaves its text as it was.
      Main.fileWorker.copyFile("/kept.txt", "/res.txt");
      assertEquals("kept", cached("kept.txt"));
   }

   @Test
   public void deletesOneFileOrTheWholeCache() throws IOException {
      Phone.write(new File(CACHE, "d1.txt"), "1");
      Phone.write(new File(CACHE, "d2.txt"), "2");
      Main.fileWorker.deleteEntry("/d1.txt");
      assertFalse(new File(CACHE, "d1.txt").exists());
      assertTrue(new File(CACHE, "d2.txt").exists());
      // A null path empties the cache; the folder itself must remain, or list would return null.
      Main.fileWorker.deleteEntry(null);
      assertEquals(0, CACHE.list().length);
   }
}
