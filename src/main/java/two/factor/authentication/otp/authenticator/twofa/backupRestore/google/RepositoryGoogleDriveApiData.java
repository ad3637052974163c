package two.factor.authentication.otp.authenticator.twofa.backupRestore.google;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.util.IOUtils;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive file calls of the backup. The backup is one JSON file in the app's hidden appDataFolder.
 * Every call runs off the UI thread and answers with a Task.
 */
public class RepositoryGoogleDriveApiData {
    public static final String BACKUP_FILE_NAME = "authenticator_backup.json";
    private static final String MIME_TYPE = "application/json";
    private static final String APP_FOLDER = "appDataFolder";

    // One thread shared by every repository, so the backup that follows each add never races the
    // previous one (both would find no file and create two).
    private static final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public RepositoryGoogleDriveApiData(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * The newest backup file, or null when this account has none.
     */
    public Task<File> queryBackupFile() {
        return Tasks.call(mExecutor, this::findBackupFile);
    }

    /**
     * Writes the content into the backup file, creating the file the first time.
     */
    public Task<File> saveBackupFile(String content) {
        return Tasks.call(mExecutor, () -> {
            ByteArrayContent media = ByteArrayContent.fromString(MIME_TYPE, content);
            File existing = findBackupFile();
            DriveRequest<File> request = existing == null
                    ? mDriveService.files().create(new File().setName(BACKUP_FILE_NAME).setMimeType(MIME_TYPE)
                    .setParents(Collections.singletonList(APP_FOLDER)), media)
                    : mDriveService.files().update(existing.getId(), new File(), media);
            // One multipart request instead of a resumable upload session.
            request.getMediaHttpUploader().setDirectUploadEnabled(true);
            return request.setFields("id, name, modifiedTime").execute();
        });
    }

    /**
     * The content of the file as text.
     */
    public Task<String> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(mDriveService.files().get(fileId).executeMediaAsInputStream(), out);
            return out.toString("UTF-8");
        });
    }

    private File findBackupFile() throws IOException {
        File newest = null;
        for (File file : mDriveService.files().list()
                .setSpaces(APP_FOLDER)
                .setQ("name = '" + BACKUP_FILE_NAME + "' and trashed = false")
                .setFields("files(id, name, modifiedTime)")
                .execute().getFiles()) {
            if (newest == null || file.getModifiedTime().getValue() > newest.getModifiedTime().getValue())
                newest = file;
        }
        return newest;
    }
}
