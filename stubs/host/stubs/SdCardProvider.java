/*
 * Stand-in for Android's external-storage documents provider (authority
 * "com.android.externalstorage.documents", the system's ExternalStorageProvider) on the removable
 * SD card volume, which Robolectric lacks. It is backed by a folder on this machine: the document
 * ids are "<volumeId>:<relative path>" (the volume root is "<volumeId>:"), as on a device.
 * It serves what the app does through DocumentFile and ContentResolver: roots, document and
 * children queries, tree checks, creating files and folders, and opening files for read and write.
 * Unlike the system provider, creating a name that already exists returns that document.
 * SdCard registers it; see there.
 */
package stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SdCardProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String[] DEFAULT_ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_AVAILABLE_BYTES,
    };
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE,
    };

    /** Extensions of the MIME types the app creates; MimeTypeMap is empty under Robolectric. */
    private static final Map<String, String> EXTENSIONS = new HashMap<>();

    static {
        EXTENSIONS.put("application/xml", "xml");
        EXTENSIONS.put("video/mp4", "mp4");
    }

    private final File root;
    private final String volumeId;

    public SdCardProvider(File root, String volumeId) {
        this.root = root;
        this.volumeId = volumeId;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Only one root, the card, is listed here; the system provider also lists the device's
        // primary shared storage and any other mounted volumes.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        result.newRow()
                .add(Root.COLUMN_ROOT_ID, volumeId)
                .add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_CREATE
                        | Root.FLAG_SUPPORTS_IS_CHILD)
                .add(Root.COLUMN_TITLE, "SD card")
                .add(Root.COLUMN_DOCUMENT_ID, volumeId + ":")
                .add(Root.COLUMN_AVAILABLE_BYTES, root.getUsableSpace());
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        addRow(result, documentId, getFile(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        File parent = getFile(parentDocumentId);
        String[] names = parent.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                File child = new File(parent, name);
                addRow(result, getDocumentId(child), child);
            }
        }
        return result;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        try {
            String parent = getFile(parentDocumentId).getCanonicalPath();
            String child = getFile(documentId).getCanonicalPath();
            return child.equals(parent) || child.startsWith(parent + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File parent = getFile(parentDocumentId);
        String name = displayName;
        if (!Document.MIME_TYPE_DIR.equals(mimeType)) {
            String extension = getExtension(mimeType);
            if (extension != null && !name.toLowerCase(Locale.ROOT).endsWith("." + extension)) {
                name = name + "." + extension;
            }
        }
        File file = new File(parent, name);
        if (!file.exists()) {
            boolean created;
            try {
                created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException("Failed to create " + file, e);
            }
            if (!created) {
                throw new IllegalStateException("Failed to create " + file);
            }
        }
        return getDocumentId(file);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        int flags = ParcelFileDescriptor.parseMode(mode);
        if ("w".equals(mode)) {
            // As the system provider does, "w" writes the file anew.
            flags |= ParcelFileDescriptor.MODE_TRUNCATE;
        }
        return ParcelFileDescriptor.open(getFile(documentId), flags);
    }

    private void addRow(MatrixCursor result, String documentId, File file) {
        // Directories and files get no delete or rename flags here, and this provider does not
        // override deleteDocument or renameDocument, so those calls end in DocumentsProvider's
        // UnsupportedOperationException, while the system provider supports both.
        int flags;
        String mimeType;
        if (file.isDirectory()) {
            flags = Document.FLAG_DIR_SUPPORTS_CREATE;
            mimeType = Document.MIME_TYPE_DIR;
        } else {
            flags = Document.FLAG_SUPPORTS_WRITE;
            mimeType = getMimeType(file.getName());
        }
        // The root's display name is the fixed text "SD card"; the system provider takes it from
        // the volume's own description.
        String displayName = file.equals(root) ? "SD card" : file.getName();
        result.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, mimeType)
                .add(Document.COLUMN_DISPLAY_NAME, displayName)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length());
    }

    private File getFile(String documentId) throws FileNotFoundException {
        int split = documentId.indexOf(':');
        if (split < 0 || !documentId.substring(0, split).equals(volumeId)) {
            throw new FileNotFoundException("No volume for " + documentId);
        }
        String path = documentId.substring(split + 1);
        File file = path.isEmpty() ? root : new File(root, path);
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId + " at " + file);
        }
        return file;
    }

    private String getDocumentId(File file) {
        String rootPath = root.getAbsolutePath();
        String path = file.getAbsolutePath();
        String relative = path.equals(rootPath) ? "" : path.substring(rootPath.length() + 1);
        return volumeId + ":" + relative.replace(File.separatorChar, '/');
    }

    private static String getExtension(String mimeType) {
        // As on the system provider, the default type adds no extension to the name given.
        if (mimeType == null || mimeType.isEmpty() || "application/octet-stream".equals(mimeType)) {
            return null;
        }
        String extension = EXTENSIONS.get(mimeType);
        return extension != null ? extension : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            for (Map.Entry<String, String> entry : EXTENSIONS.entrySet()) {
                if (entry.getValue().equals(extension)) {
                    return entry.getKey();
                }
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "application/octet-stream";
    }
}
