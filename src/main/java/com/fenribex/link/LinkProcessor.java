package com.fenribex.link;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.FileDownload;

/**
 * Starts the download of a link: a file, a .torrent or a magnet link. It asks first unless the
 * confirmation is skipped; a link that is already in the downloads is saved again only when forced.
 */
public class LinkProcessor {

    private final String url;
    private boolean skipConfirmation;
    private boolean forceSave;

    public LinkProcessor(String url) {
        this.url = url;
    }

    public LinkProcessor skipConfirmation() {
        skipConfirmation = true;
        return this;
    }

    public LinkProcessor forceSave() {
        forceSave = true;
        return this;
    }

    public void process(final MainActivity activity) {
        if (!forceSave && DownloadFacade.findByUrl(url) != null) {
            Toast.makeText(activity, R.string.msg_download_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        if (skipConfirmation) {
            save(activity);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.download_confirm_title)
                .setMessage(FileDownload.fileNameOf(null, url))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void save(MainActivity activity) {
        DownloadFacade.addDownload(url);
        Toast.makeText(activity, R.string.msg_download_started, Toast.LENGTH_SHORT).show();
    }
}
