/*
 * Draws an installed package's icon into an ARGB_8888 bitmap and returns it as one array: width
 * and height as 4-byte little-endian ints, then the raw pixel rows. It needs the main activity
 * from F3PlatformUtil to reach the package manager, and returns null when that is absent or any
 * step throws.
 */
package kr.co.seltetro.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.seltetro.f3render.F3PlatformUtil;

public class AppInfo {
    private static  final String TAG = AppInfo.class.getSimpleName();

    public static  byte[] getAppIcon(String pkgName) {
        Log.d(TAG,"getAppIcon");
        byte[] iconData = null;
        if( F3PlatformUtil.getMainActivity() == null) {
            Log.i(TAG, "main activity is null");
            return null;
        }

        try {
            Drawable icon = F3PlatformUtil.getMainActivity().getPackageManager().getApplicationIcon(pkgName);
            // A drawable with no intrinsic size reports -1 here, which makes createBitmap throw,
            // so the catch returns null.
            Bitmap bitmapIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapIcon);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            Bitmap.Config config = bitmapIcon.getConfig();
            int format = config.ordinal();
            int imageWidth = bitmapIcon.getWidth();
            int imageHeight = bitmapIcon.getHeight();
            // For a 48x48 icon, 192 row bytes times 48 rows gives 9216 pixel bytes, and 9224 bytes
            // in all after the header.
            int sizeof = bitmapIcon.getRowBytes() * bitmapIcon.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(sizeof);
            bitmapIcon.copyPixelsToBuffer(buffer);

            byte[] imageWidthData = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(imageWidth).array();
            byte[] imageHeightData = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(imageHeight).array();
            // array() returns the whole backing array even though the copy moved the buffer's
            // position.
            byte[] pixelData = buffer.array();

            byte[] combined = new byte[imageWidthData.length + imageHeightData.length + pixelData.length];
            int offset = 0;

            System.arraycopy(imageWidthData, 0, combined, offset, imageWidthData.length);
            offset += imageWidthData.length;
            System.arraycopy(imageHeightData, 0, combined, offset, imageHeightData.length);
            offset += imageHeightData.length;
            System.arraycopy(pixelData, 0, combined, offset, pixelData.length);

            iconData = combined;

        } catch (Exception ex) {
            Log.i(TAG, "GetAppIcon:: get the pixel from  icon failed");
            iconData = null;
        }

        return iconData;
    }

}
