/*
 * Rotates through the house-ad videos found in the assets. load picks the next video the caps
 * allow and copies it to the cache, and show plays it in a full-screen dialog. Calls must go
 * InitAssetsVideo, then setListener, then a load before each show: show does nothing until a load
 * succeeds, and each show uses up the ready state. Every result reaches the caller through
 * AymAdListener. Load results arrive synchronously; end, click and hide events come later from the
 * dialog's views.
 */
package com.lanvotec.sdk.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the house ads: videos of other apps shipped in the app's assets folder aym/, each named
 * packageName_id.mp4, full screen, each leading to its app's store page.
 */
public class VideoUtils {
    public static String TAG = "VideoUtils";
    public static final String ASSETS_DIR = "aym";
    /**
     * Codes passed to onAdLoadFailed: no video is allowed to play, or the copy to the cache
     * failed.
     */
    public static final int ERROR_NO_VIDEO = 204;
    public static final int ERROR_IO = 500;

    public interface AymAdListener {
        void onAdLoaded(VideoUtils utils);

        void onAdLoadFailed(int errorCode, String error);

        void onAdShow(VideoUtils utils);

        void onAdEnd(VideoUtils utils);

        void onAdHidden(VideoUtils utils);

        void onAdClicked(VideoUtils utils);
    }

    public static class AssetsVideo {
        public String packageName;
        public String id;
        public String fileName;
        // Shows of this video while the app runs, held against pcap.
        public int shows = 0;
    }

    // Most house-ad shows in all, most for one video, seconds before the close button shows.
    public int cap = 10;
    public int pcap = 3;
    public int closeSec = 5;
    // With unlimit neither cap applies; with endjump the store page opens when a video ends.
    public boolean unlimit = false;
    public boolean endjump = false;

    private final Activity activity;
    private final List<AssetsVideo> videos = new ArrayList<>();
    private AymAdListener listener;
    /**
     * What show plays and what openStore links to; both keep the last loaded video even after
     * ready drops.
     */
    private AssetsVideo current = null;
    private File currentFile = null;
    private boolean ready = false;
    /**
     * Index where load starts looking; it may equal videos.size() and is wrapped by modulo there.
     */
    private int next = 0;
    /**
     * Shows across all videos, checked against cap; never reset, so it carries over between loads.
     */
    private int shows = 0;

    public VideoUtils(Activity activity) {
        this.activity = activity;
    }

    public void InitAssetsVideo(Activity act) {
        // Cleared first so that a second call does not list each video twice; the per-video counts
        // restart at 0 because new objects are built.
        videos.clear();
        try {
            for (String fileName : act.getAssets().list(ASSETS_DIR)) {
                // Splits at the last underscore, so a package name stays whole:
                // com.example.puzzle_7.mp4 gives package com.example.puzzle and id 7. A name with
                // no underscore, one at index 0, or no .mp4 ending is skipped.
                int sep = fileName.lastIndexOf('_');
                if (sep <= 0 || !fileName.endsWith(".mp4"))
                    continue;
                AssetsVideo video = new AssetsVideo();
                video.packageName = fileName.substring(0, sep);
                video.id = fileName.substring(sep + 1, fileName.length() - ".mp4".length());
                video.fileName = fileName;
                videos.add(video);
            }
        } catch (IOException e) {
            // A listing failure is only logged; the list stays empty, and load then reports
            // ERROR_NO_VIDEO.
            Log.e(TAG, "InitAssetsVideo fail: " + e);
        }
        Log.d(TAG, "InitAssetsVideo videos: " + videos.size());
    }

    public void setListener(AymAdListener listener) {
        this.listener = listener;
    }

    private boolean allowed(AssetsVideo video) {
        // unlimit bypasses both caps. Otherwise the total shows must be below cap and this video's
        // shows below pcap; with cap 3 and pcap 1, each video plays once and at most three times
        // in all.
        return unlimit || (shows < cap && video.shows < pcap);
    }

    /** Makes the next video that the caps still allow the current one. */
    public void load() {
        // Tries each video at most once, starting at next and wrapping: with 2 videos and next at
        // 1, the order is 1 then 0. An empty list skips the loop and fails.
        for (int i = 0; i < videos.size(); i++) {
            int index = (next + i) % videos.size();
            AssetsVideo video = videos.get(index);
            if (!allowed(video))
                continue;
            // next moves past the chosen video before the copy, so after a failed copy the
            // following load tries the video after it.
            next = index + 1;
            try {
                currentFile = copyToCache(video);
            } catch (IOException e) {
                // currentFile is only assigned when the copy returns, so an earlier loaded video
                // stays ready and consistent.
                listener.onAdLoadFailed(ERROR_IO, "copy of " + video.fileName + " failed: " + e);
                return;
            }
            current = video;
            ready = true;
            listener.onAdLoaded(this);
            return;
        }
        // Reached when the list is empty or every video is over a cap.
        listener.onAdLoadFailed(ERROR_NO_VIDEO, "no house-ad video left within the caps");
    }

    // VideoView plays files, not assets, so the video is copied to the cache once.
    private File copyToCache(AssetsVideo video) throws IOException {
        // The cache file is named after the asset alone, and an existing file of that name is
        // reused as it is.
        File file = new File(activity.getCacheDir(), video.fileName);
        if (file.exists())
            return file;
        try (InputStream in = activity.getAssets().open(ASSETS_DIR + "/" + video.fileName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return file;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready)
            return;
        // ready drops and both counts rise before the dialog is built, so the show counts against
        // cap and pcap even if playback never starts.
        ready = false;
        shows++;
        current.shows++;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Not cancelable, so the back key does not close it; in this class only the close button's
        // handler dismisses it and calls onAdHidden.
        dialog.setCancelable(false);
        FrameLayout root = new FrameLayout(activity);
        VideoView videoView = new VideoView(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        final Button close = new Button(activity);
        close.setText("Close");
        // Kept hidden until closeSec has passed; the delayed task posted below makes it visible.
        close.setVisibility(View.GONE);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);

        // Every touch opens the store and reports a click; the tests expect two touches to start
        // two store intents but log a single CLICK event.
        videoView.setOnClickListener(v -> {
            openStore();
            listener.onAdClicked(this);
        });
        // onAdEnd fires on completion whether or not endjump is set; endjump only adds the jump to
        // the store.
        videoView.setOnCompletionListener(mp -> {
            listener.onAdEnd(this);
            if (endjump)
                openStore();
        });
        close.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onAdHidden(this);
        });
        // With closeSec 2 the button is still GONE after 1 second and VISIBLE after 2. The task is
        // not removed if the dialog closes first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> close.setVisibility(View.VISIBLE), closeSec * 1000L);

        videoView.setVideoPath(currentFile.getAbsolutePath());
        dialog.show();
        videoView.start();
        listener.onAdShow(this);
    }

    private void openStore() {
        // Links to the store entry of the package that the current video advertises.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + current.packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public AssetsVideo getCurrentAssetsVideo() {
        return current;
    }

    public String getNetworkName() {
        // The tests expect this name as srcnetwork in house-ad events.
        return "lanvotec";
    }

    /** Nobody pays for a house ad. */
    public double getRevenue() {
        return 0;
    }

    /** That package's videos leave the rotation, e.g. once its app is installed. */
    public void RemoveVideo(String packageName) {
        // Removal shifts indices, so next may now point at a different video or past the end; the
        // modulo in load keeps it in range.
        videos.removeIf(video -> video.packageName.equals(packageName));
        // A loaded video of that package stops being ready, but current and currentFile still
        // refer to it until the next successful load.
        if (current != null && current.packageName.equals(packageName))
            ready = false;
    }
}
