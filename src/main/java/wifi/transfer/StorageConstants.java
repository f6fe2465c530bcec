package wifi.transfer;

public final class StorageConstants {

    /**
     * Folder names on the device, also used to build the http and rtsp URLs.
     */
    public static String VIDEO_DIR = "VIDEO";
    public static String PHOTO_DIR = "photo";

    public static String WIFI_PHOTO_PATH = "WiFiUFO/UFO_Photo";
    public static String WIFI_VIDEO_PATH = "WiFiUFO/UFO_Video";
}
