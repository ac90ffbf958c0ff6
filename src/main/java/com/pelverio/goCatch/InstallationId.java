/*
 * Returns an identifier for this install. It is kept in a file named INSTALLATION in the app's
 * files directory and cached in a static field after the first read. The first call with no file
 * writes the device's ANDROID_ID, or a random UUID when that value is empty, "0" or cannot be
 * read. The method is synchronized on the class, so two threads cannot both create the file at
 * once.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    private static String installationId = null;

    public synchronized static String getInstallationId(Context context) {
        //if installations id already exist, then return
        //the existing installation id
        if (installationId != null) {
            return installationId;
        }
        //the file holding the installation ID
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        try {
            //if file doesnt exist for some reason,
            //create one
            if (!installation.exists()) {
                createInstallationFile(context, installation);
            }
            //read the ID from the file
            installationId = readInstallationId(installation);
        } catch (Exception e) {
            // Any I/O failure is rethrown unchecked. The cache stays null, so the next call tries
            // again.
            throw new RuntimeException(e);
        }
        //return the installation Id
        return installationId;
    }

    private static String readInstallationId(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The whole file is read; its length is cast to int.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Both the write and this read use the platform default charset, so the bytes round-trip
        // to the same string.
        return new String(bytes);
    }

    private static void createInstallationFile(Context context, File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id;
        try {
            id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        catch(Exception e){
            id = "";
        }
        // For example, a null, "" or "0" ANDROID_ID is replaced by a 36-character random UUID
        // string.
        if(TextUtils.isEmpty(id) || "0".equals(id)) {
            id = UUID.randomUUID().toString();
        }
        out.write(id.getBytes());
        out.close();
    }
}
