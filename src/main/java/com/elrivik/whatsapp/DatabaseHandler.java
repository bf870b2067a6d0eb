package com.elrivik.whatsapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.elrivik.whatsapp.model.Contact;
import com.elrivik.whatsapp.update.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper with three tables. Favorite holds image ids of built-in stickers, UpdatedImages
 * holds downloaded image urls per category, and FavoriteUpdated holds favorite urls of downloaded
 * images.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;
	// Database Name
	private static final String DATABASE_NAME = "db";
	// Contacts table name
	private static final String TABLE_NAME_FAVORITE = "Favorite";
	// Updated image table 
	private static final String TABLE_NAME_UPDATE = "UpdatedImages";
	// Updated image favorites table 
	private static final String TABLE_NAME_FAVORITE_UPDATED = "FavoriteUpdated";
	// Contacts Table Columns names
	private static final String IMAGE_ID = "image_id";
	private static final String UPDATE_CATEGORY_ID = "category_id";
	private static final String UPDATE_IMAGE_URL = "image_url";
	// Constructor.
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet, so all three tables must
		// be made here.
		createFavoritesTable(db);
		createUdatesTable(db);
		createFavoritesUpdatedTable(db);

	}

	// Create favorites table.
	private void createFavoritesTable(SQLiteDatabase db) {
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_NAME_FAVORITE+"(" + IMAGE_ID
				+ " INTEGER)";
		db.execSQL(CREATE_CONTACTS_TABLE);
	}

	// Create updated favorites table.
	private void createFavoritesUpdatedTable(SQLiteDatabase db) {
		// The url is the primary key. Inserting the same url again fails, and insert returns -1
		// instead of throwing.
		String CREATE_FAVORITE_UPDATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME_FAVORITE_UPDATED + " ("
				+ UPDATE_IMAGE_URL
				+ " TEXT PRIMARY KEY" + ");";
			db.execSQL(CREATE_FAVORITE_UPDATE_TABLE);
	}
	
	// Create update table.
	private void createUdatesTable(SQLiteDatabase db) {
		// _ID gives each downloaded image its own row, since the same url may appear more than
		// once.
		String CREATE_UPDATE_TABLE = "CREATE TABLE " + TABLE_NAME_UPDATE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ UPDATE_CATEGORY_ID + " INTEGER NOT NULL, "
				+ UPDATE_IMAGE_URL + " TEXT NOT NULL" + ");";
		db.execSQL(CREATE_UPDATE_TABLE);
	}
	

	// Upgrading database
	@Override
	public void  onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		// Each branch drops and recreates its tables, so their rows are lost. The Favorite table
		// is never touched here and keeps its rows across upgrades.
		if ((oldVersion==1) && (newVersion==2))
		{
			// Drop older table if existed
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_UPDATE);
			createUdatesTable(db);
		}else if ((oldVersion==2) && (newVersion==3))
		{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAVORITE_UPDATED);
			createFavoritesUpdatedTable(db);
		}
		else if ((oldVersion==1) && (newVersion==3))
		{
			
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_UPDATE);
			createUdatesTable(db);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAVORITE_UPDATED);
			createFavoritesUpdatedTable(db);
		}

	}

	// Getting all contacts
	public List<Contact> getAllContacts() {
		List<Contact> contactList = new ArrayList<Contact>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_NAME_FAVORITE;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Contact contact = new Contact();
				// Column 0 is image_id, the table's only column.
				contact.setImage_id(Integer.parseInt(cursor.getString(0)));
				// Adding contact to list
				contactList.add(contact);
			} while (cursor.moveToNext());
		}

		cursor.close();
		// return contact list
		return contactList;
	}
	
	// Getting all favorites Updated
	public List<Contact> getAllFavoritesUpdated() {
		List<Contact> favorites = new ArrayList<Contact>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_NAME_FAVORITE_UPDATED;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Column 0 is image_url, the table's only column.
				Contact contact = new Contact(cursor.getString(0));
				// Adding contact to list
				favorites.add(contact);
			} while (cursor.moveToNext());
		}

		cursor.close();
		// return favorites list
		return favorites;
	}

	// Adding new image to Favorites contact
	public void addContact(Contact contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(IMAGE_ID, contact.getImage_id()); // Image Id

		// Inserting Row
		db.insert(TABLE_NAME_FAVORITE, null, values);
		// This closes the helper's shared connection. The next call reopens it through
		// getWritableDatabase.
		db.close(); // Closing database connection
	}
	
	// Adding a favorite image updated
		public void addFavoriteUpdate(String urlFavorite) {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(UPDATE_IMAGE_URL, urlFavorite); // Image Url

			// Inserting Row
			db.insert(TABLE_NAME_FAVORITE_UPDATED, null, values);
			db.close(); // Closing database connection
		}

	// Deleting single contact
	public void deleteContact(Contact contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this id, since the Favorite table has no key and may hold
		// duplicates.
		db.delete(TABLE_NAME_FAVORITE, IMAGE_ID + " = ?",
				new String[] { String.valueOf(contact.getImage_id()) });
		db.close();
	}
	
	// Deleting single favorite update
		public void deleteFavoriteUpdate(String urlFavorite) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_NAME_FAVORITE_UPDATED, UPDATE_IMAGE_URL + " = ?",
					new String[] { urlFavorite });
			db.close();
		}

	// Getting all images per category
	public ArrayList<Image> getImages(int idCategory) {
		ArrayList<Image> images = new ArrayList<Image>();
		 
        // Select All Query
        String selectQuery = "SELECT image_url FROM " + TABLE_NAME_UPDATE + " t" 
        		+ " WHERE t." + UPDATE_CATEGORY_ID + " = " + idCategory;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding image to images
        if (cursor.moveToFirst()) {
            do {
                String url = cursor.getString(0);
                images.add(new Image(url));
            } while (cursor.moveToNext());
        }
		cursor.close();
		return images;
	}

	// Adding new image
	public void addImage(Image image) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Both columns are NOT NULL. A null url or category makes insert return -1 rather than
		// throw.
		values.put(UPDATE_CATEGORY_ID, image.getIdCategory()); // Category Id
		values.put(UPDATE_IMAGE_URL, image.getUrl()); // Image Url

		// Inserting Row
		db.insert(TABLE_NAME_UPDATE, null, values);
		db.close(); // Closing database connection

	}
	
}
