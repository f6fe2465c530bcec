/*
 * Shared error constants. getMessage returns description, but the inherited message field stays
 * null, so toString falls back to Object's form.
 */
package wifi.transfer;

public class PredefinedError extends CameraError {

    public static final PredefinedError NO_DEVICE_ERROR = new PredefinedError("Device doesn't support card or error occurred while connecting to device");
    public static final PredefinedError FAILED_ERROR = new PredefinedError("failed");

    public String description;

    public PredefinedError(String description) {
        this.description = description;
    }

    @Override
    public String getMessage() {
        return description;
    }
}
