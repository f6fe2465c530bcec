package wifi.transfer;

public interface TransferListener {
    void onFileStart();
    /**
     * bytes is the increment since the last call; TransferQueue adds it up.
     */
    void onProgress(int bytes);
    void onFinish();
    /**
     * The download failed; not called when it was aborted.
     */
    void onFailed();
}
