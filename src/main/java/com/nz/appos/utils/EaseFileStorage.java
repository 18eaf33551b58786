/*
 * Stores data in two places. Raw response strings and byte reads use id + ".cache" files in a
 * hidden .temp folder on external storage, while Java-serialized objects go to files named by id
 * in the app's private files folder. Writers replace any existing file. Readers return null when
 * the file is missing or when reading or decoding fails, and I/O errors are printed rather than
 * thrown. deleteData clears the private storage, and calculateSize with displaySize report how
 * much a file or folder tree takes.
 */
package com.nz.appos.utils;

import android.content.Context;
import android.database.SQLException;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

public class EaseFileStorage {

    public static void writeResponseFile(String id, String response) {
        // mkdir creates just this one folder level. If that fails, opening the file below throws
        // and the error is printed.
        File direct = new File(Environment.getExternalStorageDirectory() + "/.temp/");
        if (!direct.exists()) {
            direct.mkdir();

        }
        File file = new File(Environment.getExternalStorageDirectory() + "/.temp/" + id + ".cache");
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Bytes are encoded with the platform default charset. readResponseFile decodes with
            // new String, which uses the same default, so text round-trips on one device.
            byte[] res = response.getBytes(Charset.defaultCharset());
            fos.write(res);


        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }

    }

    public static void writeObjectFile(Context context, String id, Object ress) {

        // Any old file is deleted before openFileOutput in private mode. If serialize then throws,
        // for example because ress is not Serializable, the newly opened file is left empty.
        File file = new File(context.getFilesDir(), id);
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream fos = context.openFileOutput(id, Context.MODE_PRIVATE)) {
            byte[] res = serialize(ress);
            fos.write(res);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes obj into memory with ObjectOutputStream. obj and everything it references must
     * implement Serializable, or a NotSerializableException reaches the caller.
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(b);
        o.writeObject(obj);
        return b.toByteArray();
    }

    /**
     * Reverses serialize. The caller casts the result, and the stored class must be loadable or
     * ClassNotFoundException is thrown.
     */
    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream b = new ByteArrayInputStream(bytes);
        ObjectInputStream o = new ObjectInputStream(b);
        return o.readObject();
    }

    public static Object readObjectFile(Context context, String id) {
        byte[] byteArray = null;
        byte[] b;

        try {

            File fi = new File(context.getFilesDir(), id);
            // The file is copied in 8192-byte chunks into a growing buffer, so the whole file is
            // held in memory.
            if (fi.exists()) {

                InputStream inputStream = context.openFileInput(id);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                b = new byte[8192];
                int bytesRead = 0;

                while ((bytesRead = inputStream.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                byteArray = bos.toByteArray();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A present but empty file gives a zero-length array, which fails in deserialize and
        // returns null, the same result as a missing file.
        if (byteArray != null) {
            try {
                return deserialize(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the same file as readResponseFile but returns the raw bytes, or null when the .cache
     * file is absent or unreadable.
     */
    public static byte[] readByteArray(String id) {
        byte[] byteArray = null;


        try {
            File fi = new File(Environment.getExternalStorageDirectory() + "/.temp/" + id + ".cache");
            if (fi.exists()) {

                InputStream inputStream = new FileInputStream(Environment.getExternalStorageDirectory() + "/.temp/" + id + ".cache");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int bytesRead = 0;

                while ((bytesRead = inputStream.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                byteArray = bos.toByteArray();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (byteArray != null) {
            return byteArray;


        }
        return null;
    }

    public static String readResponseFile(String id) {
        byte[] byteArray = null;
        byte[] b;

        try {
            File fi = new File(Environment.getExternalStorageDirectory() + "/.temp/" + id + ".cache");
            if (fi.exists()) {

                InputStream inputStream = new FileInputStream(Environment.getExternalStorageDirectory() + "/.temp/" + id + ".cache");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                b = new byte[8192];
                int bytesRead = 0;

                while ((bytesRead = inputStream.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                byteArray = bos.toByteArray();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (byteArray != null) {
            try {
                return new String(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    //to delete files available from the local path
    public static boolean deleteData(Context context, int value, String string) {
        // status starts false and changes only through deletes in modes 1 and 2. Mode 3 and any
        // other value return it as false, and any exception also gives false.
        boolean status = false;
        try {
            // Mode 1 empties one folder, then deletes it. That is the private files folder when
            // string is empty, otherwise getDir(string), which creates the folder if missing. Only
            // direct children are removed, so a non-empty subfolder fails to delete. The result is
            // whether the final folder delete succeeded.
            if (value == 1) {
                File gameDir;
                if (string.equalsIgnoreCase("")) {
                    gameDir = context.getFilesDir();
                } else {
                    gameDir = context.getDir(string, Context.MODE_PRIVATE);
                }
                if (gameDir.isDirectory()) {
                    String[] children = gameDir.list();
                    for (int i = 0; i < children.length; i++) {
                        File childFile = new File(gameDir, children[i]);
                        status = childFile.delete();
                        if (status) {
                            Log.v("Delete Operation", "Success: " + gameDir.getAbsolutePath() + children[i]);
                        } else {
                            Log.v("Delete Operation", "Failed: " + gameDir.getAbsolutePath() + children[i]);
                        }
                    }

                    //to delete the root directory
                    status = gameDir.delete();
                    if (status) {
                        Log.v("Delete Operation", "Success: " + gameDir.getAbsolutePath());
                    } else {
                        Log.v("Delete Operation", "Failed: " + gameDir.getAbsolutePath());
                    }
                }
            } else if (value == 2) {
                // Mode 2 deletes the single named file and returns true only if it existed and was
                // removed.
                File file = new File(context.getFilesDir(), string);
                if (file.exists()) {
                    status = file.delete();
                }
            } else if (value == 3) {
                // Mode 3 removes the direct children of the files folder, keeps the folder itself
                // and leaves status false.
                File gameDir = context.getFilesDir();
                if (gameDir != null) {
                    if (gameDir.isDirectory()) {
                        String[] childFiles = gameDir.list();
                        for (int i = 0; i < childFiles.length; i++) {
                            File child = new File(gameDir, childFiles[i]);
                            child.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    //to calculate the file size recursively from the root
    public static long calculateSize(File storedFile) {
        // Adds up file lengths through every level of subfolders; a folder itself adds nothing.
        // For example, a folder with files of 100 and 200 bytes plus a subfolder holding one
        // 300-byte file gives 600.
        long size = 0;
        //break the root level path to subfiles
        if (storedFile.isDirectory()) {
            for (File file : storedFile.listFiles()) {
                size += calculateSize(file);
            }
        } else {
            size = storedFile.length();
        }

        return size;
    }

    public static void displaySize(File file) {

        String fileSizeDisplay = "";
        DecimalFormat decimalFormat = new DecimalFormat("*.##");
        // Bytes are divided by 1024 to get kilobytes. At 1024 KB or more the value is divided
        // again and labelled Mb, so 1,572,864 bytes is 1536 KB and becomes 1.5 before formatting.
        // The text is only logged.
        double Filesize = ((double) calculateSize(file) / 1024);
        if (Filesize >= 1024) {
            fileSizeDisplay = decimalFormat.format(Filesize / 1024) + " Mb";
        } else {
            fileSizeDisplay = decimalFormat.format(Filesize) + " Kb";
        }
        Log.v("File Size", "" + fileSizeDisplay);
    }

}
