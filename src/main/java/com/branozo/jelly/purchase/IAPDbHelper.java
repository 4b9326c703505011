/*
 * Keeps purchase data in a local SQLite database with two tables. The walle table holds orders as
 * order id, reserved and platform strings. The a_iap table holds one BI record per transaction,
 * with a status and three sync counters for its start, purchasing and result stages. getBIs
 * expands each record into the stage events still unsynced, and it closes out records left
 * mid-purchase. updateBI upserts a record by transaction and deletes it once all three stages are
 * synced.
 */
package com.branozo.jelly.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IAPDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "IAPDbHelper";

    /**
     * The one-letter column names are tied to IAPBIModel fields only through these constants, so
     * getBIs and updateBI must keep using the same ones.
     */
    private static final String KEY_TAG = "a";
    private static final String KEY_STATUS = "b";
    private static final String KEY_CODE = "c";
    private static final String KEY_MESSAGE = "d";
    private static final String KEY_PRODUCT = "e";
    private static final String KEY_TRANSACTION = "f";
    private static final String KEY_START = "g";
    private static final String KEY_PURCHASING = "h";
    private static final String KEY_RESULT = "i";


    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "Branozo.db";
    private static final String TABLE_WALLE = "walle";
    private static final String KEY_ORDER = "orderId";
    private static final String KEY_RESERVED = "reserved";
    private static final String KEY_PLATFORM = "platform";
    private static final String TABLE_BI = "a_iap";
    /**
     * orderId has no unique constraint, so inserting the same order twice stores two rows, and
     * deleteIap then removes both.
     */
    private static final String CREATE_TABLE_WALLE = "CREATE TABLE " + TABLE_WALLE + "(_id integer primary key autoincrement,"
            + KEY_ORDER + " TEXT," + KEY_RESERVED + " TEXT," + KEY_PLATFORM + " TEXT)";

    /**
     * Column f holds IAPBIModel's order and is the key updateBI looks records up by.
     */
    private static final String CREATE_TABLE_BI = "CREATE TABLE " + TABLE_BI + "(_id integer primary key autoincrement,"
            + KEY_TAG + " TEXT," + KEY_STATUS + " TEXT," + KEY_CODE + " integer," + KEY_MESSAGE + " TEXT,"
            + KEY_PRODUCT + " TEXT," + KEY_TRANSACTION + " TEXT," + KEY_START + " integer,"
            + KEY_PURCHASING + " integer," + KEY_RESULT + " integer)";

    public IAPDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Errors here are only logged. A later query on a missing table throws SQLiteException, a
        // subclass of SQLException, which getIaps and getBIs catch, so they return empty lists.
        try{
            db.execSQL(CREATE_TABLE_WALLE);
            db.execSQL(CREATE_TABLE_BI);
        }catch (SQLException se){
            Log.e(TAG, se.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Any version change drops both tables before onCreate rebuilds them, so stored orders
            // and unsynced BI records are discarded.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BI);
        } catch (SQLException se){
            Log.e(TAG, se.getMessage());
        }
        onCreate(db);
    }

    /**
     * These are the values of the status column. Start and Purchasing are the in-progress states;
     * getBIs and updateBI treat every other value as final.
     */
    public interface PayResultEnum{
        String Start = "start";
        String Purchasing = "purchasing";
        String Payed = "payed";
        String Verify = "verify";
        String Success = "success";
        String Error = "error";
        String Failed = "fail";
        String Cancel = "cancel";
        String InitError = "initError";
    }

    /**
     * This is an inner class, so an instance needs an IAPDbHelper. Its setters are private and are
     * used only while getIaps reads rows.
     */
    public class IapModel{
        private String order;
        private String reserved;
        private String platform;
        public IapModel(){}
        public IapModel(String order, String reserved, String platform){
            this.order = order;
            this.reserved = reserved;
            this.platform = platform;
        }

        private void setOrder(String order) {
            this.order = order;
        }

        private void setReserved(String reserved) {
            this.reserved = reserved;
        }

        private void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getOrder() {
            return order;
        }

        public String getReserved() {
            return reserved;
        }

        public String getPlatform() {
            return platform;
        }
    }

    /**
     * Returns every walle row in query order. If an SQLException occurs, it returns the rows read
     * so far.
     */
    public List<IapModel> getIaps(){
        List<IapModel> iaps = new ArrayList<IapModel>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_WALLE;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()){
                do {
                    IapModel iap = new IapModel();
                    iap.setOrder(c.getString(c.getColumnIndex(KEY_ORDER)));
                    iap.setReserved(c.getString(c.getColumnIndex(KEY_RESERVED)));
                    iap.setPlatform(c.getString(c.getColumnIndex(KEY_PLATFORM)));
                    iaps.add(iap);
                }while (c.moveToNext());
            }
        }catch (SQLException se){
            Log.e(TAG, se.getMessage());
        }

        return iaps;
    }

    /**
     * Failures are logged, not thrown, so the caller cannot tell whether the row was stored.
     */
    public void insertIap(String order, String reserved, String platform){
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER, order);
        values.put(KEY_RESERVED, reserved);
        values.put(KEY_PLATFORM, platform);
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_WALLE, null, values);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    public void insertIap(IapModel iap){
        insertIap(iap.order, iap.reserved, iap.platform);
    }

    /**
     * Removes every row with this orderId, and does nothing if none matches.
     */
    public void deleteIap(String order) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_WALLE, KEY_ORDER + " = ?", new String[]{order});
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Each row yields up to three events: a Start copy if its start counter is 0, a Purchasing
     * copy if its purchasing counter is 0, and the record itself if its result counter is 0. For
     * example, a row with status payed and counters 1/0/0 yields a Purchasing event plus the payed
     * record.
     */
    public List<IAPBIModel> getBIs(){
        List<IAPBIModel> bis = new ArrayList<IAPBIModel>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BI;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()){
                do {
                    IAPBIModel bi = new IAPBIModel();
                    bi.set_code(c.getInt(c.getColumnIndex(KEY_CODE)));
                    bi.set_status(c.getString(c.getColumnIndex(KEY_STATUS)));
                    bi.set_message(c.getString(c.getColumnIndex(KEY_MESSAGE)));
                    bi.set_tag(c.getString(c.getColumnIndex(KEY_TAG)));
                    bi.set_order(c.getString(c.getColumnIndex(KEY_TRANSACTION)));
                    bi.set_product(c.getString(c.getColumnIndex(KEY_PRODUCT)));
                    bi.set_startSync(c.getInt(c.getColumnIndex(KEY_START)));
                    bi.set_purchasingSync(c.getInt(c.getColumnIndex(KEY_PURCHASING)));
                    bi.set_resultSync(c.getInt(c.getColumnIndex(KEY_RESULT)));

                    // A record still at Start or Purchasing when read is taken as an interrupted
                    // purchase. It is rewritten to Error with code -99 and saved through updateBI.
                    // updateBI adds the stored counters into bi, so a 0 stays 0 and a 1 becomes 2,
                    // and the zero checks below give the same result.
                    if (PayResultEnum.Start.equals(bi.get_status()) || PayResultEnum.Purchasing.equals(bi.get_status())){
                        bi.set_status(PayResultEnum.Error);
                        bi.set_code(-99);
                        bi.set_message("app crash or user kill app.");
                        updateBI(bi);
                    }

                    if (bi.get_startSync() == 0){
                        IAPBIModel pbi = new IAPBIModel(bi);
                        // The stage copies drop the code and message so that they describe only
                        // the stage, not the final outcome.
                        pbi.set_code(0);
                        pbi.set_message("");
                        pbi.set_status(PayResultEnum.Start);
                        bis.add(pbi);
                    }
                    if (bi.get_purchasingSync() == 0){
                        IAPBIModel pbi = new IAPBIModel(bi);
                        pbi.set_code(0);
                        pbi.set_message("");
                        pbi.set_status(PayResultEnum.Purchasing);
                        bis.add(pbi);
                    }
                    if (bi.get_resultSync() == 0){
                        bis.add(bi);
                    }
                }while (c.moveToNext());
            }
        }catch (SQLException se){
            Log.e(TAG, se.getMessage());
        }
        return bis;
    }

    /**
     * Inserts the record when no row has its order; otherwise it merges with the stored row. The
     * stored counters are added to those in bi, which changes bi itself, and the row is deleted
     * once all three sums are nonzero. For example, stored 1/1/0 plus incoming 0/0/1 gives 1/1/1,
     * and the row is removed.
     */
    public void updateBI(IAPBIModel bi){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT  * FROM " + TABLE_BI + " WHERE " + KEY_TRANSACTION + " = ?", new String[]{bi.get_order()});
            ContentValues values = new ContentValues();
            values.put(KEY_TAG, bi.get_tag());
            values.put(KEY_STATUS, bi.get_status());
            values.put(KEY_CODE, bi.get_code());
            values.put(KEY_MESSAGE, bi.get_message());
            values.put(KEY_PRODUCT, bi.get_product());
            values.put(KEY_TRANSACTION, bi.get_order());
            values.put(KEY_START, bi.get_startSync());
            values.put(KEY_PURCHASING, bi.get_purchasingSync());
            values.put(KEY_RESULT, bi.get_resultSync());
            if (c.getCount() == 0){
                db.insert(TABLE_BI, null, values);
            }
            else{
                c.moveToFirst();
                bi.set_startSync(bi.get_startSync() + c.getInt(c.getColumnIndex(KEY_START)));
                bi.set_purchasingSync(bi.get_purchasingSync() + c.getInt(c.getColumnIndex(KEY_PURCHASING)));
                bi.set_resultSync(bi.get_resultSync() + c.getInt(c.getColumnIndex(KEY_RESULT)));
                String status = c.getString(c.getColumnIndex(KEY_STATUS));
                // The status never moves backwards. A stored Purchasing beats an incoming Start,
                // and a stored final status beats any incoming one. Only a stored Start, or a
                // stored Purchasing against an incoming non-Start, lets the incoming status
                // through.
                if (status.equals(PayResultEnum.Purchasing) && bi.get_status().equals(PayResultEnum.Start)){
                    bi.set_status(status);
                }
                else if (!status.equals(PayResultEnum.Start) && !status.equals(PayResultEnum.Purchasing)){
                    bi.set_status(status);
                }

                if (bi.get_startSync() != 0 && bi.get_purchasingSync() != 0 && bi.get_resultSync() != 0){
                    db.delete(TABLE_BI, KEY_TRANSACTION + " = ?", new String[]{bi.get_order()});
                }
                else {
                    // The merged status is put into values again because values was filled before
                    // the merge.
                    values.put(KEY_STATUS, bi.get_status());
                    db.update(TABLE_BI, values, KEY_TRANSACTION + " = ?", new String[]{bi.get_order()});
                }
            }

        }catch (SQLException se){
            Log.e(TAG, se.getMessage());
        }
    }
}
