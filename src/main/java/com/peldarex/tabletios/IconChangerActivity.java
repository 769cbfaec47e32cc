/*
 * Replaces an item's icon with an image the user picks. The item comes in as an id from
 * Application.putObject and is taken out here, and mode 1 opens an image picker. The result is
 * turned into a file path, decoded, normalised by the model's icon loader, saved to the database,
 * greyed if the item is pending and set on the item, and then the model's items are walked with a
 * TypeUpdateFilter for it. The activity finishes right away when no item is found, and always
 * after a result.
 */
package com.peldarex.tabletios;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.ShortcutItem;

public class IconChangerActivity extends Activity {

    private AppItem targetApp;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Application app = (Application) getApplication();
        Intent intent = getIntent();

        // -1 stands for no item. takeObject also removes the entry, so an id works only once.
        int targetId = intent.getIntExtra("app", -1);
        targetApp = targetId < 0 ? null : (AppItem) app.takeObject(targetId);

        if (targetApp == null) {
            finish();
            return;
        }

        switch (intent.getIntExtra("mode", 0)) {
            case 1:
                // Pick an image
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(pickIntent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            LauncherActivity activity = ((Application) getApplication()).getActivity();
            // Without a live launcher activity nothing is changed, though the finally block still
            // finishes this activity.
            if (activity == null)
                return;

            switch (requestCode) {
                case 1:
                    if (intent == null || intent.getData() == null)
                        return;

                    // The picked content is resolved to a file path through its _data column, and
                    // only the first row is read.
                    Cursor mediaCursor = getContentResolver().query(intent.getData(), new String[] { "_data" },
                            null, null, null);
                    if (mediaCursor == null)
                        return;

                    try {
                        if (!mediaCursor.moveToNext())
                            return;

                        System.gc();
                        // An OutOfMemoryError while decoding or scaling is caught below and
                        // reported with a toast instead of ending the process.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap selectedBitmap = BitmapUtils.decodeFile(mediaCursor.getString(0), options);
                        if (selectedBitmap == null) {
                            Toast.makeText(activity, R.string.message_wrong_file, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String iconTarget;
                        String iconActivity;
                        if (targetApp instanceof ShortcutItem) {
                            iconTarget = targetApp.getKey();
                            iconActivity = "";
                        } else {
                            iconTarget = targetApp.getIconTarget();
                            iconActivity = targetApp.getIconActivity();
                        }

                        Bitmap scaledBitmap = activity.getModel().getIconLoader().normalizeBitmap(selectedBitmap,
                                true);

                        // The item's type is cleared only once the new icon is made; the item is
                        // reloaded where it is only after that icon is set.
                        activity.getModel().clearItemType(targetApp);

                        // Shortcuts are cached by their id, other items by target and package.
                        if (targetApp instanceof ShortcutItem) {
                            ShortcutItem shortcutItem = (ShortcutItem) targetApp;
                            activity.database.updateShortcutIcon(shortcutItem.id, scaledBitmap);
                        } else {
                            activity.database.saveAppIcon(iconTarget, iconActivity, scaledBitmap);
                        }

                        // Only the item gets the grey copy; the database keeps the colour version
                        // saved above.
                        if (targetApp.pending) {
                            /* apply gray out */
                            scaledBitmap = BitmapUtils.toGrayscale(scaledBitmap);
                        }

                        targetApp.setIcon(scaledBitmap);
                        activity.getModel().forEachItem(true, new TypeUpdateFilter(activity.getModel(), targetApp));
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(activity, R.string.message_image_too_large, Toast.LENGTH_SHORT).show();
                    } finally {
                        mediaCursor.close();
                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        } finally {
            // Runs on every path, including early returns and errors, so this activity never stays
            // open after a result.
            finish();
        }
    }
}
