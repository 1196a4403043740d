/*
 * Copies the root of an Azure file share into DOWNLOAD_COURSE_ROOT_PATH. Files at the share root
 * are saved directly under that path, and each top-level directory is copied one level deep into a
 * local folder of the same name. The walk writes its progress into instance fields that are
 * overwritten for every item. Errors from a single transfer are printed and the walk moves on,
 * while any other failure ends it.
 */
package cloud.fentelin.file;

import android.os.AsyncTask;

import cloud.ServiceConfig;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.file.CloudFile;
import com.microsoft.azure.storage.file.CloudFileClient;
import com.microsoft.azure.storage.file.CloudFileDirectory;
import com.microsoft.azure.storage.file.CloudFileShare;
import com.microsoft.azure.storage.file.ListFileItem;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.File;
import java.io.IOException;

public class FileGettingStartedTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "FileGettingStartedTask";
    private String fileName = "";
    private String filePath = "";
    private String subFileName = "";
    private String subFilePath = "";
    private String downloadedFilePath = "";

    private String shareName = "";
    private String permission = "";
    private String course_file = "";

    public String getShareName() {
        return shareName;
    }

    /**
     * Must be set before execute; doInBackground reads the share name and ignores the execute
     * arguments.
     */
    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getCourse_file() {
        return course_file;
    }

    public void setCourse_file(String course_file) {
        this.course_file = course_file;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // Retrieve storage account from connection-string.
            CloudStorageAccount storageAccount =
                    CloudStorageAccount.parse(ServiceConfig.getInstance().getAzureConnectString());

            // Create the file client.
            CloudFileClient fileClient = storageAccount.createCloudFileClient();

            // Get a reference to the file share
            CloudFileShare share = fileClient.getShareReference(shareName);

            // mkdir creates only the last level, so DOWNLOAD_COURSE_ROOT_PATH must already exist
            // for this to succeed.
            File folder = new File(ServiceConstants.DOWNLOAD_COURSE_ROOT_PATH + File.separator + shareName);
            if(!folder.exists()) {
                System.out.println("create dir " + folder.getPath());
                folder.mkdir();
            }

            // Get a reference to the root directory for the share.
            CloudFileDirectory rootDir = share.getRootDirectoryReference();

            for (ListFileItem fileItem : rootDir.listFilesAndDirectories()) {
                LogUtils.d(TAG, fileItem.getUri().getPath());
                filePath = fileItem.getUri().getPath();
                // Keeps the text after the last separator, "/" on Android as in URI paths:
                // "/course/lesson1/intro.mp4" gives "intro.mp4" and the directory path
                // "/course/lesson1" gives "lesson1".
                fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                LogUtils.d(TAG, filePath + " => " + fileName);
                // Built for every item; for a directory it is replaced by references inside the
                // inner loop.
                CloudFile file = rootDir.getFileReference(fileName);
                // Handling directory
                if (fileItem instanceof CloudFileDirectory) {
                    // sub folder
                    CloudFileDirectory fileDirectory = rootDir.getDirectoryReference(fileName);

                    // Lists one level only; an entry that is itself a directory is still passed to
                    // downloadFile as a file.
                    for (ListFileItem fItem : fileDirectory.listFilesAndDirectories()) {
                        subFilePath = fItem.getUri().getPath();
                        subFileName = subFilePath.substring(subFilePath.lastIndexOf(File.separator) + 1);
                        file = fileDirectory.getFileReference(subFileName);
                        LogUtils.d(TAG, subFilePath + " => " + subFileName);

                        // check folder exist or not
                        File destFolder = new File(ServiceConstants.DOWNLOAD_COURSE_ROOT_PATH + fileName);
                        if(!destFolder.exists()) {
                            System.out.println("create dir " + destFolder.getPath());
                            destFolder.mkdir();
                        }

                        // download file to local storage
                        downloadedFilePath = String.format("%s%s", ServiceConstants.DOWNLOAD_COURSE_ROOT_PATH,
                                fileName + File.separator + subFileName);
                        downloadFile(downloadedFilePath, file);
                        // Cleared after each call; downloadFile logs this field, not its argument,
                        // so the field must hold the path before the call.
                        downloadedFilePath = "";
                    }
                } else {
                    // validate and create folder
                    File destFolder = new File(ServiceConstants.DOWNLOAD_COURSE_ROOT_PATH);
                    if(!destFolder.exists())
                        destFolder.mkdir();
                    // download file to local storage
                    downloadedFilePath = String.format("%s%s",ServiceConstants.DOWNLOAD_COURSE_ROOT_PATH, fileName);

                    downloadFile(downloadedFilePath, file);
                    downloadedFilePath = "";
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        LogUtils.d(TAG, "FileGettingStartedTask ==== Downloaded Done");
    }

    /**
     * Logs first, then skips empty paths; storage and I/O errors from the transfer are printed and
     * swallowed so the walk continues with the next item.
     */
    private void downloadFile(String path, CloudFile fileReference) throws Exception {
        System.out.println(String.format("\tDownload the fully uploaded file from \"%s\" to \"%s\".",
                fileReference.getUri().toURL(), downloadedFilePath));
        if(path.equals(""))
            return;
        File downloadedFile = new File(path);
        // Registers the path for deletion when the JVM exits normally.
        downloadedFile.deleteOnExit();
        try {
            fileReference.downloadToFile(path);
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
