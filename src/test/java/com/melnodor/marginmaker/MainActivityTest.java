/*
 * Drives MainActivity under Robolectric through each user job (picking a picture, margins, margin
 * colour by dialog or dropper, saving, resolution, zoom, preview background, ads), then checks the
 * edge rules behind them. The helpers start the activity, write a two-colour PNG to the cache
 * directory, click views and drain the main looper so posted work runs before any assert, and
 * answer started intents with results as the host would. Pixel checks rely on a blue left half, a
 * yellow right half and black margins. Log tags and the latest toast serve as the observable
 * outcomes of ads, review and permission handling.
 */
package com.melnodor.marginmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Each of the app's jobs, run from MainActivity as its host starts it, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one permission granted in start and expected in every request intent.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Granting must come before setup, because otherwise creation starts a permission request
     * intent, and load's assertion on the next started activity would meet that request instead of
     * the picker.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A PNG file of w x h, left half blue and right half yellow. */
    private Uri picture(int w, int h) throws Exception {
        // Left half blue and right half yellow; for odd widths, x starts at w / 2 rounded down, so
        // the middle column is yellow, e.g. w = 5 colours x 2 to 4.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.YELLOW);
            }
        }
        // Written to the app's cache directory so a file Uri from it can be read back by the
        // activity.
        File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the exact BLUE and YELLOW values survive for the pixel asserts.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as showing a dialog fragment, so lookups by
        // tag that follow can find it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog(Activity a, String tag) {
        // Finds the dialog fragment by the tag it was shown under; if none was shown the lookup
        // gives null and the cast call throws.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void load(MainActivity a, Uri uri) {
        click(a, R.id.loadButton);
        // Consumes the activity's picker intent and checks it asks for any image, then returns
        // RESULT_OK with the file Uri as data, as a picker would.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Bitmap shown(Activity a) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgview_id)).getDrawable()).getBitmap();
    }

    /** Types text into the margin dialog's "entire" field and presses OK. */
    private void margins(Activity a, String entire) {
        click(a, R.id.marginButton);
        Dialog d = dialog(a, "margine");
        ((EditText) d.findViewById(R.id.entireText)).setText(entire);
        // The beforeButton confirms the margin dialog; idling afterwards lets the rebuilt picture
        // reach the view.
        d.findViewById(R.id.beforeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity with a 600x400 picture loaded and margins of 10 units (25 px) a side. */
    private MainActivity framed() throws Exception {
        // Ten units at 0.25 % of 600 + 400 = 1000 px is 25 px a side, so the framed picture is
        // 650x450.
        MainActivity a = start(true);
        load(a, picture(600, 400));
        margins(a, "10");
        return a;
    }

    private void touch(Activity a, float x, float y) {
        // A single ACTION_DOWN in the view's own coordinates, with event times zero.
        a.findViewById(R.id.imgview_id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private int iconOf(Activity a, int id) {
        // Returns the resource id the drawable was built from, which tells which icon a button
        // shows.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertSize(int w, int h, Bitmap b) {
        // Compares as one "WxH" string so a failure reports both sides at once.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void startShowsMainScreenAndAsksForStoragePermission() {
        MainActivity a = start(false);
        // The package's launcher entry must resolve to MainActivity.
        Intent launcher = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        for (int id : new int[]{R.id.loadButton, R.id.marginButton, R.id.colorButton, R.id.storageButton,
                R.id.dropBtn, R.id.resoBtn, R.id.kakuBtn, R.id.color_switch, R.id.imgview_id, R.id.adView}) {
            assertTrue(a.findViewById(id).isShown());
        }
        // Without the grant, setup already started the platform's permission request, naming only
        // WRITE.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertArrayEquals(new String[]{WRITE}, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // With the grant, starting asks for nothing.
        assertNull(shadowOf(start(true)).getNextStartedActivity());
    }

    /** Answers the permission request as the host's permission screen does when the user refuses. */
    private void refuse(MainActivity a) {
        // Feeds back the activity's pending request intent with the permission named and a
        // matching DENIED result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void refusedPermissionShowsNotSave() {
        MainActivity a = start(false);
        // a cancelled request comes back with empty arrays
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.notSave), ShadowToast.getTextOfLatestToast());
        // A fresh activity, since the first one's request was already answered.
        a = start(false);
        refuse(a);
        assertEquals(a.getString(R.string.notSave), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadDecodesWithSampleSizeForResolution() throws Exception {
        MainActivity a = start(true);
        load(a, picture(1600, 1400));
        // index 3 aims at 900: round(1400 / 900) = 2
        assertSize(800, 700, shown(a));
        // Sampling halves both sides, 1600 / 2 = 800 and 1400 / 2 = 700, and keeps the blue
        // top-left.
        assertEquals(Color.BLUE, shown(a).getPixel(0, 0));
    }

    @Test
    public void marginDialogSetsAllFourSidesFromEntireBar() throws Exception {
        MainActivity a = start(true);
        load(a, picture(600, 400));
        click(a, R.id.marginButton);
        Dialog d = dialog(a, "margine");
        // A fresh dialog starts every side at zero.
        assertEquals("0", ((TextView) d.findViewById(R.id.topText)).getText().toString());
        d.findViewById(R.id.check).performClick();
        SeekBar entire = d.findViewById(R.id.entireRange);
        // The common bar runs from 0 to 200 units.
        assertEquals(200, entire.getMax());
        entire.setProgress(40);
        // setProgress alone is followed here by the release callback, called directly as the end
        // of a user's drag would.
        shadowOf(entire).getOnSeekBarChangeListener().onStopTrackingTouch(entire);
        d.findViewById(R.id.beforeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 40 units of 0.25 % of (600 + 400) = 100 px a side
        assertSize(800, 600, shown(a));
        // x = 50 lies inside the 100 px left margin, and (100, 100) is the picture's own (0, 0).
        assertEquals(Color.BLACK, shown(a).getPixel(50, 300));
        assertEquals(Color.BLUE, shown(a).getPixel(100, 100));

        // Reopening shows the applied 40 in every side's bar and field.
        click(a, R.id.marginButton);
        d = dialog(a, "margine");
        assertEquals(40, ((SeekBar) d.findViewById(R.id.leftRange)).getProgress());
        assertEquals("40", ((TextView) d.findViewById(R.id.rightText)).getText().toString());
        d.findViewById(R.id.beforeButton).performClick();

        // a side typed over the common value wins, and unequal sides beyond the bars' range stay
        margins(a, "120");
        click(a, R.id.marginButton);
        d = dialog(a, "margine");
        ((EditText) d.findViewById(R.id.topText)).setText("160");
        d.findViewById(R.id.beforeButton).performClick();
        // Confirming again with no edits must keep the typed top side and not reset it to the
        // common 120.
        click(a, R.id.marginButton);
        dialog(a, "margine").findViewById(R.id.beforeButton).performClick();
        assertEquals(160, a.getTopMargine());
        assertEquals(120, a.getBottomMargine());
    }

    @Test
    public void colorDialogKeepsBarsAndFieldsInStepAndSetsMarginColour() throws Exception {
        MainActivity a = framed();
        click(a, R.id.colorButton);
        Dialog d = dialog(a, "color");
        EditText red = d.findViewById(R.id.redText);
        // 300 is above a colour channel's 255, so both the field and its bar hold 255.
        red.setText("300");
        assertEquals("255", red.getText().toString());
        assertEquals(255, ((SeekBar) d.findViewById(R.id.redRange)).getProgress());
        ((SeekBar) d.findViewById(R.id.greenRange)).setProgress(128);
        assertEquals("128", ((TextView) d.findViewById(R.id.greenText)).getText().toString());
        // Upper-case hex of 255, 128, 0 with a trailing space, and the swatch shows the same
        // colour.
        assertEquals("#FF8000 ", ((TextView) d.findViewById(R.id.colorTxt)).getText().toString());
        assertEquals(Color.rgb(255, 128, 0), ((ColorDrawable) d.findViewById(R.id.colorImg).getBackground()).getColor());
        EditText blue = d.findViewById(R.id.blueText);
        blue.setText("");
        // Typing one digit at a time at the cursor must give "12", so each edit leaves the cursor
        // after the new digit.
        blue.getText().insert(blue.getSelectionStart(), "1");
        blue.getText().insert(blue.getSelectionStart(), "2");
        assertEquals("12", blue.getText().toString());
        d.findViewById(R.id.afterButton).performClick();
        // (0, 0) lies in the 25 px margin, so it takes the chosen colour.
        assertEquals(Color.rgb(255, 128, 12), shown(a).getPixel(0, 0));
    }

    @Test
    public void dropperTakesTouchedColourAsMarginColour() throws Exception {
        MainActivity a = framed();
        click(a, R.id.dropBtn);
        // An active dropper shows the dropper_b icon.
        assertEquals(R.drawable.dropper_b, iconOf(a, R.id.dropBtn));
        // 650x450 fits the 300 px view along its width; (225, 200) maps to pixel (487, 333), right half
        touch(a, 225, 200);
        // The picked yellow becomes the margin colour and the dropper turns itself off.
        assertEquals(Color.YELLOW, shown(a).getPixel(0, 0));
        assertEquals(R.drawable.dropper, iconOf(a, R.id.dropBtn));
    }

    @Test
    public void saveWritesPngAndAsksForReviewOnThirdAndEighth() throws Exception {
        MainActivity a = framed();
        // All eight saves write the same file, so the last save is what gets read back.
        File out = new File(a.getCacheDir(), "out.png");
        for (int n = 1; n <= 8; n++) {
            click(a, R.id.storageButton);
            Intent create = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
            shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
            // Review log count expected per save: 0 for saves 1 and 2, 1 for saves 3 to 7, and 2
            // from save 8, e.g. n = 5 expects 1.
            assertEquals(n < 3 ? 0 : n < 8 ? 1 : 2, ShadowLog.getLogsForTag("ReviewManager").size());
        }
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        // The saved file keeps the full framed size, with a black margin at (0, 0) and the
        // picture's blue from (25, 25).
        assertSize(650, 450, saved);
        assertEquals(Color.BLACK, saved.getPixel(0, 0));
        assertEquals(Color.BLUE, saved.getPixel(25, 25));
    }

    @Test
    public void resolutionSettingIsUsedByNextLoad() throws Exception {
        MainActivity a = start(true);
        click(a, R.id.resoBtn);
        Dialog d = dialog(a, "resolution");
        Spinner spinner = d.findViewById(R.id.afterColorSpinner);
        // The resolution spinner starts at position 3, the one used by default loads.
        assertEquals(3, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        d.findViewById(R.id.afterButton).performClick();
        load(a, picture(1600, 1400));
        // Position 0 loads 1600x1400 at its full size, with no sampling.
        assertSize(1600, 1400, shown(a));
    }

    @Test
    public void zoomDoublesAndHalvesPictureView() {
        MainActivity a = start(true);
        ImageView view = a.findViewById(R.id.imgview_id);
        int side = view.getLayoutParams().width;
        click(a, R.id.kakuBtn);
        // The view is square: zooming in doubles both sides and swaps the icon to zoom-out, and a
        // second click restores the side and the zoom-in icon.
        assertEquals(2 * side, view.getLayoutParams().width);
        assertEquals(2 * side, view.getLayoutParams().height);
        assertEquals(R.drawable.ic_zoom_out_black_24dp, iconOf(a, R.id.kakuBtn));
        click(a, R.id.kakuBtn);
        assertEquals(side, view.getLayoutParams().height);
        assertEquals(R.drawable.ic_zoom_in_black_24dp, iconOf(a, R.id.kakuBtn));
    }

    @Test
    public void switchSetsPreviewBackground() {
        MainActivity a = start(true);
        click(a, R.id.color_switch);
        // The switch alternates the preview background, black on the first click and white on the
        // second.
        assertEquals(Color.BLACK, ((ColorDrawable) a.findViewById(R.id.imageBack).getBackground()).getColor());
        click(a, R.id.color_switch);
        assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.imageBack).getBackground()).getColor());
    }

    @Test
    public void adsLoadBannerAndTryInterstitialAfterFourRebuilds() throws Exception {
        MainActivity a = start(true);
        // Setup's first ads log is the banner request.
        assertEquals("banner ad requested", ShadowLog.getLogsForTag("Ads").get(0).msg);
        load(a, picture(600, 400));
        // Nothing is logged under TAG before each of four margin changes; after the fourth the
        // activity logs that the interstitial is not ready.
        for (int n = 2; n <= 5; n++) {
            assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty());
            margins(a, String.valueOf(n));
        }
        assertEquals("The interstitial wasn't loaded yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }

    @Test
    public void calculateInSampleSizeUsesShorterSideRounded() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 800;
        o.outHeight = 600;
        // The shorter side over the requested size, rounded: 600 / 900 rounds to 1, 1800 / 900 = 2
        // in either orientation.
        assertEquals(1, MainActivity.calculateInSampleSize(o, 900, 900));
        o.outWidth = 4000;
        o.outHeight = 1800;
        assertEquals(2, MainActivity.calculateInSampleSize(o, 900, 900));
        o.outWidth = 1800;
        o.outHeight = 4000;
        assertEquals(2, MainActivity.calculateInSampleSize(o, 900, 900));
    }

    @Test
    public void smallPictureIsScaledUpToLongerSide500() throws Exception {
        MainActivity a = start(true);
        load(a, picture(200, 100));
        // A picture smaller than 500 px is scaled up until its longer side is 500, keeping the 2:1
        // ratio either way round.
        assertSize(500, 250, shown(a));
        load(a, picture(100, 200));
        assertSize(250, 500, shown(a));
    }

    @Test
    public void marginsAreClampedAndUnreadableFieldTakesBarValue() throws Exception {
        MainActivity a = start(true);
        load(a, picture(600, 400));
        // 600 units is above the largest allowed 500, so every side is clamped to 500.
        margins(a, "600");
        assertEquals(500, a.getTopMargine());
        assertEquals(500, a.getLeftMargine());

        click(a, R.id.marginButton);
        Dialog d = dialog(a, "margine");
        ((SeekBar) d.findViewById(R.id.topRange)).setProgress(20);
        // Moving one side's bar alone clears the common field.
        assertEquals("", ((TextView) d.findViewById(R.id.entireText)).getText().toString());
        ((EditText) d.findViewById(R.id.topText)).setText("");
        // An empty top field falls back to its bar's 20 while the other sides keep 500, and the
        // sizeError toast appears.
        d.findViewById(R.id.beforeButton).performClick();
        assertEquals(20, a.getTopMargine());
        assertEquals(500, a.getBottomMargine());
        assertEquals(a.getString(R.string.sizeError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsPictureAndAsksForPermissionAgain() throws Exception {
        MainActivity a = start(false);
        refuse(a);
        click(a, R.id.storageButton);
        // With no picture loaded, saving starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        load(a, picture(600, 400));
        click(a, R.id.storageButton);
        // After a refusal, saving a loaded picture asks for the permission again instead of
        // opening the document picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void dropperTouchOutsidePictureKeepsDropperOn() throws Exception {
        MainActivity a = framed();
        click(a, R.id.dropBtn);
        // Scaled by 300 / 650, the 450 px height is about 208 px, centred from about y = 46, so y
        // = 10 misses the picture and the margin stays black with the dropper still on.
        touch(a, 150, 10);
        assertEquals(Color.BLACK, shown(a).getPixel(0, 0));
        assertEquals(R.drawable.dropper_b, iconOf(a, R.id.dropBtn));
    }
}
