/*
 * Downloads a message's voice file into the voice cache directory on one background thread while a
 * second thread acts as a 10-second timeout. The download streams into "<id>.tmp" and then renames
 * it to "<id>.amr", so a partial file never carries the final name. The timeout, the success path
 * and the failure path each hand this object to FamilyMessageHelper.messageDownloaded, but only
 * while stop() has not set the shared flag. setMessage must be called before start().
 */
package com.ralneza.jojo.family.helper.MsgTimer;

import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ReceiveMsgTimer {
    /**
     * Read by start() for the voice URL and the id, and by every log line, so it must be set
     * before start().
     */
    ChatMsgDBEntity message;

    /**
     * Set only by stop(). The timer and both download outcomes check it before reporting back.
     */
    boolean _stopped = false;

    public void setMessage(ChatMsgDBEntity msg) {
        this.message = msg;
    }

    public ChatMsgDBEntity getMessage() {
        return message;
    }

    public void start() {
        String url = message.getVoice();
        // Both names come from the message id; for example, id 42 gives "42.tmp" and "42.amr".
        String tempFile =  message.getId() + ".tmp" ;
        String destFile = message.getId() + ".amr";

        // The timer starts before the download, so the 10 seconds count from the call to start(),
        // not from the first byte.
        new Thread(timer).start();

        DownloadFile(url,
                FamilyMessageHelper.getInstance().getVoiceCachePath(),
                tempFile,
                destFile);

    }

    public void stop() {
       _stopped = true;
    }

    Runnable timer = new Runnable() {

        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the code logs it and goes on to the stopped check
                // early.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!_stopped) {
                Log.d("TCP", "down voice timeout: " + message.getVoice());
                FamilyMessageHelper.getInstance().messageDownloaded(ReceiveMsgTimer.this);
            }
        }
    };

    private void downloadSuccss() {
        if (!_stopped) {
            Log.d("TCP", "down voice success: " + message.getVoice());
            FamilyMessageHelper.getInstance().messageDownloaded(ReceiveMsgTimer.this);
        }
    }

    private void downloadFailed() {
        if (!_stopped) {
            Log.d("TCP", "down voice failed: " + message.getVoice());
            FamilyMessageHelper.getInstance().messageDownloaded(ReceiveMsgTimer.this);
        }
    }

    /**
     * Returns at once. All network and file work runs on a new thread, and the outcome is reported
     * through downloadSuccss or downloadFailed.
     */
    private void DownloadFile(final String url, final String path,
                              final String tmpFile, final String destFile) {
        Runnable downRunnable = new Runnable() {

            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                File tmpF = new File(path + "/" + tmpFile);
                try {
                    URL _url = new URL(url);
                    URLConnection conn = _url.openConnection();
                    in = conn.getInputStream();
                    File destF = new File(path + "/" + destFile);
                    // Any earlier file with the final name is removed before writing, so the
                    // rename below is not blocked by it.
                    if (destF.exists()) {
                        destF.delete();
                    }
                    out = new FileOutputStream(tmpF);
                    byte[] buffer = new byte[4 * 1024];
                    int c;
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                    in.close();
                    out.close();
                    // A failed rename is reported as a download failure, even though every byte
                    // arrived.
                    if (tmpF.renameTo(destF)) {
                        downloadSuccss();
                    } else {
                        downloadFailed();
                    }
                } catch (IOException e) {
                    // On any I/O error, both streams are closed quietly, the temporary file is
                    // removed and a failure is reported.
                    e.printStackTrace();
                    FileSizeUtil.closeQuietly(in);
                    FileSizeUtil.closeQuietly(out);
                    tmpF.delete();
                    downloadFailed();
                }

            }
        };
        new Thread(downRunnable).start();
    }
}
