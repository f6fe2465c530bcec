package wifi.transfer;

/**
 * Error value handed to callbacks; toString falls back to Object's form when message is null.
 */
public class CameraError {

    public String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        if (message != null) return message;
        return super.toString();
    }
}
