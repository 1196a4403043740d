/*
 * Stand-in for the device's removable SD card and the system folder picker, which Robolectric
 * lacks. mount() makes a folder of this machine the app's removable external storage (so
 * ServiceConstants.getExtendedMemoryPath finds it) and registers SdCardProvider in place of the
 * system's external-storage documents provider; answerFolderPicker() answers the app's
 * OPEN_DOCUMENT_TREE request as the system picker does when the user picks the card's root.
 * Robolectric resets both between tests, so mount again in every test.
 * Robolectric's ContentResolver hands query() to the provider's pre-O query methods, which
 * DocumentsProvider makes final and refuses; a plain provider in front passes every call on to
 * SdCardProvider the way the framework's ContentResolver would.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

import static org.robolectric.Shadows.shadowOf;

public final class SdCard {
    public static final String AUTHORITY = SdCardProvider.AUTHORITY;
    /** The card's volume id, as Android names a FAT volume by its serial number. */
    public static final String VOLUME_ID = "0A1B-2C3D";

    private SdCard() {
    }

    /**
     * Mounts folder as the removable SD card of app: getExternalFilesDirs(null) gives
     * folder/Android/data/<package>, which reports removable and mounted, and the documents
     * provider serves folder as volume VOLUME_ID. Returns the card's tree URI.
     */
    public static Uri mount(Application app, File folder) {
        File root = folder.getAbsoluteFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        for (File dir : app.getExternalFilesDirs(null)) {
            if (dir != null) {
                ShadowEnvironment.setExternalStorageRemovable(dir, true);
            }
        }

        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = app.getPackageName();
        info.name = SdCardProvider.class.getName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        SdCardProvider provider = ContentProviderController.of(new SdCardProvider(root, VOLUME_ID))
                .create(info).get();
        ContentProviderController.of(new Front(provider)).create(info);
        return getTreeUri();
    }

    /** The tree URI of the card's root, as the system folder picker returns it. */
    public static Uri getTreeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME_ID + ":");
    }

    /**
     * Answers the activity's pending OPEN_DOCUMENT_TREE request (LoginActivity asks with request
     * code 200) with RESULT_OK and the card's tree URI, as the picker does when the user picks the
     * card. Throws when no such request is pending.
     */
    public static void answerFolderPicker(Activity activity) {
        Intent result = new Intent();
        result.setData(getTreeUri());
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                Activity.RESULT_OK, result);
    }

    /** Passes the resolver's calls on to the documents provider, pre-O queries as O queries. */
    private static class Front extends ContentProvider {
        private final SdCardProvider provider;

        Front(SdCardProvider provider) {
            this.provider = provider;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            return provider.query(uri, projection, queryArgs, signal);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder, CancellationSignal signal) {
            Bundle queryArgs = new Bundle();
            if (sortOrder != null) {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            }
            return provider.query(uri, projection, queryArgs, signal);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            return query(uri, projection, selection, selectionArgs, sortOrder, null);
        }

        @Override
        public String getType(Uri uri) {
            return provider.getType(uri);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return provider.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return provider.openFile(uri, mode);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return provider.openFile(uri, mode, signal);
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            return provider.openAssetFile(uri, mode);
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return provider.openAssetFile(uri, mode, signal);
        }

        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
                throws FileNotFoundException {
            return provider.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }

        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
                CancellationSignal signal) throws FileNotFoundException {
            return provider.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return provider.insert(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return provider.update(uri, values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return provider.delete(uri, selection, selectionArgs);
        }
    }
}
