/*
 * Writes a local file or an in-memory string to a named file on the reader in chunks. A
 * select-file request opens the target in truncate mode, and every successful solicited reply then
 * triggers the next chunk. Each chunk is a WriteFileRequest header followed by its payload. The
 * active flag picks byte mode for files and string mode for strings. Progress, completion and
 * errors go to the listener, and reset ends any run by clearing the offset and flag and dropping
 * the connector.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.mintpayments.mintegrate.deviceconnections.Connector;
import com.cyvenia.mintegrate.chipandpin.driver.util.CommandEncoder;
import com.cyvenia.mintegrate.chipandpin.driver.util.Logger;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.request.SelectFileRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.WriteFileRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.cyvenia.mintegrate.chipandpin.driver.data.ResponseData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class WriteFileService extends MIURAService {
    private final String tag = WriteFileService.class.getSimpleName();

    /**
     * Initial is never set in the code shown; SelectFile waits for the open to be acknowledged,
     * and WriteFile acknowledges each chunk.
     */
    enum WriteFileServiceState {
        MIURAWriteFileServiceStateInitial,
        MIURAWriteFileServiceStateSelectFile,
        MIURAWriteFileServiceStateWriteFile;

        public static WriteFileServiceState fromName(String paramName) {
            return Enum.valueOf(WriteFileServiceState.class, paramName);
        }

        public static WriteFileServiceState[] copyValues() {
            return WriteFileServiceState.values().clone();
        }
    }

    /**
     * Static, so every instance shares the current step.
     */
    private static WriteFileServiceState state;
    /**
     * 262144 units per chunk: bytes in file mode, characters in string mode.
     */
    private final int chunkSize = 0x40000;
    private int chunkOffset;
    /**
     * True selects byte mode using data, and false selects string mode using content; the send
     * helpers also check it, so each one only sends in its own mode.
     */
    private boolean active;
    private ByteBuffer data;
    private StringBuffer content;
    private String fileName;
    private WriteFileServiceListener listener;

    public WriteFileService(WriteFileServiceListener listener, Connector connector) {
        super(connector);
        this.listener = listener;
    }

    public interface WriteFileServiceListener {
        void onProgress(float progress);

        void onCompleteWriteFile(String responseData);

        void onErrorWriteFile(MIURAError error);
    }

    public void startWriteFile(String fileName, String fullPath) {
        active = true;
        content = new StringBuffer();
        this.fileName = fileName;
        // When the file cannot be read, readFile has already reset the service and reported error
        // 10002, so nothing is sent.
        if (readFile(fullPath) == null) return;
        start(101);
        setState(WriteFileServiceState.MIURAWriteFileServiceStateSelectFile);
        selectFile();
    }

    /**
     * Sizes the buffer from the file's length and fills its backing array in a single read. The
     * buffer's position stays at 0, so writeNextBytes reads from the start.
     */
    private ByteBuffer readFile(String fullPath) {
        File file = new File(fullPath);
        FileInputStream inputStream;
        try {
            data = ByteBuffer.allocate((int) file.length());
            inputStream = new FileInputStream(file);
            inputStream.read(data.array());
            inputStream.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        reset();
        final MIURAError error = new MIURAError();
        error.setErrorCode(10002);
        error.setErrorMessage("File not found to read");
        listener.onErrorWriteFile(error);
        return null;
    }

    /**
     * Leaves active unchanged, so string mode depends on active already being false, either by
     * default or after reset.
     */
    public void startWriteString(String fileName, String dataToBeWritten) {
        content = new StringBuffer();
        content.append(dataToBeWritten);
        this.fileName = fileName;
        start(101);
        setState(WriteFileServiceState.MIURAWriteFileServiceStateSelectFile);
        selectFile();
    }

    @Override
    public void onEvent(Response response) {
        Logger.log(tag,"onEvent: ");
        Logger.log(tag,"state: "+state);
        // Unsolicited replies return before the event is cancelled, so other subscribers still
        // receive them.
        if (!response.isSolicited()) {
            Logger.log(tag,"Unsolicited.. Returning");
            return;
        }
        EventBus.getDefault().cancelEventDelivery(response);

        if (!response.isError()) {
            switch (state) {
                case MIURAWriteFileServiceStateSelectFile:
                    ResponseData data = response.getData();
                    if (data != null) {
                        // Any status other than SIX_F leaves the state at SelectFile, and no chunk
                        // is sent.
                        if (data.getCode() == ResponseData.StatusCode.SIX_F) {
                            setState(WriteFileServiceState.MIURAWriteFileServiceStateWriteFile);
                            if(!active) writeNextString();
                            else writeNextBytes();
                        }
                    }
                    break;
                // Each acknowledged chunk sends the next one; once the offset passes the end, the
                // same call reports completion instead.
                case MIURAWriteFileServiceStateWriteFile:
                    if(!active) writeNextString();
                    else writeNextBytes();
                    break;
                default:
                    break;
            }
        } else {
            // Any device error stops the run, and reset also drops the connector.
            reset();
            active = false;
            final MIURAError error = new MIURAError();
            error.setErrorCode(2000);
            error.setErrorMessage("MIURA Command Fail");
            listener.onErrorWriteFile(error);
        }
    }

    /**
     * For a 600000-byte file, chunks go at offset 0 (262144 bytes), offset 262144 (262144 bytes)
     * and offset 524288 (75712 bytes, last). Progress of about 0.437 and 0.874 is reported before
     * the second and third chunks. The offset then jumps to 786432, so the next reply completes
     * the write.
     */
    private void writeNextBytes() {
        final int totalSize = data.capacity();
        if(chunkOffset < totalSize) {
            float completed = (float)chunkOffset/(float)totalSize;
            if(chunkOffset > 0) {
                listener.onProgress(completed);
            }

            byte[] chunk = null;
            boolean isLast = false;
            int chunkLength = chunkSize;
            // if the resting is smaller than defined chunk size, copy the rest of buffer
            if(chunkOffset + chunkSize < totalSize) {
                chunk = new byte[chunkSize];
                // Relative get moves the buffer's position forward by exactly the chunk length,
                // which keeps it in step with chunkOffset.
                data.get(chunk, 0, chunkSize);
            } else {
                isLast = true;
                chunk = new byte[totalSize - chunkOffset];
                data.get(chunk, 0, totalSize - chunkOffset);
                chunkLength = totalSize - chunkOffset ;
            }

            WriteFileRequest request = new WriteFileRequest();
            request.setChunk(chunkOffset, chunkLength, isLast);
            sendPacket(request);
            // sendPacket resets on a lost connection and sets connector to null, so this check
            // stops the payload after the error has been reported.
            if (connector == null) return;
            // increase the buffer index
            chunkOffset += chunkSize;
            // The header goes first and the payload second; the offset has already been advanced
            // by a full chunkSize, even after the last, shorter chunk.
            sendBytes(chunk);
        } else {
            // end of buffer
            reset();
            // Progress 1 is always reported just before completion, whatever value was reported
            // last.
            listener.onProgress(1f);
            listener.onCompleteWriteFile(fileName);
        }
    }

    /**
     * Same chunking as writeNextBytes, but it slices content by character index, and
     * CommandEncoder encodes each slice when it is sent.
     */
    private void writeNextString() {
        final int totalSize = content.length();
        if (chunkOffset < totalSize) {
            float completed = (float) chunkOffset / (float) totalSize;
            if (chunkOffset > 0) {
                listener.onProgress(completed);
            }
            StringBuffer chunk = new StringBuffer();
            boolean isLast = false;
            int chunkLength = chunkSize;
            if (chunkOffset + chunkSize < totalSize) {
                chunk.append(content.substring(chunkOffset, chunkOffset + chunkSize));
            } else {
                chunk.append(content.substring(chunkOffset, totalSize));
                isLast = true;
                chunkLength = totalSize - chunkOffset;
            }
            WriteFileRequest request = new WriteFileRequest();
            request.setChunk(chunkOffset, chunkLength, isLast);
            sendPacket(request);
            if (connector == null) return;
            chunkOffset += chunkSize;
            sendString(chunk.toString());
        } else {
            reset();
            listener.onProgress(1f);
            listener.onCompleteWriteFile(fileName);
        }
    }


    /**
     * Truncate mode is requested each time, so the file named by fileName is opened for a fresh
     * write.
     */
    private void selectFile() {
        SelectFileRequest request = new SelectFileRequest(SelectFileRequest.SelectFileMode.MIURASelectFilePacketModeTruncate, fileName);
        sendPacket(request);
    }

    private void setState(WriteFileServiceState writeFileServiceState) {
        state = writeFileServiceState;
    }

    /**
     * Checks the connection before each payload; a lost link resets the service and reports error
     * 1007.
     */
    private void sendBytes(byte[] data) {
        if(connector==null || !connector.isConnected()) {
            reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(1007);
            error.setErrorMessage("Bluetooth connection lost. Please try again.");
            listener.onErrorWriteFile(error);
            return;
        }
        if(active) connector.sendCommand(data);
    }

    private void sendString(String data) {
        if(connector==null || !connector.isConnected()) {
            reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(1007);
            error.setErrorMessage("Bluetooth connection lost. Please try again.");
            listener.onErrorWriteFile(error);
            return;
        }
        // Only string mode sends here, because byte mode uses sendBytes.
        if(!active) connector.sendCommand(CommandEncoder.encode(data));
    }

    /**
     * Shared by the select-file and chunk-header requests, with the same connection-lost handling
     * as the payload senders.
     */
    private void sendPacket(Request request) {
        if(connector==null || !connector.isConnected()) {
            reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(1007);
            error.setErrorMessage("Bluetooth connection lost. Please try again.");
            listener.onErrorWriteFile(error);
            return;
        }
        connector.sendCommand(request.getBytes());
    }

	/**
	 * Setting connector to null means any later start on this instance reaches sendPacket with no
	 * connector and reports error 1007.
	 */
	public void reset() {
        connector = null;
        this.chunkOffset = 0;
        this.active = false;
        super.stop();
    }
}
