/*
 * Lets the user load a picture, surrounds it with a coloured border and saves the result as a PNG.
 * A picked image is decoded at a reduced size into viewImg, and each change to the margins or
 * colour rebuilds the bordered bitmap bmp from it through showImage. The margin colour can come
 * from dialogs or from a dropper mode that samples a touched pixel of bmp. Saving goes through a
 * document picker and may trigger a review prompt, while every rebuild advances a counter that
 * spaces out interstitial ads.
 */
package com.melnodor.marginmaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    //フィールド
    private static final int REQUEST_GALLERY = 0; //ギャラリー用リクエストコード
    private final int REQUEST_PERMISSION = 1000; //パーミッションリクエストコード
    Switch s;

    //拡張用透かし表示画面の用意
    private ImageView imgView;
    /**
     * Composed result with margins; it is what the view shows, what the dropper samples and what
     * gets saved, and it stays null until showImage first succeeds.
     */
    private Bitmap bmp;
    private static final int REQUEST_SAVE_IMAGE = 1002;

    //貯蔵用１
    private Bitmap viewImg;

    //貯蔵用２
    private int width = 0;
    /**
     * A zero width or height means no image has been loaded yet; onTouch, showImage and the save
     * button all check this before doing anything.
     */
    private int height = 0;

    //貯蔵用３
    int top, bottom, right, left;
    /**
     * Margin colour components, each 0–255, set by setColorValue or by the dropper.
     */
    int red, green, blue;
    /**
     * True while dropper mode is on; the next touch on the image picks a colour and turns it off
     * again.
     */
    private boolean btn_d_flg = false;
    /**
     * Tracks the zoom state, so each press of the zoom button alternates between doubling and
     * halving the view.
     */
    private boolean btn_kaku_flg = false;

    //ボタンのセット
    private Button lBtn;
    private Button mBtn;
    private Button cBtn;
    private ImageButton dBtn;
    private Button sBtn;

    //解像度Index
    private int resolutionIndex = 3;
    private ImageButton resoBtn;
    private ImageButton kakuBtn;

    //イメージサイズの制限
    private static final int IMAGE_MAX_WIDTH = 2100;
    /**
     * The decode limit is 2100 minus 400 × resolutionIndex, so the default index 3 gives 900
     * pixels and index 0 gives 2100. Images smaller than 500 on both sides are scaled up instead.
     */
    private static final int IMAGE_MAX_HEIGHT = 2100;
    private static final int IMAGE_MIN_WIDTH = 500;
    private static final int IMAGE_MIN_HEIGHT = 500;

    //AD設定
    private AdView mAdView;
    /**
     * Counts showImage rebuilds since the last interstitial attempt; showAd compares it with a
     * threshold that grows with adDispCount.
     */
    private int adCount = 0; //広告表示の間隔を決めるカウント
    private int adDispCount = 0; //広告の表示カウント回数
    private InterstitialAd mInterstitialAd;

    //レビュー設定
    int reviewCount = 0;

    // Activityサイクルメソッド
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //ボタン設定
        imgView = this.findViewById(R.id.imgview_id);
        // With zero margins and black (0,0,0) as the colour, the first composed image is the plain
        // decoded source.
        top = 0;
        bottom = 0;
        right = 0;
        left = 0;
        red = 0;
        green = 0;
        blue = 0;

        lBtn = this.findViewById(R.id.loadButton);
        mBtn = this.findViewById(R.id.marginButton);
        cBtn = this.findViewById(R.id.colorButton);
        dBtn = this.findViewById(R.id.dropBtn);
        sBtn = this.findViewById(R.id.storageButton);
        resoBtn = this.findViewById(R.id.resoBtn);
        kakuBtn = this.findViewById(R.id.kakuBtn);

        //リスナーの設置
        lBtn.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        cBtn.setOnClickListener(this);
        dBtn.setOnClickListener(this);
        sBtn.setOnClickListener(this);
        resoBtn.setOnClickListener(this);
        kakuBtn.setOnClickListener(this);

        // Touches on the image only matter in dropper mode; onTouch handles them.
        imgView.setOnTouchListener(this);

        ((CompoundButton) findViewById(R.id.color_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This only changes the preview background behind the image, never the saved
                // bitmap.
                LinearLayout imageBack = findViewById(R.id.imageBack);
                if(isChecked){
                    imageBack.setBackgroundColor(Color.BLACK);
                }else{
                    imageBack.setBackgroundColor(Color.WHITE);
                }
            }
        });


        //パーミッションチェック
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests only exist from API 23 on; earlier versions grant at
            // install.
            checkPermission();
        }

        //AD初期設定
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //バナーの設置
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //インタースティシャルの設置
        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is loaded up front so that showAd can display it later, and it is
        // reloaded after each close.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        adCount = 0;
        adDispCount = 0;

    }

    // クリックイベントの処理
    @Override
    public void onClick(View v) {
        //読み込みボタンが押された時
        if (v == lBtn) {
            // Opens a content picker for any image type; the chosen uri comes back to
            // onActivityResult under REQUEST_GALLERY.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_GALLERY);
        } else if (v == sBtn) {
            //保存ボタンが押された時
            if (width != 0 && height != 0) {
                //ストレージ書き込みのパーミッションチェック
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Asks the user where to create the file, with the current time in
                        // milliseconds as the default name. The actual PNG write happens in
                        // onActivityResult under REQUEST_SAVE_IMAGE.
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TITLE, System.currentTimeMillis()+".png");
                        startActivityForResult(intent, REQUEST_SAVE_IMAGE);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.prove), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //パーミッションチェック
                    requestStoragePermission();
                }
            }
        } else if (v == dBtn) {
            //スポイトボタンが押された時
            if (btn_d_flg) {
                // Toggles dropper mode and swaps the icon to show its state.
                dBtn.setImageResource(R.drawable.dropper);
                btn_d_flg = false;
            } else {
                dBtn.setImageResource(R.drawable.dropper_b);
                btn_d_flg = true;
            }
        } else if (v == mBtn) {
            //マージンボタンが押された時
            margineDialog md = new margineDialog();
            md.show(getFragmentManager(), "margine");
        } else if (v == cBtn) {
            //カラーボタンが押された時
            colorDialog cd = new colorDialog();
            cd.show(getFragmentManager(), "color");
        } else if (v == resoBtn) {
            //解像度ボタンが押された時
            SettingActivity sa = new SettingActivity();
            // The chosen index only affects the next image load, because onActivityResult is the
            // only reader of resolutionIndex.
            sa.show(getFragmentManager(), "resolution");
        } else if (v == kakuBtn) {
            //拡大縮小ボタンが押された時

            if (btn_kaku_flg) {
                //幅と高さの設定
                LinearLayout.LayoutParams layoutParams
                        = new LinearLayout.LayoutParams(imgView.getLayoutParams().width / 2, imgView.getLayoutParams().height / 2);
                // A 300×300 view becomes 600×600 on the first press and 300×300 again on the next;
                // integer halving drops an odd pixel.
                imgView.setLayoutParams(layoutParams);
                //画像の設定変更
                kakuBtn.setImageResource(R.drawable.ic_zoom_in_black_24dp);
                btn_kaku_flg = !btn_kaku_flg;
            } else {

                //幅と高さの設定
                LinearLayout.LayoutParams layoutParams
                        = new LinearLayout.LayoutParams(imgView.getLayoutParams().width * 2, imgView.getLayoutParams().height * 2);
                imgView.setLayoutParams(layoutParams);
                //画像の設定変更
                kakuBtn.setImageResource(R.drawable.ic_zoom_out_black_24dp);
                btn_kaku_flg = !btn_kaku_flg;
            }
        }
    }

    // パーミッション処理
    public void checkPermission() {
        // Requests storage write permission at startup when it is missing; the save button asks
        // again if it is still not granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //パーミッションなければ許可を求める
            requestStoragePermission();
        }
    }

    //パーミッションリクエスト
    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The request's result arrives in onRequestPermissionsResult under REQUEST_PERMISSION.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);

        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }

    //パーミッション処理の結果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shows a notice only when the permission is denied or the request is cancelled (empty
        // arrays). Saving stays blocked until it is granted.
        if (requestCode == REQUEST_PERMISSION) {
            // ストレージのパーミッションチェック
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.notSave), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //ギャラリーの結果処理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            // Any failure here, such as an unreadable uri or a null decode, is caught silently,
            // and the previous image and sizes stay in place.
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions into options, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                // For example, a 4000×3000 photo with index 3 (limit 900) gets 3000/900 ≈ 3.33,
                // which rounds to 3 and decodes to about 1333×1000.
                options.inSampleSize = calculateInSampleSize(options, IMAGE_MAX_WIDTH-(resolutionIndex*400), IMAGE_MAX_HEIGHT-(resolutionIndex*400));

                in = getContentResolver().openInputStream(data.getData());
                // Second pass decodes the pixels from a freshly opened stream, since the bounds
                // pass consumed the first one.
                options.inJustDecodeBounds = false;
                Bitmap img = BitmapFactory.decodeStream(in, null, options);
                in.close();

                //画像サイズ拡大調整
                if (IMAGE_MIN_WIDTH > img.getWidth() && IMAGE_MIN_HEIGHT > img.getHeight()) {
                    // Only when both sides are under 500 is the longer side scaled up to 500:
                    // 300×200 gets a scale of 500/300 and becomes 500×333.
                    Matrix matrix = new Matrix();

                    // 長辺がIMAGE_MIN以下のとき算比を計算して拡大設定
                    if(img.getWidth()> img.getHeight()){
                        float scale = (float) IMAGE_MIN_WIDTH / img.getWidth();
                        matrix.postScale(scale, scale);
                    }else{
                        float scale = (float) IMAGE_MIN_HEIGHT / img.getHeight();
                        matrix.postScale(scale, scale);
                    }

                    img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
                }
                // viewImg keeps the border-free source, so every margin or colour change
                // recomposes from it instead of stacking borders.
                viewImg = img;

                //保存画像用の規定値
                width = img.getWidth();
                // Non-zero values here mark an image as loaded, which unlocks saving, the dropper
                // and showImage.
                height = img.getHeight();

                showImage(viewImg);
            } catch (Exception e) {
            }
        }

        //インテントの結果
        if (requestCode == REQUEST_SAVE_IMAGE && resultCode == Activity.RESULT_OK && data.getData() != null) {
            // Writes the composed bmp, margins included, to the chosen document at maximum PNG
            // quality.
            Uri uri = data.getData();
            try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    // A false result from compress is turned into an exception, so it reaches the
                    // same error toast as a stream failure.
                    throw new IOException();
                }
                //レビュー処理追加
                reviewCount++;
                // reviewCount lives only in this activity instance, so the in-app review flow is
                // requested on its 3rd and 8th successful save.
                if(reviewCount==3||reviewCount==8){
                    ReviewManager manager = ReviewManagerFactory.create(this);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.saveError), Toast.LENGTH_SHORT).show();
            }
        }
    }


    //タッチイベントリスナー
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //画像を読み込んでいる場合
        if (width != 0 && height != 0) {

        } else {
            //画像を読み込んでいない場合
            return false;
        }

        // Returning false when no image is loaded lets the touch pass on unhandled.
        try {
            if (btn_d_flg) {
                ///タッチしている位置取得
                float x = event.getX();
                float y = event.getY();

                //スポイトの設定
                float sw = bmp.getWidth();
                float marginxs = v.getWidth();
                float sh = bmp.getHeight();
                float marginys = v.getHeight();
                // Uses the longer bitmap side against the matching view side, as described in the
                // comment below.
                float scale = 0;

                //スポイトの設定補正
                if (sw > sh) {
                    // Maps view coordinates to bitmap pixels. It assumes the image fits the view
                    // along its longer side and is centered on the other. A 1000x500 bitmap in a
                    // 500x500 view gives scale 2.
                    scale = (sw / marginxs);
                } else {
                    scale = (sh / marginys);
                }

                y = y * scale;
                x = x * scale;

                // Drops the fractional part, so the scaled touch point lands on a whole pixel.
                x = x - (x % 1);
                y = y - (y % 1);

                //ピクセル設定
                int w1 = (int) sw;
                int h1 = (int) sh;
                int[] bmp_img1 = new int[w1 * h1];
                // Copies every pixel of bmp into a row-major array, where index = y × width + x.
                bmp.getPixels(bmp_img1, 0, w1, 0, 0, w1, h1);

                //セットしたビットマップの色を取得
                int color = 0;
                if (sw > sh) {
                    // For a 1000×500 bitmap in a 500×500 view, scale 2 gives (1000 − 500) / 2 =
                    // 250 rows of band above. A touch at (100,200) maps to (200,400), then y = 150
                    // and the index is 150×1000+200.
                    marginys = (int) (((marginys * scale) - sh) / 2);
                    y = y - marginys;
                    //sw=The width of bmp
                    color = bmp_img1[(int) (y * sw + x)];
                } else {
                    marginxs = (int) (((marginxs * scale) - sw) / 2);
                    x = x - marginxs;
                    // A touch in the band left or right of the image lies outside its rows, so it
                    // is ignored and the dropper stays on.
                    if (x < 0 || x >= sw) {
                        return true;
                    }
                    color = bmp_img1[(int) (sw * y + x)];
                }

                //色取得
                int r_c = (color & 0xff0000) >>> 16;
                int g_c = (color & 0x00ff00) >>> 8;
                int b_c = (color & 0x0000ff);

                //マージンに取得した色を付け加える
                red = r_c;
                green = g_c;
                blue = b_c;

                //もう一度パラメータ付け加えた画像を表示
                showImage(viewImg);

                //画像の設定変更
                dBtn.setImageResource(R.drawable.dropper);

                //フラグの変更
                btn_d_flg = false;
            }
        } catch (Exception e) {

            // Any exception, such as an index outside the pixel array, is swallowed and the touch
            // counts as handled, leaving dropper mode on.
            return true;
        }
        return true;
    }

    /**
     * Gives the BitmapFactory subsampling factor for the decode size read by the bounds pass.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If either side exceeds its limit, the factor is the shorter side divided by its own
        // limit, rounded. A result of 0 or 1 decodes at full size, since BitmapFactory treats
        // values of 1 or less as 1.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

    //画像のパラメータ付け加えをする
    public void showImage(Bitmap img) {
        //画像を読み込んでいる場合
        if (width != 0 && height != 0) {

        } else {
            //読み込んでいない場合
            return;
        }
        try {
            // Each margin is its setting × 0.25% of width + height. For an 800×600 image, a
            // setting of 10 gives 10 × 0.0025 × 1400 = 35 pixels.
            int margin_x1 = (int) (right * 0.0025 * (img.getWidth() + img.getHeight())); //右側
            int margin_x2 = (int) (left * 0.0025 * (img.getWidth() + img.getHeight())); //左側
            int margin_y1 = (int) (top * 0.0025 * (img.getWidth() + img.getHeight())); //上側
            int margin_y2 = (int) (bottom * 0.0025 * (img.getWidth() + img.getHeight())); //下側

            // The canvas grows by the left and right margins in width and by the top and bottom
            // margins in height.
            bmp = Bitmap.createBitmap((img.getWidth() + margin_x1 + margin_x2), (img.getHeight() + margin_y1 + margin_y2), Bitmap.Config.ARGB_8888);


            //画像を表す
            int w = img.getWidth();
            int h = img.getHeight();
            int[] bmp_img1 = new int[w * h];
            int sw = w + margin_x1 + margin_x2;
            int sh = h + margin_y1 + margin_y2;
            int[] newbmp_img1 = new int[sw * sh];
            img.getPixels(bmp_img1, 0, w, 0, 0, w, h);

            // Paints the whole canvas in the margin colour first; the source pixels then overwrite
            // the middle.
            for (int x = 0; x < sw; x++) {
                for (int y = 0; y < sh; y++) {
                    newbmp_img1[(x) + sw * (y)] = Color.rgb(red, green, blue);
                }
            }

            // Shifts each source pixel right by the left margin and down by the top margin, which
            // leaves the bottom and right margins as coloured bands.
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    newbmp_img1[(x + margin_x2) + sw * (y + margin_y1)] = bmp_img1[(x) + w * (y)];
                }
            }

            bmp.setPixels(newbmp_img1, 0, sw, 0, 0, sw, sh);
            imgView.setImageBitmap(bmp);
            // Each successful rebuild counts toward the next interstitial.
            showAd();

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.showError), Toast.LENGTH_LONG).show();
        }
    }

    //Admob設定（勝手に回転）
    private void showAd() {
        // The count is reset whenever the threshold is passed, even when no ad was ready.
        adCount++;
        //２の２乗、２＋１の２乗、２＋２の２乗，２＋３の２乗
        if(adCount>(adDispCount+2)*(adDispCount+2)){
            adCount=0;
            //インタスティシャルの表示
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // The listener is attached after show; on close it loads the next ad and raises
                // adDispCount, which lengthens the gap before the next one.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        //広告が閉じられた後の処理
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        adDispCount++;
                    }
                });
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
    }

    //Dialog用メソッド
    public void setMargineValue(int top1, int bottom1, int right1, int left1, boolean error) {
        // Stores all four margins, optionally warns with a size error toast, and recomposes from
        // the untouched source.
        top = top1;
        bottom = bottom1;
        right = right1;
        left = left1;

        if (error) {
            Toast.makeText(this, getString(R.string.sizeError), Toast.LENGTH_SHORT).show();
        }
        showImage(viewImg);
    }

    /**
     * Stores the margin colour and rebuilds the bordered image with it.
     */
    public void setColorValue(int red1, int green1, int blue1) {
        red = red1;
        green = green1;
        blue = blue1;
        showImage(viewImg);
    }

    /**
     * Read-only accessors for the current margin and colour settings.
     */
    public int getTopMargine() {
        return top;
    }

    public int getBottomMargine() {
        return bottom;
    }

    public int getRightMargine() {
        return right;
    }

    public int getLeftMargine() {
        return left;
    }

    public int getRedColor() {
        return red;
    }

    public int getGreenColor() {
        return green;
    }

    public int getBlueColor() {
        return blue;
    }

    /**
     * SettingActivity reads this value to preselect its spinner and writes it back through
     * setResolutionIndex.
     */
    public int getResolutionIndex() {
        return resolutionIndex;
    }

    public void setResolutionIndex(int resoIndex) {
        this.resolutionIndex = resoIndex;
    }

}
