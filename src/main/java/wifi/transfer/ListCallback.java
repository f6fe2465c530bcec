/*
 * Two-way result callback for listings: onSuccess with the result, or onError with a CameraError.
 */
package wifi.transfer;

public interface ListCallback<T> {

    void onSuccess(T result);
    void onError(CameraError error);

}
