/*
 * Handles each start command on its own worker thread: a blocking Retrofit call fetches the URL,
 * the body streams to disk through an 8 KB buffer, and the result is then renamed into place or
 * unpacked. Failures, including non-2xx answers, are only logged. Each thread passes its own start
 * id to stopSelf, so a download that finishes early does not end the service while a later command
 * is still running.
 */
package com.ht.mangalmay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.ht.mangalmay.helper.RetrofitInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads the URL extra to <external storage>/mangalmay/<PATH> on a worker thread, then stops
 * itself. A .zip is unpacked into <external storage>/mangalmay/ instead: its entries carry their
 * folders, e.g. "Offline Sandhya/morning/1_Prarthana.mp3".
 */
public class DownloadManager extends Service {

    /**
     * The service is started only; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("URL");
        String title = intent.getStringExtra("TITLE");
        // PATH is relative to the mangalmay folder; for a zip only its parent folder matters, as
        // the unpack target.
        File file = new File(Environment.getExternalStorageDirectory() + "/mangalmay", intent.getStringExtra("PATH"));
        new Thread(() -> {
            // The download goes to a .part file, so a failed one leaves no file under PATH
            File temp = new File(file.getPath() + ".part");
            try {
                // execute() blocks, which is why the call runs on this thread and not on the main
                // thread that calls onStartCommand.
                Response<ResponseBody> response = RetrofitInterface.retrofit.create(RetrofitInterface.class).downloadFile(url).execute();
                // A non-2xx answer becomes an IOException, so it takes the same log-and-delete
                // path as a network error.
                if (!response.isSuccessful())
                    throw new IOException("HTTP " + response.code());
                // Creates the parent folders first, because the .part file is opened beside the
                // final file.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    copy(in, out);
                }
                // The zip check looks at the URL, not at PATH, so the saved name's extension does
                // not choose the branch.
                if (url.endsWith(".zip"))
                    unzip(temp, file.getParentFile());
                else if (!temp.renameTo(file))
                    throw new IOException("cannot rename " + temp);
            } catch (IOException e) {
                Log.e("DownloadManager", title + ": " + e);
            }
            // Runs after success and after an IOException: after a rename the .part no longer
            // exists, and after an unzip or a failure it is removed.
            temp.delete();
            // stopSelf(startId) stops the service only if no later start has arrived.
            stopSelf(startId);
        }).start();
        // If the process is killed, the service is not restarted and the download is not retried.
        return START_NOT_STICKY;
    }

    /**
     * Entry names resolve against folder, so nested names recreate their folders; directory
     * entries only create folders.
     */
    private void unzip(File zipFile, File folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes one entry and leaves the stream ready for getNextEntry.
                    copy(zip, os);
                }
            }
        }
    }

    /**
     * Copies until the end of the stream and closes neither stream; callers close them with
     * try-with-resources.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
