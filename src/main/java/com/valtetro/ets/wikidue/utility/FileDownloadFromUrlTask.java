/*
 * Downloads the file at a URL into the folder behind the first persisted URI permission, off the
 * main thread. doInBackground takes the last path segment as the file name, reuses a document of
 * that name or creates one with a MIME type chosen from the suffix, then copies the body in 1 MiB
 * reads while logging and publishing progress. isDownloaded turns true only after the copy
 * finishes, and onPostExecute uses it to report success or failure with the returned name.
 */
package com.valtetro.ets.wikidue.utility;

import android.content.Context;
import android.content.UriPermission;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class FileDownloadFromUrlTask extends AsyncTask<String, Integer, String> {
    private final static String TAG = FileDownloadFromUrlTask.class.getSimpleName();
    private final Context mContext;
    /**
     * Read once when the task is built; permissions granted later are not seen by this task.
     */
    private List<UriPermission> uriPermissions;
    private boolean isDownloaded = false;

    public FileDownloadFromUrlTask(Context context) {
        this.mContext = context;
        this.uriPermissions = context.getContentResolver().getPersistedUriPermissions();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute: Starting download....");
    }

    @Override
    protected String doInBackground(String... strings) {
        String fileName = "";

        int receiveTimes = 0;
        int count = 0;
        int fileLength = 0;
        int total = 0;


        try {
            URL url = new URL(strings[0]);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            fileLength = urlConnection.getContentLength();

            // The body is read from the connection that was just made.
            InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 1024*1024);

            Log.d(TAG, "doInBackground: url = " + url);
            Log.d(TAG, "doInBackground: url.getFIle = " + url.getFile());
            String[] fields = url.getFile().split("/");
            if (fields.length > 0) {
                fileName = fields[fields.length - 1];
            }

            Log.d(TAG, "doInBackground: download fileName= " + fileName);

            // Needs at least one persisted permission; the first in the list is used as the target
            // folder.
            DocumentFile treeDocumentFile = DocumentFile.fromTreeUri(mContext, uriPermissions.get(0).getUri());

            DocumentFile nameExistDocumentFile = treeDocumentFile.findFile(fileName);


            DocumentFile createDocumentFile;
            if (nameExistDocumentFile != null){
                // overwrite the file that already has this name
                createDocumentFile = nameExistDocumentFile;
            } else {
                // The suffix follows the last dot, so "a.b.mp4" gives name "a.b" and suffix "mp4".
                String[] field = fileName.split("\\.");
                String name = "";
                String suffix = "";
                // Without a dot, or with only a trailing one as in "clip.", there is one field and
                // the suffix stays empty; the match below is case-sensitive, so "MP4" also takes
                // the default branch.
                if (field.length > 1)
                {
                    name = fileName.substring(0, fileName.lastIndexOf('.'));
                    suffix = field[field.length - 1];
                }
                // xml and mp4 are created by name and type, and a newly created one is reported by
                // its name without extension. Any other file is created under its whole name.
                switch (suffix) {
                    case "xml":
                        createDocumentFile = treeDocumentFile.createFile("application/xml", name);
                        fileName = name;
                        break;
                    case "mp4":
                        createDocumentFile = treeDocumentFile.createFile("video/mp4", name);
                        fileName = name;
                        break;
                    default:
                        createDocumentFile = treeDocumentFile.createFile("application/octet-stream", fileName);
                        break;
                }

            }


            // Mode "wt" truncates, so an overwritten longer file keeps none of its old bytes after
            // the new content.
            OutputStream output = mContext.getContentResolver().openOutputStream(createDocumentFile.getUri(), "wt");

            byte data[] = new byte[1024*1024];

            while ((count = input.read(data)) != -1) {
                receiveTimes++;
                total += count;
                output.write(data, 0, count);

                String readData = "doInBackground: receive times=" + receiveTimes + ", count=" + count + ", total data:" + total + "/ " + fileLength;
                Log.d(TAG, readData);

                // Values go out as: read number, bytes in this read, bytes so far, content length
                // (-1 when the server sends none).
                publishProgress(receiveTimes, count, total, fileLength);
            }

            output.flush();
            output.close();
            input.close();
            isDownloaded = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // onPostExecute receives whatever name was reached; isDownloaded tells whether it finished.
        return fileName;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The log is in English; the toast gives the same outcome and name in Chinese.
        String downloadComplete = (isDownloaded ? "Download Completed :" : "Download Failed :") + s;
        Log.d(TAG, "onPostExecute: " + downloadComplete);
        Toast.makeText(mContext, (isDownloaded ? "下載完成：" : "下載失敗：") + s, Toast.LENGTH_SHORT).show();
    }
}
