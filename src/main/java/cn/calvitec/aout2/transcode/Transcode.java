/*
 * Runs an ffmpeg command line as a child process on a worker thread and turns its console output
 * into percentage progress for one StatusListener. A bound client sets the callback through
 * TranscodeBinder, then calls doFFmpegTranscode, which copies the arguments, sets running and
 * starts the thread. startServiceForeground posts a foreground notification only while running is
 * true. runFFmpeg reads the total length once and each position line, reports percentages capped
 * at 99, and at the end clears running, leaves the foreground and reports the final status. The
 * callback field and the running flag are shared between the binder caller's thread and the
 * worker.
 */
package cn.calvitec.aout2.transcode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.listener.StatusListener;

import cn.calvitec.aout2.R;
import cn.calvitec.aout2.activity.ExtractAudioActivity;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs ffmpeg for ExtractAudioActivity and reports its progress: 0..99 while it runs, 100 when it
 * succeeds and ExtractAudioActivity.MSG_PROGRESS_ERROR when it cannot start or fails.
 */
public class Transcode extends Service {
    private static final String TAG = "Transcode";
    /**
     * Groups 1 to 3 are hours, minutes and seconds, the last with an optional fraction; this line
     * gives the input's total length.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(\\.\\d+)?)");
    /**
     * Same layout as DURATION, but for the position that each progress line reports.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    /**
     * report reads this on the worker thread, so the listener is called off the main thread; while
     * it is null, progress is dropped.
     */
    public StatusListener progressCallback;

    /**
     * Volatile because the worker clears it while the binder caller's thread reads it in
     * startServiceForeground.
     */
    public volatile boolean running;

    public final TranscodeBinder binder = new TranscodeBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class TranscodeBinder extends Binder implements TranscodeBinderInterface {
        @Override
        public void setProgressCallback(StatusListener callback) {
            progressCallback = callback;
        }

        @Override
        public void doFFmpegTranscode(String[] args, int length) {
            // runFFmpeg overwrites command[0], so only this copy changes and the caller may reuse
            // its array. A length above args.length pads the copy with nulls, and
            // ProcessBuilder.start then throws, which runFFmpeg reports as an error.
            final String[] command = Arrays.copyOf(args, length);
            // Set before the thread starts, so a startServiceForeground call made right after this
            // one already sees true.
            running = true;
            new Thread(() -> runFFmpeg(command)).start();
        }

        @Override
        public void startServiceForeground(Class<?> activity) {
            // Once runFFmpeg has finished, running is false, so no notification is posted that its
            // stopForeground has already passed.
            if (!running) {
                return;
            }
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From Android 8.0 a notification needs a channel; the channel id reuses TAG, and
            // creating a channel that already exists with the same values does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(TAG,
                        getString(R.string.about_activity_app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(Transcode.this, TAG);
            } else {
                builder = new Notification.Builder(Transcode.this);
            }
            // Tapping the notification opens the given activity class; Android 12 and later
            // require a mutability flag on a PendingIntent.
            PendingIntent openActivity = PendingIntent.getActivity(Transcode.this, 0,
                    new Intent(Transcode.this, activity), PendingIntent.FLAG_IMMUTABLE);
            // runFFmpeg's stopForeground(true) removes this notification when the job ends.
            startForeground(1, builder.setSmallIcon(R.drawable.mp3)
                    .setContentTitle(getString(R.string.about_activity_app_name))
                    .setContentText(getString(R.string.transcode_activity_extracting_text))
                    .setContentIntent(openActivity)
                    .build());
        }
    }

    /**
     * args[0] names the program; the ffmpeg of the bytedeco package runs in its place.
     */
    public void runFFmpeg(String[] command) {
        int status = ExtractAudioActivity.MSG_PROGRESS_ERROR;
        try {
            // Loader.load unpacks the bundled ffmpeg executable and returns its path; a missing
            // native part raises UnsatisfiedLinkError, which is caught below.
            command[0] = Loader.load(ffmpeg.class);
            // ffmpeg prints the Duration and time= lines on stderr, so stderr is merged into the
            // stream read below.
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            // The executable's own folder goes on the library path so that its shared libraries
            // load from beside it.
            builder.environment().put("LD_LIBRARY_PATH", new File(command[0]).getParent());
            Process process = builder.start();
            // ffmpeg ends its progress lines with '\r', so lines are split at both line ends.
            Reader reader = new InputStreamReader(process.getInputStream());
            StringBuilder line = new StringBuilder();
            // Stays -1 until a line with a Duration is read; a parsed length of zero leaves the
            // check at 169 open, so the next Duration line is tried.
            double duration = -1;
            int c;
            // The whole output is read to its end, which also keeps the child from blocking on a
            // full pipe.
            while ((c = reader.read()) != -1) {
                // A "\r\n" pair yields an empty line in between; readSeconds returns -1 for it, so
                // nothing is reported.
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (duration <= 0) {
                    duration = readSeconds(line, DURATION);
                }
                double time = readSeconds(line, TIME);
                // Example: Duration 01:02:03.50 gives 3723.5 s and time=00:31:01.75 gives 1861.75
                // s, so 50 is reported. The cap at 99 leaves 100 to a zero exit code alone.
                if (duration > 0 && time >= 0) {
                    report((int) Math.min(99, time * 100 / duration));
                }
                line.setLength(0);
            }
            // A nonzero exit code keeps the error status.
            if (process.waitFor() == 0) {
                status = 100;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "ffmpeg failed", e);
        }
        // Runs after success and after failure alike; running is cleared before the final report,
        // so a listener that reacts to it already sees no job.
        running = false;
        stopForeground(true);
        report(status);
    }

    /**
     * Seconds of the first "hh:mm:ss.xx" that pattern finds in line, or -1 when there is none.
     */
    public static double readSeconds(CharSequence line, Pattern pattern) {
        // find() takes the first match anywhere in the line, not only at its start.
        Matcher m = pattern.matcher(line);
        if (!m.find()) {
            return -1;
        }
        // Example: "Duration: 01:02:03.50" gives 1*3600 + 2*60 + 3.5 = 3723.5 seconds.
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }

    public void report(int status) {
        if (progressCallback != null) {
            progressCallback.onStatus(status);
        }
    }
}
