/*
 * Takes a bill from its link to an open viewer in steps that share this object's fields.
 * onPdfOpened stores the link and display name, downloadBill saves the file under a random name in
 * Jkh on a worker thread, and openPdfBill hands the saved file to a viewer. The storage permission
 * is checked before the download and again before opening. When it is missing, the request code
 * records which step was waiting, and onRequestPermissionsResult resumes that step only on a
 * grant. The download thread reports back through handler, so the dialog and the opening run on
 * the handler's thread.
 */
package com.valnerix.ui.statement;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valnerix.utils.Downloader;
import com.valnerix.utils.FileUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.PermissionChecker;
import com.valnerix.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Downloads a bill file into external storage (Jkh) and opens it, for the main screen and
 * BillsActivity. The screen passes its permission answers to onRequestPermissionsResult.
 */
public class PdfBillOpener implements OnPdfClickListener {

    /**
     * A grant for this code opens the file that was already downloaded, with no second download.
     */
    private static final int REQUEST_STORAGE_FOR_LOAD = 11;
    /**
     * A grant for this code starts the download that onPdfOpened could not start.
     */
    private static final int REQUEST_STORAGE_FOR_LOAD_FIRST = 12;
    private final Activity activity;
    /** The main screen's fragment, or null when an activity uses this. */
    private final Fragment fragment;
    private final String hex;
    private ProgressDialog dialogBill;
    private String currentBillLink;
    /**
     * The display name passed to PdfViewer; it stays "" until onPdfOpened sets it.
     */
    private String currentBillName = "";
    /**
     * Set by downloadBill and read by openPdfBill, so it always names the most recent download.
     */
    private String pdfBillFilename;

    /** Message codes: 3 means a bill file finished downloading, 11 means no app can open the file. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // The progress dialog is dismissed only while the activity is still alive.
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    if (dialogBill != null) {
                        dialogBill.dismiss();
                    }
                }
                // Checked again after the download. When the permission is missing, the answer is
                // routed to openPdfBill rather than to a new download.
                if (!PermissionChecker.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStorage(REQUEST_STORAGE_FOR_LOAD);
                } else {
                    openPdfBill();
                }
            } else if (msg.what == 11) {
                showToastHere("Нет приложения для открытия данного файла");
            }
        }
    };

    public PdfBillOpener(Activity activity, Fragment fragment, String hex) {
        this.activity = activity;
        this.fragment = fragment;
        this.hex = hex;
    }

    @Override
    public void onPdfOpened(String linkString, String name) {
        currentBillLink = linkString;
        currentBillName = name;
        if (!PermissionChecker.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStorage(REQUEST_STORAGE_FOR_LOAD_FIRST);
        } else {
            downloadBill();
        }
    }

    /**
     * An empty grantResults or a denial does nothing, and unknown request codes fall through, so a
     * screen can forward every permission answer here.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_FOR_LOAD_FIRST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadBill();
                }
                break;
            case REQUEST_STORAGE_FOR_LOAD:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdfBill();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A fragment asks for the permission itself: asked for on behalf of its activity, the answer
     * would reach the activity only, and never the fragment's onRequestPermissionsResult.
     */
    private void requestStorage(int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            PermissionChecker.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        }
    }

    private void openPdfBill() {
        try {
            String localPath = Environment.getExternalStorageDirectory() + "/Jkh/" + pdfBillFilename;


            // Images go to an outside app through a content URI from FileProvider, with authority
            // package name + ".provider". FLAG_GRANT_READ_URI_PERMISSION lets that app read the
            // file. All other files go to PdfViewer with the local path, the display name and the
            // original link for sharing.
            if (localPath.contains("png") || localPath.contains("jpg")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                MimeTypeMap mime = MimeTypeMap.getSingleton();

                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(localPath));

                String ext = FileUtils.getFileExtension(Environment.getExternalStorageDirectory() + "/Jkh/" + pdfBillFilename);
                String type = mime.getMimeTypeFromExtension(ext);
                intent.setDataAndType(uri, type);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    handler.sendEmptyMessage(11);
                }
            } else {
                Intent intent = new Intent(getActivity(), PdfViewer.class);
                intent.putExtra("link", localPath);
                intent.putExtra("name", currentBillName);
                intent.putExtra("link_share", currentBillLink);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToastHere("Файл поврежден");
        }
    }

    private void downloadBill() {
        dialogBill = new ProgressDialog(getActivity());
        dialogBill.setMessage("Загрузка файла квитанции...");
        dialogBill.setIndeterminate(true);
        dialogBill.setCancelable(false);
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            dialogBill.show();
            ProgressBar mProgress = dialogBill.findViewById(android.R.id.progress);
            // The spinner is tinted with the theme colour; hex must be a colour without its
            // leading "#", since Color.parseColor throws on malformed text.
            mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_IN);
        }
        String serverName = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE).getString("server_site", "");
        // One server address gets .png bills, and so does a link to a .png file. All others get
        // .pdf. openPdfBill picks the viewer from that extension.
        String extension = serverName.contains("muprcmytishi") || currentBillLink.endsWith(".png") ? ".png" : ".pdf";
        // A random number keeps file names from different downloads apart, such as "Bill_123.pdf".
        pdfBillFilename = "Bill_" + Math.abs(new Random().nextInt()) + extension;
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Jkh");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        myDir = new File(root + "/Jkh");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        final File file = new File(myDir, pdfBillFilename);
        try {
            // A failure to create the file is only logged; the download still starts.
            file.createNewFile();
        } catch (IOException e) {
            Logger.errorLogWithDetails(new Exception().getStackTrace()[0].toString(),e.getMessage());
        }

        new Thread(new Runnable() {
            public void run() {
                Downloader.DownloadFile(currentBillLink, file);
                // Message 3 is sent once DownloadFile returns; nothing in this code passes on
                // whether the download succeeded.
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    private void showToastHere(String message) {
        // Toasts are shown only while the activity is alive, because the message may arrive after
        // the screen has closed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ToastUtils.showToast(activity, message);
        }
    }

    private Activity getActivity() {
        return activity;
    }
}
