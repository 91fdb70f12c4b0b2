package com.prirerix.meucodigoaberto.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image file named by the "imagePath" extra in a crop view; saving writes the cropped
 * result back over that same file.
 */
public class CropImageActivity extends AppCompatActivity {

    @InjectView(R.id.cropImageView)
    CropImageView cropImageView;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ButterKnife.inject(this);

        // The extra must be present, since it is used to open the file here and again on save.
        imagePath = this.getIntent().getStringExtra("imagePath");
        Bitmap bitmap = decodeFile(new File(imagePath));

        cropImageView.setImageBitmap(bitmap);
        cropImageView.setBackgroundColor(0xFFFFFFFB);
        // ARGB colour: alpha 0xAA (170/255, about 67% opaque) dark grey dims the area outside the
        // crop frame.
        cropImageView.setOverlayColor(0xAA1C1C1C);
        cropImageView.setFrameColor(getResources().getColor(R.color.default_pink));
        cropImageView.setHandleColor(getResources().getColor(R.color.default_pink));
        cropImageView.setGuideColor(getResources().getColor(R.color.default_pink));
    }

    /**
     * Decodes a downscaled copy of the file so large photos fit in memory. Returns null if the
     * file cannot be opened.
     */
    private Bitmap decodeFile(File f){
        Bitmap b = null; //Bitmap to return
        int IMAGE_MAX_SIZE = 70;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth/outHeight without allocating pixels.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            // The first stream has been read by the bounds pass, so the pixel decode needs a fresh
            // one.
            fis = new FileInputStream(f);

            //Find the sample size value
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves while both halved sides stay at least 70 px. Example: 1000x800 becomes
            // 500x400, then 250x200, then 125x100, giving scale 4; the next halving gives 62 < 70
            // and stops. BitmapFactory rounds inSampleSize down to a power of two.
            while(true) {
                if(width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale ++;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        }
        catch (IOException e) {}
        // Null when the file was not found or could not be read.
        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_crop_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //  Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.save_image:
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    // Cropped before the file is opened, so a picture that could not be read (no
                    // cropped bitmap) leaves the source intact.
                    Bitmap cropped = cropImageView.getCroppedBitmap();
                    if (cropped != null) {
                        out = new FileOutputStream(imagePath);
                        // Writes JPEG at quality 100 over the source path.
                        saved = cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try{
                        if (out != null) {
                            out.close();
                        }
                        // Reached only when the JPEG was written; otherwise the activity stays
                        // open.
                        if (saved) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            default:
                //  If we got here, the user's action was not recognized.
                //  Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
}
