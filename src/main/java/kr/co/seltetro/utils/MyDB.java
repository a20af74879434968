/*
 * Static helpers that read and write one image record per key through DbOpenHelper. Each getter
 * opens the shared helper bound to Gateway.GetMainActivity(), selects the row for the key, closes
 * the helper and returns one field of that row. A missing row gives 0, or null for the image, so a
 * stored 0 looks the same as a missing row. myDb_UpdateDb_Excute writes a whole record as an
 * update or an insert.
 */
package kr.co.seltetro.utils;

import android.util.Log;

public class MyDB {
    private static String LOG_TAG = "MyDB";
	/**
	 * Returns the time field stored for key, or 0 when there is no row; getImgSizetoDB and
	 * getImgtypetoDB work the same way for their fields.
	 */
	public static int getTimetoDB(String key) {
        Log.d(LOG_TAG, "getTimetoDB key " + key);
        DbOpenHelper db = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
        db.open();
        DbOpenHelper.Content con = db.SelectData(key);
        if (con != null) {

            // The helper is closed before returning; con has already been read, so its fields are
            // still available.
            db.close();
            Log.d(LOG_TAG, "getTimetoDB succes" );
            return con.time ;

        }else {
            db.close();
            Log.d(LOG_TAG, "getTimetoDB fail" );
            return 0;
        }
    }
    public static int getImgSizetoDB(String key){
        Log.d(LOG_TAG, "getImgSizetoDB key = " + key );
        DbOpenHelper db = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
        db.open();
        DbOpenHelper.Content con = db.SelectData(key);
        if ( con != null ) {
            db.close();
            Log.d(LOG_TAG, "getImgSizetoDB succes" );
            return con.imgsize;
        }else {
            db.close();
            Log.d(LOG_TAG, "getImgSizetoDB fail" );
            return 0;
        }
    }

    public static int getImgtypetoDB(String key){
        Log.d(LOG_TAG, "getImgtypetoDB key = " + key );
        DbOpenHelper db = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
        db.open();
        DbOpenHelper.Content con = db.SelectData(key);
        if ( con != null ) {
            db.close();
            Log.d(LOG_TAG, "getImgtypetoDB succes" );
            return con.imgtype;
        }else {
            db.close();
            Log.d(LOG_TAG, "getImgtypetoDB fail" );
            return 0;
        }

    }

    /**
     * Returns the stored image bytes, or null when there is no row for key.
     */
    public static byte[] getImagetoDB(String key){
        Log.d(LOG_TAG, "getImagetoDB key = " + key );
        DbOpenHelper db = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
        db.open();
        DbOpenHelper.Content con = db.SelectData(key);
        if ( con != null ) {
            db.close();
            Log.d(LOG_TAG, "getImagetoDB succes" );
            return con.image;
        }else {
            db.close();
            Log.d(LOG_TAG, "getImagetoDB fail" );
            return null;
        }
    }
    /**
     * Tries an update first and inserts only when UpdateData returns false, so one call either
     * rewrites the row for key or creates it. The helper is closed in both cases.
     */
    public static void myDb_UpdateDb_Excute(String key,byte[] data,int size , int imgtype ,int downloadtime) {
        DbOpenHelper db = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
        db.open();
        Log.d(LOG_TAG, "myDb_UpdateDb_Excute start" );
        if(!db.UpdateData(key, data, size, imgtype, downloadtime)) {
            db.InsertData(key, data, size, imgtype, downloadtime);
        }

        db.close();
    }
}
