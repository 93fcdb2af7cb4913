package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

// Logs the path and content uri of each scanned file
public final class MediaScanLogger 
    implements MediaScannerConnection.OnScanCompletedListener {
  /**
   * Called once per scanned file; a null uri is concatenated as the text "null" rather than
   * throwing.
   */
  @Override
  public void onScanCompleted(String path, Uri uri) {
    /*
     * if your application needs to be notified of the MediaStore changes
     * resulting from the scan, you can use the uri parameter to 
     * navigate the media database
     */
    Log.i("*******", "Scanned " + path + ":");
    Log.i("*******", "-> uri=" + uri);
  }
}
