/*
 * Downloads one file, named by the first execute argument, from the root of a fixed Azure file
 * share into the first document tree the app holds a persisted permission for, creating the target
 * document when it is absent. The constructor captures the permission list on the calling thread.
 * doInBackground does all storage and network work off the UI thread and records success in
 * isDownloaded, which onPostExecute reads to log the outcome. Checked storage, key, URI and I/O
 * errors are caught and printed, leaving isDownloaded false.
 */
package cloud.fentelin.file;

import android.content.Context;
import android.content.UriPermission;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import cloud.ServiceConfig;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.file.CloudFile;
import com.microsoft.azure.storage.file.CloudFileClient;
import com.microsoft.azure.storage.file.CloudFileDirectory;
import com.microsoft.azure.storage.file.CloudFileShare;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.List;

public class FileDownloadFromCloudTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = FileDownloadFromCloudTask.class.getSimpleName();

    private final Context mContext;
    /**
     * Snapshot taken on the constructing thread; doInBackground reads only its first entry.
     */
    private List<UriPermission> uriPermissions;

    private String fileName;
    private String shareName;
    private String folderName;
    /**
     * Set only after cloudFile.download returns, so onPostExecute reports failure for a missing
     * share or any caught exception.
     */
    private boolean isDownloaded = false;

    public FileDownloadFromCloudTask(Context context, final String deviceId) {
        mContext = context;
        uriPermissions = context.getContentResolver().getPersistedUriPermissions();
        folderName = deviceId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute: Starting download....");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Appends a completion or a failure label, chosen by isDownloaded, to the file name.
        LogUtils.d(TAG, fileName + (isDownloaded ? "下載完成" : "下載失敗"));
    }

    @Override
    protected Void doInBackground(String... strings) {
        shareName = ServiceConstants.WIKIDUEBOX_FOLDER_NAME;
        // The first execute argument names the file both in the share root and in the local tree;
        // calling execute with no arguments throws here.
        fileName = strings[0];

        DocumentFile mDocumentFile = null;
        try {
            // Needs at least one persisted tree permission; with an empty list get(0) throws, and
            // that exception is not among those caught below.
            DocumentFile documentFile = DocumentFile.fromTreeUri(mContext,
                    uriPermissions.get(0).getUri());

            mDocumentFile = documentFile.findFile(fileName);
            if (mDocumentFile == null) {
                // Create the target file from its name and extension
                String[] tmpArray = fileName.split("\\.");
                String baseName = fileName;
                String fType = "";
                if (tmpArray.length > 1) {
                    baseName = tmpArray[0];
                    fType = tmpArray[1];
                }

                // xml and mp4 are created by name and type; any other file under its whole name.
                if (fType.equals("xml")) {
                    mDocumentFile = documentFile.createFile("application/xml", baseName);
                } else if (fType.equals("mp4")) {
                    mDocumentFile = documentFile.createFile("video/mp4", baseName);
                } else {
                    mDocumentFile = documentFile.createFile("application/octet-stream", fileName);
                }
            }

            if (documentFile.exists()) {
                Log.d(TAG, "download file to sdcard uri: " + mDocumentFile.getUri());
                // Mode "wt" truncates, and the stream is opened before the share is checked, so an
                // existing file is emptied even when the share is missing.
                OutputStream outputStream = mContext.getContentResolver().openOutputStream(
                        mDocumentFile.getUri(), "wt");

                // Retrieve storage account from connection-string.
                CloudStorageAccount storageAccount =
                        CloudStorageAccount.parse(ServiceConfig.getInstance()
                                .getAzureConnectString());

                // Create the file client.
                CloudFileClient fileClient = storageAccount.createCloudFileClient();

                // Get a reference to the share.
                CloudFileShare share = fileClient.getShareReference(shareName);

                // exists() makes a request to the storage service; a missing share is only logged,
                // leaving isDownloaded false.
                if (share.exists()) {
                    CloudFileDirectory root = share.getRootDirectoryReference();
                    // The file is read from the share root under the same name used locally.
                    CloudFile cloudFile = root.getFileReference(fileName);

                    cloudFile.download(outputStream);
                    isDownloaded = true;
                } else {
                    LogUtils.d(TAG, fileName + " in storage server is not exist.");
                }

                outputStream.flush();
                outputStream.close();

            } else {
                Log.d(TAG, "doInBackground: SD Card is not exist.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }
}
