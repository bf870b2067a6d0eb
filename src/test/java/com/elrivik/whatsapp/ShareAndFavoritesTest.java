/*
 * Robolectric tests of how taps and long presses on sticker grids share stickers and keep
 * favorites, on the main screen's pages, the favorites screen and a category screen. Tests seed
 * the app's database through DatabaseHandler, build the activity, and drive its GridView with item
 * clicks or the long-press helper from TestSupport. They then read the started intents, the latest
 * dialog and toasts, and the database rows. Shares are read through lastShare, which unwraps a
 * chooser, so the same assertions hold whether or not the app picked a target directly.
 */
package com.elrivik.whatsapp;

import static com.elrivik.whatsapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.elrivik.whatsapp.model.Contact;
import com.elrivik.whatsapp.preferences.AppConstants;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.update.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stickers.whatsapp.emoji.images.R;

@RunWith(RobolectricTestRunner.class)
public class ShareAndFavoritesTest {

	/**
	 * JUnit makes a new instance for each test, so both fields are built again for every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final DatabaseHandler db = new DatabaseHandler(app);

	@Test
	public void aTapSharesTheStickerToTheChosenAppOrThroughTheChooser() throws Exception {
		// The WhatsApp package must take image shares before the first tap, because that tap is
		// expected to name it as the share's package.
		installShareTarget(AppConstants.WHATSAPP_PACKAGE);
		// This downloaded image in category 0 becomes position 2 on the first page, after its two
		// bundled stickers, and the last tap below expects this URL as its stream.
		Image downloaded = new Image("http://127.0.0.1:9/c.png");
		downloaded.setIdCategory(0);
		db.addImage(downloaded);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final List<Image> images = pageImages(main, 0);
		// waitFor checks up to 200 times, 25 ms apart, running the main looper between checks,
		// then fails with "timed out"; the first item's bitmap must exist before it is shared as a
		// file.
		waitFor(() -> images.get(0).getBmpImage() != null);

		GridView grid = pageGrid(main, 0);
		grid.performItemClick(null, 0, 0);
		Intent share = lastShare(main);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(AppConstants.WHATSAPP_PACKAGE, share.getPackage());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// A bundled sticker is shared as a non-empty file behind a file URI, unlike the downloaded
		// one at position 2, which is shared by its URL.
		assertEquals("file", stream.getScheme());
		assertTrue(new File(stream.getPath()).length() > 0);

		// waitFor runs the looper until the static closeApp flag turns true; even then this screen
		// must not be finishing after a share.
		waitFor(() -> MainActivity.closeApp);
		assertFalse(main.isFinishing());

		// No activity of this package takes shares yet, so the tap must fall back to a chooser
		// whose inner intent names no package.
		SystemConfiguration.getInstance(app).setShareUsing("org.telegram.messenger");
		grid.performItemClick(null, 1, 1);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		assertNull(((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

		// Once this package takes image shares, the same tap must go to it.
		installShareTarget("org.telegram.messenger");
		grid.performItemClick(null, 1, 1);
		assertEquals("org.telegram.messenger", lastShare(main).getPackage());

		// Position 2 is the downloaded image, which is shared with its own URL as the stream
		// instead of a file.
		grid.performItemClick(null, 2, 2);
		assertEquals(Uri.parse("http://127.0.0.1:9/c.png"), lastShare(main).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aLongPressAddsEachKindOfStickerToTheFavoritesOnce() {
		Image downloaded = new Image("http://127.0.0.1:9/a.png");
		downloaded.setIdCategory(0);
		db.addImage(downloaded);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = pageGrid(main, 0);

		// Cancelling with the negative button must add no favorite.
		longPress(grid, 0);
		assertEquals(main.getString(R.string.txt_add_to_favorites), dialogMessage());
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(db.getAllContacts().isEmpty());

		// Each round adds bundled position 0 and downloaded position 2. The second round repeats
		// both, and the counts below require that repeats add no row and show no toast: two toasts
		// come only from the first round.
		for (int i = 0; i < 2; i++) {
			longPress(grid, 0);
			clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			longPress(grid, 2);
			clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.txt_set_favorite), ShadowToast.getTextOfLatestToast());
		// Bundled stickers are kept as contacts by drawable id, and downloaded ones as favorite
		// updates by URL, one row each.
		assertEquals(1, db.getAllContacts().size());
		assertEquals(R.drawable.emoticon_1, db.getAllContacts().get(0).getImage_id());
		assertEquals(1, db.getAllFavoritesUpdated().size());
		assertEquals("http://127.0.0.1:9/a.png", db.getAllFavoritesUpdated().get(0).getImage_url());
	}

	@Test
	public void theFavoritesScreenSharesAndRemovesBothKinds() {
		// The URL favorite is added first, yet the grid must list the contact at position 0 and
		// the URL at position 1.
		db.addFavoriteUpdate("http://127.0.0.1:9/b.png");
		db.addContact(new Contact(R.drawable.love_1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric records the started intent without launching it, so the Favorite activity is
		// built below from that intent.
		shadowOf(main).clickMenuItem(R.id.action_favorites);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Favorite.class.getName(), open.getComponent().getClassName());

		Favorite favorite = Robolectric.buildActivity(Favorite.class, open).setup().get();
		GridView grid = (GridView) favorite.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(R.drawable.love_1, ((Contact) grid.getAdapter().getItem(0)).getImage_id());
		assertEquals("http://127.0.0.1:9/b.png", ((Contact) grid.getAdapter().getItem(1)).getImage_url());

		// Tapping the URL favorite shares its URL as the stream.
		grid.performItemClick(null, 1, 1);
		assertEquals(Uri.parse("http://127.0.0.1:9/b.png"), lastShare(favorite).getParcelableExtra(Intent.EXTRA_STREAM));

		// Removing position 0 drops the contact row and shrinks the adapter at once. This moves
		// the URL favorite to position 0 for the next long press.
		longPress(grid, 0);
		assertEquals(favorite.getString(R.string.txt_remove_favorite), dialogMessage());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(db.getAllContacts().isEmpty());

		longPress(grid, 0);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, grid.getAdapter().getCount());
		assertTrue(db.getAllFavoritesUpdated().isEmpty());
	}

	@Test
	public void theCategoryScreenSharesAPngFileAndAddsAFavoriteOnce() {
		// The Position extra picks the category, and for 4 the grid must hold 2 items.
		Grid_Images screen = Robolectric.buildActivity(Grid_Images.class,
				new Intent(app, Grid_Images.class).putExtra("Position", 4)).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		Uri stream = lastShare(screen).getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(stream.getPath());
		// This screen must write a non-empty .png into a Sticker_App folder directly under
		// external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Sticker_App"), file.getParentFile());
		assertTrue(file.getName().endsWith(".png") && file.length() > 0);

		// Here the negative button carries the platform's OK text and is the one that adds.
		// Pressing it twice must leave one contact and show one toast.
		for (int i = 0; i < 2; i++) {
			longPress(grid, 1);
			assertEquals(screen.getString(R.string.txt_add_to_favorites), dialogMessage());
			assertEquals(screen.getString(android.R.string.ok),
					org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		}
		assertEquals(1, db.getAllContacts().size());
		assertEquals(R.drawable.love_2, db.getAllContacts().get(0).getImage_id());
		assertEquals(1, ShadowToast.shownToastCount());

		// A Position of 10 must leave the grid with no adapter set.
		Grid_Images outside = Robolectric.buildActivity(Grid_Images.class,
				new Intent(app, Grid_Images.class).putExtra("Position", 10)).setup().get();
		assertNull(((GridView) outside.findViewById(R.id.gridView1)).getAdapter());
	}
}
