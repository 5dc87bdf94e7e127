package com.fenbetec.nexttrain.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBContact extends SQLiteOpenHelper {

   //The Android's default system path of your application database.
   private static String DB_PATH = "/data/data/com.fenbetec.nexttrain/databases/";
   private static String DATABASE_TABLE_GENERALCONTACT = "generalcontact";
   private static String DATABASE_TABLE_LINE = "line";
   private static String DATABASE_TABLE_STATIONCONTACT = "stationcontact";
   public static String db_app_version = "";

   private static String DB_NAME = "contact.sqlite";
   private SQLiteDatabase myDataBase;
   private File fSDCard = Environment.getExternalStorageDirectory();
   private final Context myContext;

   /**
    * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
    * @param context
    */

   public DBContact(Context context) {
      // The schema version passed here stays 1. The real content version is kept by setVersion in
      // copyDataBase.
      super(context, DB_NAME, null, 1);
      this.myContext = context;
      DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
   }

   @Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Keeps the database in one file with no -wal side file, so overwriting contact.sqlite
		// with the asset bytes replaces all of its content.
		db.disableWriteAheadLogging();
	}

   /**
    * Copies the bundled database from the assets when it is missing or its version differs from db_app_version.
    * */
   public void createDataBase() throws IOException {
       Log.i("dbpath","file:///android_asset/contact.db");
       boolean dbExist = checkDataBase();

       if(dbExist){
           //database already created - need to check if is latest version
           this.myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
           // db_app_version must hold digits, with underscores allowed, before this runs, or
           // parseInt throws NumberFormatException. For example, "1_2_0" becomes 120.
           int appVersion = Integer.parseInt(db_app_version.replace("_", "").trim());

           System.out.println("database found version: "+myDataBase.getVersion()+" and current version: "+appVersion);

           // The version compared here is the one copyDataBase stored with setVersion. Any
           // mismatch, lower or higher, overwrites the local file with the bundled asset.
           if(myDataBase.getVersion() != appVersion){
               //need copy database
               myDataBase.close();
               try {
                   copyDataBase();

               } catch (Exception e) {
                   e.printStackTrace();
                   throw new Error("Error copying database");
               }
           }
           else{
           //database is latest version
               System.out.println("database is latest version");
           }

    	}
        else{
           //need create new database

           //create first
           this.getReadableDatabase();
   
           // getReadableDatabase above creates the databases folder and an empty file, so
           // FileOutputStream has a directory to write into.
           try {
               copyDataBase();

           } catch (Exception e) {
               e.printStackTrace();
               throw new Error("Error copying database");
           }
       }

   }

   /**
    * Check if the database already exist to avoid re-copying the file each time you open the application.
    * @return true if it exists, false if it doesn't
    */
   
   private boolean checkDb() {
	    File f = new File(DB_PATH + DB_NAME);
	    return f.exists();
   }

   /**
    * Opening read-only succeeds only when the file exists and SQLite can open it. Any
    * SQLiteException is printed and reported as false, which leads to a fresh copy.
    */
   private boolean checkDataBase(){
       SQLiteDatabase checkDB = null;

       try{
    	   checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
       }catch(SQLiteException e){
    	   e.printStackTrace();
       }
       if(checkDB != null){
    	   checkDB.close();
    	   return checkDB != null ? true : false;
       }
       else{
    	   return false;
       }
   }

   /**
    * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
    * This is done by transfering bytestream.
    * */

   private void copyDataBase() throws IOException {
         //Open your local db as the input stream
         InputStream myInput = myContext.getAssets().open(DB_NAME);
         // Path to the just created empty db
         String outFileName = DB_PATH + DB_NAME;
         //Open the empty db as the output stream
         OutputStream myOutput = new FileOutputStream(outFileName);
         //transfer bytes from the inputfile to the outputfile
         byte[] buffer = new byte[1024];
         int length;
         // read returns -1 at the end of the asset. A 5000-byte asset is copied in five chunks:
         // four of 1024 bytes and one of 904.
         while ((length = myInput.read(buffer)) > 0){
             myOutput.write(buffer, 0, length);
         }
         //Close the streams
         myOutput.flush();
         myOutput.close();
         myInput.close();

	     //Open the database
	     myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	     
	     int appVersion = Integer.parseInt(db_app_version.replace("_", "").trim());
	     
	     // Stores the number in the file's user_version, which createDataBase reads on the next
	     // start to decide whether to copy again.
	     myDataBase.setVersion(appVersion);
	     System.out.println("Database version: "+appVersion+" created");
   }
   
   /* create folder if folder not yet existed */
   public static void isExist(String str){
	   File folder = new File(str);
	   if (!folder.exists())
       {
           folder.mkdir();
       }
   }
   
   /**
    * Returns true when the path already exists or when mkdir creates it. mkdir fails if a parent
    * folder is missing.
    */
   boolean isFolderExists(String strFolder)
   {
       boolean bSuccess = false;
       File objFolder = new File(strFolder);

       if (objFolder.exists())
       {
           bSuccess = true;
       }
       else
       {
           if (objFolder.mkdir())
           {
               bSuccess = true;
           }
           else
           {
               bSuccess = false;
           }
       }

       return bSuccess;
   }

   /**
    * Left empty because the tables and rows come from the copied asset, not from SQL run here.
    */
   @Override
   public void onCreate(SQLiteDatabase db) {

   }

   /**
    * Left empty. Content updates happen by replacing the whole file in createDataBase.
    */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

   }

   /**
    * myDataBase is null until this method, createDataBase or copyDataBase has run. Every query
    * method below needs it set.
    */
   public void openDataBase() throws SQLException {
       Log.i(this.getClass().getName(), "Open database.");

       //Open the database
       myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

   }

   @Override
   public synchronized void close() {
       Log.i(this.getClass().getName(), "Close database.");

       if(myDataBase != null)
           myDataBase.close();

       super.close();

   }
   
   /** row count for table generalcontact */
   public int getGeneralcontactCount(){
       // Counts by running the full query. The cursor is closed before returning, so only the
       // number leaves this method.
       SQLiteCursor c = (SQLiteCursor)getAllGeneralcontact();
       int row = c.getCount();

       c.close();

       return row;
   }

   /** row count for table line */
   public int getLineCount(){
       SQLiteCursor c = (SQLiteCursor)getAllLine();
       int row = c.getCount();
       c.close();

       return row;
   }

   /** row count for table stationcontact */
   public int getStationcontactCount(){
       SQLiteCursor c = (SQLiteCursor)getAllStationcontact();
       int row = c.getCount();
       c.close();

       return row;
   }

   /*
    * Database Fields Definitions
    */

   /*    All field Name which used in the database of table "generalcontact" */
	public static final String KEY_GENERALCONTACT_ID = "id";

	public static final String KEY_GENERALCONTACT_LABEL_CHI = "label_chi";

	public static final String KEY_GENERALCONTACT_LABEL_ENG = "label_eng";

	public static final String KEY_GENERALCONTACT_CONTENT_CHI = "content_chi";

	public static final String KEY_GENERALCONTACT_CONTENT_ENG = "content_eng";

	public static final String KEY_GENERALCONTACT_DATATYPE = "datatype";

	public static final String KEY_GENERALCONTACT_REMARK_CHI = "remark_chi";

	public static final String KEY_GENERALCONTACT_REMARK_ENG = "remark_eng";

	/** ORDER BY option of SQL command */
	public static final String KEY_DISPLAY_ORDER_BY = "display_order ASC";
	
   /*    All field Name which used in the database of table "line" */
	public static final String KEY_LINE_ID = "id";

	public static final String KEY_LINE_LINE = "line";

	public static final String KEY_LINE_LINE_CHI = "line_chi";

	public static final String KEY_LINE_LINE_ENG = "line_eng";

   /*    All field Name which used in the database of table "stationcontact" */
	public static final String KEY_STATIONCONTACT_ID = "id";

	public static final String KEY_STATIONCONTACT_LINE = "line";

	public static final String KEY_STATIONCONTACT_STATION_CHI = "station_chi";

	public static final String KEY_STATIONCONTACT_STATION_ENG = "station_eng";

	public static final String KEY_STATIONCONTACT_TEL = "tel";


   /**
    * return a Cursor over all rows of table generalcontact
    * @return Cursor - Cursor over all general info
*/
   public Cursor getAllGeneralcontact(){
       // Returns the rows in no set order, with no WHERE clause. The caller owns the cursor and
       // must close it.
       return myDataBase.query( DATABASE_TABLE_GENERALCONTACT,
			new String [] { KEY_GENERALCONTACT_ID,
			KEY_GENERALCONTACT_LABEL_CHI,
			KEY_GENERALCONTACT_LABEL_ENG,
			KEY_GENERALCONTACT_CONTENT_CHI,
			KEY_GENERALCONTACT_CONTENT_ENG,
			KEY_GENERALCONTACT_DATATYPE,
			KEY_GENERALCONTACT_REMARK_CHI,
			KEY_GENERALCONTACT_REMARK_ENG
			},
			null,null,null,null,null);
   }

   public Cursor getAllLine(){
       return myDataBase.query( DATABASE_TABLE_LINE,
			new String [] { KEY_LINE_ID,
			KEY_LINE_LINE,
			KEY_LINE_LINE_CHI,
			KEY_LINE_LINE_ENG
			},
			null,null,null,null,null);
   }

   public Cursor getAllStationcontact(){
       return myDataBase.query( DATABASE_TABLE_STATIONCONTACT,
			new String [] { KEY_STATIONCONTACT_ID,
			KEY_STATIONCONTACT_LINE,
			KEY_STATIONCONTACT_STATION_CHI,
			KEY_STATIONCONTACT_STATION_ENG,
			KEY_STATIONCONTACT_TEL
			},
			null,null,null,null,null);
   }


   

	/**
	 * return a Cursor positioned at the first general info, ordered by display order
	 * @return Cursor - Cursor positioned to the first general info, if found 
	 * @throws SQLException if general info could not be retrieved 
	*/
    public Cursor getGeneral() throws SQLException
	{
        // With distinct set to true, identical rows appear once. Rows are sorted by display_order
        // ascending, even though that column is not returned.
        Cursor mCursor =
        		myDataBase.query(true, DATABASE_TABLE_GENERALCONTACT,
		    new String [] { KEY_GENERALCONTACT_ID,
			KEY_GENERALCONTACT_LABEL_CHI,
			KEY_GENERALCONTACT_LABEL_ENG,
			KEY_GENERALCONTACT_CONTENT_CHI,
			KEY_GENERALCONTACT_CONTENT_ENG,
			KEY_GENERALCONTACT_DATATYPE,
			KEY_GENERALCONTACT_REMARK_CHI,
			KEY_GENERALCONTACT_REMARK_ENG
	    		},
		    null,//where
		    null,//where args
		    null,//groupby
		    null,//having
		    // order by
		    KEY_DISPLAY_ORDER_BY,
		    null);
		// On an empty result, moveToFirst returns false and the cursor has count 0. Callers need
		// to check that before reading columns.
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}


	/**
	 * return a Cursor positioned at the first line info
	 * @return Cursor - Cursor positioned to the first line info, if found 
	 * @throws SQLException if line info could not be retrieved 
	*/
    public Cursor getLine() throws SQLException
	{
        Cursor mCursor =
        		myDataBase.query(true, DATABASE_TABLE_LINE,
		    new String [] { KEY_LINE_ID,
			KEY_LINE_LINE,
			KEY_LINE_LINE_CHI,
			KEY_LINE_LINE_ENG
	    		},
		    null,//where
		    null,//where args
		    null,//groupby
		    null,//having
		    // order by
		    null,
		    null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}


	/**
	 * return a Cursor positioned at the stations of the given line
	 * @param strLine - string, line of station info to retrieve
	 * @return Cursor - Cursor positioned to matching station info, if found 
	 * @throws SQLException if station info could not be retrieved 
	*/
    public Cursor getStation(String strLine) throws SQLException
	{
       String  strWhere="";
       // strLine is bound as an argument, not joined into the SQL. A null strLine becomes the text
       // "null" through String.valueOf, so it matches only rows with that literal value.
       strWhere += KEY_STATIONCONTACT_LINE+"=?";

       Cursor mCursor =
        		myDataBase.query(true, DATABASE_TABLE_STATIONCONTACT,
		    new String [] { KEY_STATIONCONTACT_ID,
			KEY_STATIONCONTACT_STATION_CHI,
			KEY_STATIONCONTACT_STATION_ENG,
			KEY_STATIONCONTACT_TEL
	    		},
               strWhere,//where
		    new String [] { String.valueOf(strLine) },//where args
		    null,//groupby
		    null,//having
		    // order by
		    null,
		    null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}

  

}
