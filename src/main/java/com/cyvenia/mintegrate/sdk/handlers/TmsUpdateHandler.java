/*
 * Drives a terminal configuration update from start to finish: it asks the server which files
 * apply, downloads each one through a background service, then installs them on the card reader
 * batch by batch. startValidation passes a TmsValidation result to TmsValidationCallback, which
 * calls queueFiles. queueFiles groups the files into one FileBatch per response key and fills a
 * single download queue. Each finished download starts the next one until the queue is empty. Then
 * startStreaming sends the head batch to the reader; Customization batches are checked by MAC
 * instead of installed. onComplete drops the head batch and then finishes, streams the batch after
 * a Customization batch, or restarts the reader.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAInstallConfigureFilesService;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAVerifyMACService;
import com.cyvenia.mintegrate.core.models.TmsFile;
import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateReceiver;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateService;
import com.cyvenia.mintegrate.sdk.utils.FileStorage;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TmsUpdateHandler implements
        MIURAInstallConfigureFilesService.MIURAInstallConfigureFilesListener,
        MIURAVerifyMACService.MiuraVerifyMacServiceListener,
        AutoUpdateReceiver.Listener {

    private static final String NOT_REGISTERED_MESSAGE = "AutoUpdate service is not registered in AndroidManifest file";
    private final String tag = TmsUpdateHandler.class
            .getSimpleName();
    /**
     * Set by TmsValidationCallback on a 200 or 201 reply. processResponseData reads its data map,
     * so that reply must arrive first.
     */
    TMSResponse tmsResponse;
    /**
     * String representation of streaming file types
     */
    private final String customizationKey = "Customization";
    /**
     * File service used to install files
     */
    MIURAInstallConfigureFilesService installService;
    /**
     * Non-null only while a validation is in flight. TmsValidationCallback clears it on either
     * outcome, and reset cancels it if it is still set.
     */
    com.cyvenia.mintegrate.sdk.validations.TmsValidation tmsValidation;
    /**
     * The batch being streamed. When startStreaming sets it, it is always the head of batches.
     */
    private FileBatch currentBatch;
    /**
     * Set when the download queue empties. Cleared in reset and after the last batch installs.
     */
    public boolean allDownloaded = false;
    private TmsFile currentFile;
    /**
     * A flat download queue over every batch, consumed head first by startNextDownload.
     * startValidation clears batches but not this queue.
     */
    private LinkedList<TmsFile> pendingFiles = new LinkedList<>();
    /**
     * Holds one entry per response key, in map iteration order. startStreaming and onComplete
     * always act on the head.
     */
    private LinkedList<FileBatch> batches = new LinkedList<>();
    private AutoUpdateReceiver updateReceiver;
    private MIURAVerifyMACService macVerifyService;
    private MIURAGetDeviceInfoResponse deviceInfo;
    private String deviceSerial;
    /**
     * Name of the batch being streamed, used in the onProgress status text.
     */
    private String currentType = "";
    /**
     * The last Customization-typed file seen by queueFiles. onComplete saves its name and version
     * to shared preferences.
     */
    private TmsFile terminalSettingsFile;
    TmsListener listener;
    /**
     * Set by TmsValidationCallback after a 200 reply with files; a later 200 reply with files
     * while it is still set is reported as error 45009. startStreaming(true) on a Customization
     * batch clears it.
     */
    boolean tmsValidated = false;
    /**
     * Set on a 200 reply with no batches and passed through to onFinished. Neither reset nor
     * anything else here clears it.
     */
    boolean emptyResponseReceived = false;

    public TmsUpdateHandler(TmsListener listener) {
        this.listener = listener;
        updateReceiver = new AutoUpdateReceiver(new Handler());
        // Fails fast with IllegalStateException when AutoUpdateService is not declared, because
        // every download depends on starting it.
        if (!com.cyvenia.mintegrate.sdk.utils.Validators
                .isAutoUpdateServiceAvailable(SdkSettings.getAppContext())) {
            throw new IllegalStateException(NOT_REGISTERED_MESSAGE);
        }
        installService = new MIURAInstallConfigureFilesService(this,
                ReaderController.getInstance().getConnector());
    }

    public void setDeviceInfo(MIURAGetDeviceInfoResponse deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void processResponseData() {
        // Queues the reply's files again and starts downloading, adding to any batches already
        // present.
        queueFiles(tmsResponse.getData());
    }

    private boolean isCustomization(String type) {
        // The match ignores case, so "customization" and "CUSTOMIZATION" both count.
        return !type.isEmpty() && type.equalsIgnoreCase(customizationKey);
    }

    boolean hasOnlyCustomization(TMSResponse tmsResponse) {
        // True only when the map has exactly one key and that key equals Customization, ignoring
        // case. An empty map, or one keyed Customization and A, gives false.
        if (tmsResponse.getData().size() == 1) {
            for (Map.Entry<String, List<TmsFile>> entry : tmsResponse
                    .getData().entrySet()) {
                if (entry.getKey().equalsIgnoreCase(customizationKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The flag is passed to TmsValidationCallback as its force value, which decides whether a
     * first reply holding more than a Customization batch is refused.
     */
    public void startValidation(boolean skipCustomization) {
        if (listener != null) {
            listener.onValidationStart();
        }

        tmsValidation = new com.cyvenia.mintegrate.sdk.validations.TmsValidation(deviceInfo);
        batches.clear();
        tmsValidation.start(new TmsValidationCallback(this, skipCustomization));
    }

    void queueFiles(Map<String, List<TmsFile>> data) {
        // Each map key becomes one FileBatch. Each file goes both to the download queue and, as a
        // copy with its local storage path, into the batch keyed by file name. If two files in one
        // key share a name, both are downloaded but the batch keeps only the later one.
        for (Map.Entry entry : data.entrySet()) {
            final FileBatch batch = new FileBatch();
            batch.setName((String) entry.getKey());
            for (TmsFile file : (List<TmsFile>) entry.getValue()) {
                pendingFiles.add(file);
                AppLogger.debug(tag, "filename:" + file.getFileName());
                // copy service file to internal file for future use
                TmsFile internalFile = new TmsFile();
                internalFile.setFileType(file.getFileType());
                internalFile.setMac(file.getMac());
                internalFile.setVersion(file.getVersion());
                internalFile.setFileName(file.getFileName());
                internalFile.setDownloadPath(file.getDownloadPath());
                internalFile.setLocalPath(FileStorage.getLocalPath(SdkSettings.getAppContext(), file.getFileName()));
                batch.getFiles().put(file.getFileName(), internalFile);
                if (isCustomization(file.getFileType())) {
                    terminalSettingsFile = file;
                }
            }
            batches.add(batch);
        }
        // Starts the chain; onAllDownloadsFinished starts each later download.
        startNextDownload();
    }

    private void startNextDownload() {
        // Does nothing once reset has cleared the listener or the queue is empty, and that ends
        // the chain.
        if (listener != null && !pendingFiles.isEmpty()) {
            currentFile = pendingFiles.removeFirst();
            // The receiver reports back through onDownloadResult. The full URL is the SDK base URL
            // plus the file's download path.
            updateReceiver.setListener(this);
            Intent intent = new Intent(SdkSettings.getAppContext(),
                    AutoUpdateService.class);
            intent.putExtra("url",
                    SdkSettings.getBaseUrl() + currentFile.getDownloadPath());
            intent.putExtra("fileName", currentFile.getFileName());
            intent.putExtra("fileType", currentFile.getFileType());
            intent.putExtra("receiver", updateReceiver);
            SdkSettings.getAppContext().startService(intent);

        }
    }

    public void startStreaming(boolean isRepeat) {
        // Needs at least one batch: getFirst throws NoSuchElementException on an empty list.
        currentBatch = batches.getFirst();
        AppLogger.info(tag, "Streaming => " + currentBatch.name);
        for (TmsFile f : currentBatch.files.values()) {
            AppLogger.debug(tag, "Streaming file: => " + f.getFileName() + " " + f.getVersion());
        }
        currentType = currentBatch.name;

        if (isCustomization(currentType)) {
            // A repeat on a Customization batch installs nothing. It clears tmsValidated and tells
            // the listener that streaming can begin.
            if (isRepeat) {
                tmsValidated = false;
                if (listener != null) {
                    listener.onStreamingStart();
                }
                return;
            }

            // The MAC check runs only while a listener is attached.
            if (listener != null) {
                listener.onStatus(0,
                        "Installing terminal settings");
                String mac = "";
                String path = "";
                // With several files, the last one in HashMap order supplies the MAC and path;
                // with one file it is simply that file.
                for (TmsFile f : currentBatch.files.values()) {
                    mac = f.getMac();
                    path = f.getLocalPath();
                }
                AppLogger.debug(tag, "Verifying MAC" + "mac: " + mac + " path:  " + path);
                macVerifyService = new MIURAVerifyMACService(this,
                        ReaderController.getInstance().getConnector());
                macVerifyService.verifyMac(mac,
                        path, false);
            }

        } else {
            // Other batches go to the reader in one install call, as a map of file name to local
            // path.
            HashMap<String, String> map = new HashMap<>();
            HashMap<String, TmsFile> f = currentBatch.getFiles();
            for (Map.Entry<String, TmsFile> entry : f.entrySet()) {
                TmsFile tmsFile = entry.getValue();
                map.put(tmsFile.getFileName(), tmsFile.getLocalPath());
                AppLogger.debug(tag, "Packaging file: => " + tmsFile.getFileName() + " " + tmsFile.getVersion());
            }
            installService.install(map);
            if (listener != null) {
                listener.onStatus(0, "Installing " + currentBatch.getName());
            }
        }
    }

    public boolean isValidated() {
        return tmsValidated;
    }

    /**
     * Get all files actions downloaded TMS Data we want Download all files
     * first and when all installed we call TMSComplete method
     */
    private void onAllDownloadsFinished() {
        // Despite its name, this runs once per completed download. It starts the next download
        // while any remain; otherwise it streams the first batch.
        if (listener == null) {
            return;
        }

        if (!pendingFiles.isEmpty()) {
            startNextDownload();
        } else {
            currentFile = null;
            allDownloaded = true;
            startStreaming(false);
        }
    }

    @Override
    public void onError(MIURAError error) {
        // Any reader error stops the install service. It is reported as 45003 together with the
        // reader's own message and code.
        installService.stop();
        if (listener != null) {
            listener.onTmsError(com.cyvenia.mintegrate.sdk.utils.ErrorFactory.create(error.getErrorMessage(), error.getErrorCode(),
                    45003));
        }
    }

    @Override
    public void onProgress(float progress) {
        if (listener != null) {
            final String message = "Installing " + currentType;
            // The fraction is scaled and truncated, so 0.427 shows as 42.
            int progressInPercent = (int) (progress * 100);
            listener.onStatus(progressInPercent, message);
        }
    }

    /**
     * When a file or batch is installed
     */
    @Override
    public void onComplete() {
        // The head batch is the one just installed; its label and type are only logged.
        FileBatch batch = this.batches.getFirst();
        AppLogger.debug(tag, "Streaming finished : " + batch.label + " "
                + batch.type);
        boolean isRepeat = false;
        // Completing a Customization batch records the settings file's name and version, then
        // moves on to the next batch if one remains.
        if (isCustomization(batch.name)) {
            isRepeat = true;
            com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil.saveTerminalSettingsFileName(SdkSettings
                    .getAppContext(), terminalSettingsFile.getFileName());
            com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil.saveTerminalSettingsFileVersion(SdkSettings
                    .getAppContext(), terminalSettingsFile.getVersion());
        }

        batches.removeFirst();

        // On the last batch this blocks the calling thread for 1.5 s before completing the update.
        // If the sleep or completeUpdate throws, onFinished reports the update as unsuccessful.
        if (batches.isEmpty() && listener != null) {
            AppLogger.debug(tag, "streaming all files, call TMSComplete");
            installService.stop();

            // Clears the flag that was set when the download queue emptied.
            allDownloaded = false;
            boolean completed = false;
            try {
                Thread.sleep(1500);
                ReaderController.getInstance().completeUpdate();
                completed = true;
            } catch (Exception e1) {
                if (e1 instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                AppLogger.debug(tag, "completeUpdate failed: " + e1);
            }
            if (listener != null) {
                listener.onFinished(completed, emptyResponseReceived);
            }
        } else if (isRepeat) {
            startStreaming(false);
        } else {
            // After a non-Customization batch that is not the last, the service is stopped and the
            // reader restarted; nothing here streams the next batch.
            installService.stop();
            ReaderController.getInstance().restartReader();
        }

    }

    public void reset() {
        // Clearing listener first stops the download chain and every status or error report.
        // batches, pendingFiles and the two tms flags are kept.
        listener = null;
        allDownloaded = false;
        currentType = "";
        currentFile = null;
        installService.stop();
        if (tmsValidation != null) {
            tmsValidation.cancel();
        }
        if (macVerifyService != null) {
            macVerifyService.stop();
            macVerifyService = null;
        }
    }

    @Override
    public void onDownloadResult(int errorCode, Bundle resultData) {
        AppLogger.debug(tag, "onDownLoadResultReceive");
        // Handles the download service's result codes. 10001 carries a progress value and file
        // type, and 10002 carries an error message that is reported as 45008. 10003 marks a
        // finished file, and any other code is ignored.
        if (errorCode == 10001) {
            int progress = resultData.getInt("progress");
            String fileType = resultData.getString("fileType");
            if (listener != null) {
                listener.onStatus(progress,
                        "Downloading " + fileType);
            }
        } else if (errorCode == 10002) {
            if (listener != null) {
                String message = resultData.getString("errorMessage");
                listener.onTmsError(com.cyvenia.mintegrate.sdk.utils.ErrorFactory.create(message, errorCode,
                        45008));
            }
        } else if (errorCode == 10003) {
            onAllDownloadsFinished();
        }
    }

    public void onDataReceived(byte[] data) {
        AppLogger.log("TMS : onDataReceived " + Arrays.toString(data));
        // Forwards raw reader bytes to the install service, logging the full byte array on every
        // call.
        installService.onDataReceived(data);
    }

    /**
     * Every call to this listener, here and in TmsValidationCallback, is guarded by a null check.
     */
    public interface TmsListener {

        void onStatus(int progressInPercents, String message);

        void onFinished(boolean isSuccessful, boolean emptyResponse);

        void onTmsError(ErrorHolder error);

        void onValidationStart();

        void onStreamingStart();

        void onCustomizationMissing();
    }

    /**
     * Helper class to group files by type and label
     */
    class FileBatch {
        private String name = "";
        /**
         * type and label are never assigned in this file, so they stay empty.
         */
        private String type = "";
        private String label = "";
        private HashMap<String, TmsFile> files = new HashMap<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public HashMap<String, TmsFile> getFiles() {
            return files;
        }
    }
}
