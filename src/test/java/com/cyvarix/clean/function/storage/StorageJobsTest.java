/*
 * Checks the storage overview and its category screens against the files setUp places on external
 * storage. It covers the counts and sizes per category, the photo folder grouping, and deletion
 * from the photo, video, audio and APK lists, followed by the figure the overview shows once the
 * result returns. It also covers the share ring, paged loading and the duplicate-photo card.
 * Screens are reached by clicking a row and passing the started intent to follow, and results
 * travel back through giveBack, so every check also covers the intent and result chain. Most
 * expected figures come straight from the sizes in setUp; e.g. photos are 2000 + 3000 bytes, two
 * files and 5000 bytes.
 */
package com.cyvarix.clean.function.storage;

import static com.cyvarix.clean.function.storage.MediaDevice.clickInDialog;
import static com.cyvarix.clean.function.storage.MediaDevice.dialogText;
import static com.cyvarix.clean.function.storage.MediaDevice.follow;
import static com.cyvarix.clean.function.storage.MediaDevice.giveBack;
import static com.cyvarix.clean.function.storage.MediaDevice.indexed;
import static com.cyvarix.clean.function.storage.MediaDevice.row;
import static com.cyvarix.clean.function.storage.MediaDevice.text;
import static com.cyvarix.clean.function.storage.MediaDevice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.duplicatephotos.DuplicatePhotosActivity;
import com.cyvarix.clean.function.storage.view.PercentCircleView;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.prefs.SizeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage overview and its photo, video, audio and APK lists, on a device holding two photos
 * in two folders, a video, an mp3, an ogg, two APKs (one of an installed package) and a 12 MiB file.
 * Native graphics, so files that hold no image decode to nothing, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageJobsTest {

    /**
     * Files written in setUp, kept so the tests can check which ones a deletion removed and which
     * survived.
     */
    private File photoA, photoB, video, song, ring, installedApk, otherApk;
    /**
     * Overview screen under test; figure and open read it, so openStorage or a direct assignment
     * must run first.
     */
    private StorageActivity storage;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Two photos in two different folders, which the photo list must show as two folders,
        // Camera and Screenshots.
        photoA = MediaDevice.put("DCIM/Camera/a.jpg", 2000);
        photoB = MediaDevice.put("Pictures/Screenshots/b.png", 3000);
        video = MediaDevice.put("Movies/clip.mp4", 50000);
        song = MediaDevice.put("Music/song.mp3", 40000);
        ring = MediaDevice.put("Ringtones/ring.ogg", 5000);
        installedApk = MediaDevice.putApk("Download/installed.apk", "installed");
        otherApk = MediaDevice.putApk("Download/other.apk", "other");
        // 12L << 20 is 12 × 1,048,576 = 12,582,912 bytes; the big files figure expects exactly
        // this one file.
        MediaDevice.put("Download/big.bin", 12L << 20);
        // Registers the package name the installed test APK carries, per putApk's comment, so the
        // APK test can expect installed.apk on the installed page.
        MediaDevice.install("com.example.installed");
    }

    /**
     * Builds the overview directly rather than through home; HostStandIns.startApp is called
     * before every overview built in this class.
     */
    private StorageActivity openStorage() throws Exception {
        HostStandIns.startApp();
        storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        return storage;
    }

    /**
     * Clicks an overview row and returns the screen it started for a result; the caller's type
     * decides the cast, so asking for the wrong screen type fails with a cast error.
     */
    private <T extends Activity> T open(int row) throws Exception {
        storage.findViewById(row).performClick();
        return follow(storage);
    }

    /**
     * Builds the text a category shows: the count, the app's separator string, then the size as
     * SizeFormat prints it; figure(2, 5000) is "2", the separator and formatSize(5000).
     */
    private String figure(int count, long bytes) {
        return count + storage.getString(R.string.storage_count_separator) + SizeFormat.formatSize(bytes);
    }

    /**
     * Pages are looked up by index in the fragment manager's list, so the tests rely on the pages
     * being added in tab order.
     */
    private static View page(FragmentActivity activity, int index) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    /**
     * Reaches the overview from row 1 of home's feature list and checks every figure against
     * setUp. Audio is 40000 + 5000 bytes, video is 50000, the APKs are the two copied files'
     * lengths, big files is the 12 MiB file, and capacity is the external directory's total space.
     */
    @Test
    public void overviewFromTheHomeRowShowsEachCategory() throws Exception {
        HostStandIns.startApp();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        MediaDevice.settle(500);
        // row waits until position 1 is laid out, so the click lands on a bound row.
        row((RecyclerView) home.findViewById(R.id.rcy_feature_list), 1).performClick();
        storage = follow(home);

        assertEquals(figure(2, 5000), text(storage, R.id.tv_photos));
        assertEquals(figure(2, 45000), text(storage, R.id.tv_audios));
        assertEquals(figure(1, 50000), text(storage, R.id.tv_videos));
        assertEquals(figure(2, installedApk.length() + otherApk.length()),
                text(storage, R.id.tv_apks));
        assertEquals(figure(1, 12L << 20), text(storage, R.id.tv_big_files));
        assertEquals(SizeFormat.formatSize(Environment.getExternalStorageDirectory().getTotalSpace()),
                text(storage, R.id.tv_total_capacity));
    }

    /**
     * Groups photos by folder, opens Camera, deletes a.jpg through its check area and the confirm
     * dialog, then passes results back up and checks the overview counts one photo of 3000 bytes.
     */
    @Test
    public void photosListFoldersAndDeleteOnePhoto() throws Exception {
        openStorage();
        PhotosSortActivity photos = open(R.id.container_photo_sort);
        RecyclerView folders = photos.findViewById(R.id.recycler_view);
        until(() -> folders.getAdapter() != null);
        assertEquals(2, folders.getAdapter().getItemCount());
        View camera = row(folders, 0);
        assertEquals("Camera", text(camera, R.id.tv_photo_folder_name));
        // Camera holds one photo, so only the first thumbnail slot is shown.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_photo_folder_thumb_1).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.iv_photo_folder_thumb_2).getVisibility());
        assertEquals("Screenshots", text(row(folders, 1), R.id.tv_photo_folder_name));
        // Waits for the preview area to hide before reading the summary, which must then be the
        // no-duplicates string.
        until(() -> photos.findViewById(R.id.preview_layout).getVisibility() == View.GONE);
        assertEquals(photos.getString(R.string.no_duplicate_photos),
                text(photos, R.id.summary_text));

        camera.performClick();
        PhotoDetailActivity detail = follow(photos);
        assertEquals("Camera", detail.getIntent().getStringExtra("folder"));
        assertTrue(detail.getSupportActionBar().isShowing());
        RecyclerView list = detail.findViewById(R.id.photo_detail_recycler);
        until(() -> list.getAdapter() != null);
        Button delete = detail.findViewById(R.id.action_button);
        assertFalse(delete.isEnabled());
        assertEquals(detail.getString(R.string.action_delete), delete.getText().toString());

        // Tapping the row body opens a dialog titled with the file's name; the file is selected
        // afterwards through the row's check area.
        row(list, 0).performClick();
        assertEquals("a.jpg", dialogText(R.id.tv_title));
        clickInDialog(R.id.btn_cancel);
        row(list, 0).findViewById(R.id.rl_media_check_area).performClick();
        assertTrue(delete.isEnabled());
        // The button label carries the selected count and their total size, here one file of 2000
        // bytes.
        assertEquals("Delete 1 (" + SizeFormat.formatSize(2000) + ")", delete.getText().toString());
        delete.performClick();
        clickInDialog(R.id.dialog_ok);

        assertFalse(photoA.exists());
        assertFalse(indexed(photoA));
        assertTrue(photoB.exists());
        // After the deletion the detail screen holds result code 88 and shows its empty icon,
        // since Camera is now empty.
        assertEquals(88, shadowOf(detail).getResultCode());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_icon).getVisibility());
        // Each parent receives its child's result in turn: the folder list drops to one folder and
        // passes 88 on, then the overview recounts.
        giveBack(photos, detail);
        until(() -> folders.getAdapter().getItemCount() == 1);
        assertEquals(88, shadowOf(photos).getResultCode());
        giveBack(storage, photos);
        assertEquals(figure(1, 3000), text(storage, R.id.tv_photos));
    }

    /**
     * Inserts a media row by hand for a photo in the storage root and checks the folder list still
     * holds only the two real folders.
     */
    @Test
    public void photosListLeavesOutAPhotoTheIndexGivesNoFolder() throws Exception {
        HostStandIns.startApp();
        // a photo in the storage root, whose row a device's media index leaves without a bucket name
        ContentValues row = new ContentValues();
        row.put("_data", MediaDevice.put("root.jpg", 1000).getAbsolutePath());
        // 1 is the image value of MediaStore's media_type column, so the row counts as a photo.
        row.put("media_type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        PhotosSortActivity photos = open(R.id.container_photo_sort);
        RecyclerView folders = photos.findViewById(R.id.recycler_view);
        until(() -> folders.getAdapter() != null);

        // Two folders, not three: the hand-inserted row adds no folder of its own.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", text(row(folders, 0), R.id.tv_photo_folder_name));
    }

    /**
     * Selects the only video with select all, deletes it, and checks that both the file and its
     * index row are gone and that the overview shows zero videos.
     */
    @Test
    public void videosSelectAllAndDelete() throws Exception {
        openStorage();
        VideoListActivity videos = open(R.id.container_video);
        RecyclerView grid = videos.findViewById(R.id.recycler_view);
        until(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("clip.mp4", text(row(grid, 0), R.id.tv_video_item_title));
        Button delete = videos.findViewById(R.id.btn_delete);
        assertFalse(delete.isEnabled());

        videos.findViewById(R.id.container_select_all).performClick();
        assertEquals("Delete 1 (" + SizeFormat.formatSize(50000) + ")", delete.getText().toString());
        delete.performClick();
        clickInDialog(R.id.dialog_ok);

        assertFalse(video.exists());
        assertFalse(indexed(video));
        assertEquals(88, shadowOf(videos).getResultCode());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.empty_icon).getVisibility());
        giveBack(storage, videos);
        // An empty category keeps the same format: count 0, the separator, then formatSize(0).
        assertEquals(figure(0, 0), text(storage, R.id.tv_videos));
    }

    /**
     * Checks that the first two pages split the audio files by extension, each with a banner at
     * row 0, so the file sits at row 1. Then deletes the song and checks the overview keeps only
     * ring.ogg's 5000 bytes.
     */
    @Test
    public void audioTabsSplitByExtensionAndDeleteTheSong() throws Exception {
        openStorage();
        AudioListActivity audio = open(R.id.container_audio);
        RecyclerView music = page(audio, 0).findViewById(R.id.file_recycle);
        RecyclerView ringtones = page(audio, 1).findViewById(R.id.file_recycle);
        until(() -> music.getAdapter() != null && ringtones.getAdapter() != null
                && page(audio, 2).findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(2, music.getAdapter().getItemCount());
        assertEquals("song.mp3", text(row(music, 1), R.id.tv_banner_item_title));
        // The mp3 holds only zero bytes and so carries no artist; the row shows the unknown-artist
        // string in that slot.
        assertEquals(audio.getString(R.string.unknown_artist), text(row(music, 1), R.id.tv_banner_item_size));
        assertEquals("ring.ogg", text(row(ringtones, 1), R.id.tv_banner_item_title));

        // After the bottom bar click, the music page's button counts one file of 40000 bytes,
        // which is the song.
        audio.findViewById(R.id.audio_list_bottom_bar).performClick();
        Button delete = page(audio, 0).findViewById(R.id.delete_button);
        assertEquals("Clean 1 (" + SizeFormat.formatSize(40000) + ")", delete.getText().toString());
        delete.performClick();
        clickInDialog(R.id.dialog_ok);

        assertFalse(song.exists());
        assertFalse(indexed(song));
        assertTrue(ring.exists());
        assertEquals(88, shadowOf(audio).getResultCode());
        giveBack(storage, audio);
        assertEquals(figure(1, 5000), text(storage, R.id.tv_audios));
    }

    /**
     * Checks that installed.apk sits on page 0 and other.apk on page 1, each below a banner row.
     * Deleting other.apk leaves the overview with one APK of installed.apk's length.
     */
    @Test
    public void apksSplitByInstalledPackageAndDeleteTheOther() throws Exception {
        openStorage();
        ApkListActivity apks = open(R.id.container_apk);
        RecyclerView installed = page(apks, 0).findViewById(R.id.file_recycle);
        RecyclerView other = page(apks, 1).findViewById(R.id.file_recycle);
        until(() -> installed.getAdapter() != null && other.getAdapter() != null);
        assertEquals(2, installed.getAdapter().getItemCount());
        assertEquals("installed.apk", text(row(installed, 1), R.id.tv_banner_item_title));
        assertEquals(2, other.getAdapter().getItemCount());
        assertEquals("other.apk", text(row(other, 1), R.id.tv_banner_item_title));

        Button delete = page(apks, 1).findViewById(R.id.delete_button);
        assertFalse(delete.isEnabled());
        row(other, 1).findViewById(R.id.rl_media_check_area).performClick();
        delete.performClick();
        // The confirm dialog's subtitle comes from the same format string with a count of one.
        assertEquals(apks.getString(R.string.subtitle_show_count, 1),
                dialogText(R.id.tv_subtitle));
        clickInDialog(R.id.dialog_ok);

        assertFalse(otherApk.exists());
        assertFalse(indexed(otherApk));
        assertTrue(installedApk.exists());
        assertEquals(88, shadowOf(apks).getResultCode());
        giveBack(storage, apks);
        assertEquals(figure(1, installedApk.length()), text(storage, R.id.tv_apks));
    }

    /**
     * Adds a photo as large as a third of the space already in use and checks the ring gives
     * photos the matching angle.
     */
    @Test
    public void ringGivesEachCategoryItsShareOfUsedSpace() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        // Measured before the large photo is written, so used / 3 is a third of the space in use
        // at that moment.
        long used = external.getTotalSpace() - external.getUsableSpace();
        MediaDevice.put("DCIM/Camera/huge.jpg", used / 3);
        openStorage();
        MediaDevice.settle(1000);

        // A third of 340 is about 113.3, so the assertion accepts 113 within one degree at index
        // 0; the field holds angles, and index 8 is only checked to be above zero.
        int[] angles = ((PercentCircleView) storage.findViewById(R.id.percent_circle_view)).percents;
        // Five non-empty slices leave 340 degrees after their gaps; photos hold a third of the used space.
        assertEquals(113, angles[0], 1);
        assertTrue(angles[8] > 0);
    }

    /**
     * Checks that 21 photos load 20 at a time, newest first, and that scrolling to the 20th row
     * loads the 21st.
     */
    @Test
    public void photoFolderLoadsTwentyAPageAsTheListScrolls() throws Exception {
        for (int i = 0; i < 21; i++) {
            // Modified times rise by one second with i, so 20.jpg is the newest and must lead the
            // list.
            MediaDevice.put("DCIM/Burst/" + i + ".jpg", 100).setLastModified(1500000000000L + i * 1000L);
        }
        HostStandIns.startApp();
        // The detail screen is built directly with folder "Burst", the folder the files were
        // written to.
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class,
                new Intent().putExtra("folder", "Burst")).setup().get();
        RecyclerView list = detail.findViewById(R.id.photo_detail_recycler);
        until(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("20.jpg", text(row(list, 0), R.id.tv_storage_item_title));

        list.scrollToPosition(19);
        until(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    /** List pages load here, and run only when the test says, each on its own thread. */
    private final List<Runnable> pool = new ArrayList<>();

    /**
     * Runs queued tasks one at a time, each on a new thread that is joined before the next starts,
     * until the queue is empty even when a task queues more. Half a second of clock then delivers
     * their results on the main thread.
     */
    private void runPool() throws Exception {
        while (!pool.isEmpty()) {
            Thread worker = new Thread(pool.remove(0));
            worker.start();
            worker.join();
        }
        MediaDevice.settle(500);
    }

    /** Shows the row that asks for the next page, then nudges the list while that page waits. */
    private void reachEndTwice(RecyclerView list, int last) throws Exception {
        // runPool afterwards runs every page request either step queued, so the count the caller
        // asserts shows how many pages were asked for.
        list.scrollToPosition(last);
        row(list, last);
        list.scrollBy(0, -1);
        runPool();
    }

    /**
     * Holds page loads in the pool so the photo and music lists reach their last row while the
     * next page is still pending, then checks each grew by exactly one page: 40 photos, and 41
     * music rows with the banner.
     */
    @Test
    public void photoAndMusicListsAskOnceForAPageThatIsStillLoading() throws Exception {
        for (int i = 0; i < 40; i++) {
            MediaDevice.put("DCIM/Burst/" + i + ".jpg", 100);
            MediaDevice.put("Music/" + i + ".mp3", 100);
        }
        openStorage();
        // Robolectric's paused AsyncTask executor is replaced with pool::add, so tasks started
        // after this line only queue; the overview was opened before this and loads normally.
        ShadowPausedAsyncTask.overrideExecutor(pool::add);
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class,
                new Intent().putExtra("folder", "Burst")).setup().get();
        // Runs the detail screen's first page load, which fills the list up to row 19.
        runPool();
        RecyclerView photos = detail.findViewById(R.id.photo_detail_recycler);
        reachEndTwice(photos, 19);
        assertEquals(40, photos.getAdapter().getItemCount());

        AudioListActivity audio = open(R.id.container_audio);
        runPool();
        RecyclerView music = page(audio, 0).findViewById(R.id.file_recycle);
        // Row 0 is the banner; 41 songs come in pages of 20, the next asked when row 19 is last.
        reachEndTwice(music, 19);
        assertEquals(41, music.getAdapter().getItemCount());
    }

    /**
     * Writes two JPEGs of the same solid color and checks that the photo screen previews a
     * duplicate group and opens DuplicatePhotosActivity from it.
     */
    @Test
    public void duplicateCardPreviewsTheDuplicateGroupAndOpensIt() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        for (String path : new String[]{"DCIM/Camera/c.jpg", "DCIM/Camera/d.jpg"}) {
            // put creates an empty file, then the stream fills it with the same bitmap compressed
            // the same way, so both files hold the same image.
            try (FileOutputStream out = new FileOutputStream(MediaDevice.put(path, 0))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        openStorage();
        PhotosSortActivity photos = open(R.id.container_photo_sort);
        // Waits for the loading icon to hide before reading the preview and summary.
        until(() -> photos.findViewById(R.id.loading_icon).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, photos.findViewById(R.id.preview_layout).getVisibility());
        assertEquals(photos.getString(R.string.duplicate_photos), text(photos, R.id.summary_text));
        photos.findViewById(R.id.duplicate_entry).performClick();
        assertEquals(DuplicatePhotosActivity.class.getName(),
                shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
    }
}
