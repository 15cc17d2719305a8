/*
 * Stand-in for a Firebase Storage object reference (com.google.firebase.storage.StorageReference):
 * getBytes reads the local file that FirebaseStorage mapped the URL to, and fails like the real one
 * when the object is missing or larger than the caller's limit (README).
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

public class StorageReference {
    private final File _file;

    StorageReference(File file) {
        _file = file;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        try {
            if (!_file.isFile())
                throw new FileNotFoundException("Object does not exist: " + _file);
            if (_file.length() > maxDownloadSizeBytes)
                throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded");
            source.setResult(Files.readAllBytes(_file.toPath()));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
