package wifi.transfer;

public final class StorageConstants {

    /**
     * Folder names on the device, also used to build the http and rtsp URLs.
     */
    public static String VIDEO_DIR = "VIDEO";
    public static String PHOTO_DIR = "photo";

    public static String WIFI_PHOTO_PATH = "WiFiUFO/UFO_Photo";
    public static String WIFI_VIDEO_PATH = "WiFiUFO/UFO_Video";

    /**
     * The camera's address, read by the FTP connect, the list loaders' URLs and DevicesHub.open.
     */
    public static String DEVICE_ADDRESS = "192.168.99.1";
}
