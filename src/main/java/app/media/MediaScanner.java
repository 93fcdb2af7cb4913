package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * The MediaScannerConnection class provides a connection to the 
 * Media Scanner service.  The Media Scanner updates the MediaStore 
 * database.
 */
public class MediaScanner {
  public MediaScannerConnection scanner = null;
  public ScannerClient client = null;
  
  /*
   * The pendingFile is the File object pointing to the file or 
   * directory that needs to be scanned
   */
  public File pendingFile = null;
  /*
   * The mimeType is passed along the recursive scan
   */
  public String mimeType = null;
  /*
   * Files handed to the scanner and not completed yet. The walk counts as one until it ends, so
   * the connection stays open until every file of it is scanned.
   */
  public final AtomicInteger pendingScans = new AtomicInteger();

  /*
   * When creating a MediaScanner, you'll pass in the application 
   * context of the application attempting to update the MediaStore
   */
  public MediaScanner(Context context) {
    /*
     * Create the client that receives the scanner callbacks
     */
    client = new ScannerClient();
    /*
     * Instantiates the Media Scanner connection
     */
    if (scanner == null) {
      // The field initializer has already set scanner to null, so this branch always runs and the
      // connection is always created.
      scanner = new MediaScannerConnection(context, client);
    }
  }
  // Inner class implementing MediaScannerConnectionClient
  public class ScannerClient
      implements MediaScannerConnection.MediaScannerConnectionClient {
    
    /**
     * Walks depth first. Each file is passed to scanFile with a null MIME type, so the mimeType
     * argument only travels down the recursion.
     */
    public final void scanRecursive(File fileOrDirectory, String mimeType) {
      Log.i("MediaScanner", "scan " + fileOrDirectory.getAbsolutePath());
      if (fileOrDirectory.isFile()) {
        // Is a file
        pendingScans.incrementAndGet();
        scanner.scanFile(fileOrDirectory.getAbsolutePath(), null);
        return;
      }
      // Is a directory
      if (fileOrDirectory.listFiles() == null)
        return;
      // Get all the files in this directory
      File[] entries = fileOrDirectory.listFiles();
      // listFiles returns null for an unreadable path or a non-directory, hence the early return
      // above; an empty directory just skips the loop.
      for (File entry : entries) {
        scanRecursive(entry, mimeType);
      }
    }

    /*
     * Called when the connection with the media scanner succeeds
     */
    @Override
    public void onMediaScannerConnected() {
      /*
       * If a file has been submitted for scanning, start a recursive file tree scan     
       * on that file. 
       */
      if (null == pendingFile)
        return;
      // The walk starts only here, because scanFile needs a connected service.
      pendingScans.incrementAndGet();
      scanRecursive(pendingFile, mimeType);
      if (pendingScans.decrementAndGet() == 0)
        scanner.disconnect();
    }
    // When the last file's scan is complete, call disconnect to close down the connection.
    @Override
    public void onScanCompleted(String path, Uri uri) {
      // Runs for every completed file, not once per walk.
      if (pendingScans.decrementAndGet() == 0)
        scanner.disconnect();
    }
  }
}
