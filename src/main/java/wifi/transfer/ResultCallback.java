/*
 * Completion callback: null means success, a CameraError means failure.
 */
package wifi.transfer;

public interface ResultCallback {
    void onResult(CameraError error);
}
