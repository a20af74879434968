package kr.co.seltetro.utils;

/**
 * Holder for an icon image: pixel dimensions plus raw pixel bytes.
 */
public class AppIconData {
    int width; // image width
    int height;// image height
    public byte[] data; // This is pixel data

}
