/*
 * Offers morning, noon and evening buttons. Each one opens OfflinePlayerActivity with its type
 * when that subfolder of <external storage>/mangalmay/Offline Sandhya exists, and otherwise starts
 * or reports the download. The download is handed to the DownloadManager service, and only while
 * write permission is granted. A dialog with a randomly chosen animation tells the user that it
 * has started. Back always goes to MainActivity.
 */
package com.ht.mangalmay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ht.mangalmay.R;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.service.DownloadManager;

import java.io.File;
import java.util.Random;

public class OfflineSandhyaActivity extends AppCompatActivity {

    private Toolbar id_toolbar;
    private AppCompatImageView iv_morn,iv_noon,iv_eve;
    private Intent intent;
    /**
     * One builder instance is reused by every show_dialog call, and each call sets its content
     * again.
     */
    private NiftyDialogBuilder materialDesignAnimatedDialog;
    private Mangalmay_SPS mangal_sps;
    // true once this screen has started the zip download
    private boolean isDownloadStarted = false;

    /**
     * Fall appears twice, so it is picked twice as often.
     */
    private Effectstype[] effects={
            Effectstype.Fall,
            Effectstype.Newspager,
            Effectstype.Shake,
            Effectstype.Fadein,
            Effectstype.Fall,
            Effectstype.Fliph,
            Effectstype.Flipv,
            Effectstype.RotateBottom,
            Effectstype.RotateLeft,
            Effectstype.Sidefill,
            Effectstype.SlideBottom,
            Effectstype.Slideleft,
            Effectstype.Slideright,
            Effectstype.Slidetop,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_sandhya);

        mangal_sps = new Mangalmay_SPS(this);
        materialDesignAnimatedDialog= NiftyDialogBuilder.getInstance(this);

        id_toolbar = findViewById(R.id.id_toolbar);
        iv_morn = findViewById(R.id.iv_morn);
        iv_noon = findViewById(R.id.iv_noon);
        iv_eve = findViewById(R.id.iv_eve);

        id_toolbar.setNavigationIcon(R.drawable.ic_left);
        id_toolbar.setTitle("Offline Sandhya");
        id_toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // The first visit with no base folder starts the zip download. Afterwards, each button
        // checks that its own subfolder exists, and starts the download if this screen has not.
        check_download_res();

        iv_morn.setOnClickListener(v -> {
            String TrueOrgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mangalmay/Offline Sandhya/morning";
            File file = new File(TrueOrgPath);
            // A missing morning folder means the download is still running if this screen started
            // it, and the same "download started" dialog is shown again. Otherwise it is started
            // now, or the permission is asked for again.
            if (!file.exists()) {
                if (isDownloadStarted) show_dialog(); else download_re();
            }else{
                intent = new Intent(OfflineSandhyaActivity.this, OfflinePlayerActivity.class);
                // The extra has to match the folder name, because OfflinePlayerActivity builds the
                // same path from it and uses it as its title.
                intent.putExtra("type","morning");
                startActivity(intent);
            }
        });

        iv_noon.setOnClickListener(v -> {
            String TrueOrgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mangalmay/Offline Sandhya/noon";
            File file = new File(TrueOrgPath);
            if (!file.exists()) {
                if (isDownloadStarted) show_dialog(); else download_re();
            }else{
                intent = new Intent(OfflineSandhyaActivity.this, OfflinePlayerActivity.class);
                intent.putExtra("type","noon");
                startActivity(intent);
            }
        });

        iv_eve.setOnClickListener(v -> {
            String TrueOrgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mangalmay/Offline Sandhya/evening";
            File file = new File(TrueOrgPath);
            if (!file.exists()) {
                if (isDownloadStarted) show_dialog(); else download_re();
            }else{
                intent = new Intent(OfflineSandhyaActivity.this, OfflinePlayerActivity.class);
                intent.putExtra("type","evening");
                startActivity(intent);
            }
        });
    }

    /**
     * Only the base folder is checked, so a missing subfolder under an existing base starts
     * nothing until its button is tapped.
     */
    private void check_download_res(){
        String TrueOrgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mangalmay/Offline Sandhya";
        File file = new File(TrueOrgPath);
        if (!file.exists()) {
            download_re();
        }
    }

    private void download_re(){
        // The download runs only when write permission is already granted. Otherwise it only asks
        // for it, and a later tap on a button starts it.
        if(PermissionUtility.checkPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE")){
            // Set before starting so later taps on this instance show the dialog instead of
            // starting a second download. The flag is not saved, so a new instance of this screen
            // may start it again.
            isDownloadStarted = true;
            show_dialog();
            Intent intent = new Intent(this, DownloadManager.class);
            intent.putExtra("URL","https://downloads.example/trikaal_sandhya.zip");
            // This screen reads nothing back from the service; it learns about progress only by
            // checking whether the folders exist.
            intent.putExtra("PATH","Offline Sandhya");
            intent.putExtra("TITLE","Offline Sandhya");
            startService(intent);
        }else{
            PermissionUtility.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private void show_dialog(){
        // Picks an index from 0 to 13 over the 14 entries, so Fall comes up with a chance of 2 in
        // 14.
        int value = new Random().nextInt(effects.length);
        materialDesignAnimatedDialog.withTitle("Mangalmay")
                .withMessage("Download has started... Please wait...")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("OK")
                .withDuration(700)
                .withEffect(effects[value])
                .setButton1Click(v -> {
                    // OK only closes the dialog; the download carries on either way.
                    materialDesignAnimatedDialog.dismiss();
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen instead of returning to whatever
        // screen is below.
        Intent intent = new Intent(OfflineSandhyaActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
