/*
 * Finds near-duplicate photos among images taken since the last completed scan. init creates the
 * singleton and starts a background task. The task splits new photos into bursts taken close
 * together in time. Inside each burst it matches colour histograms to form numbered groups. It
 * scores each photo for blur, stores each group and posts it on EventBus. Group numbers carry on
 * from those already stored, a finished flag and scan time are saved, and loadGroups later
 * rebuilds the groups from the database.
 */
package com.cyvarix.core.duplicate;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.result.DuplicateResult;
import com.cyvarix.core.duplicate.result.ScanFinishedEvent;
import com.cyvarix.core.similarity.BlurDetector;
import com.cyvarix.core.similarity.ColorHistogram;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DuplicatePhotoManager {
    private final static String tag = DuplicatePhotoManager.class.getSimpleName();
    private static DuplicatePhotoManager instance = null;
    /**
     * queryNewPhotos reads these columns by position, so their order must stay in step with the
     * cursor reads there.
     */
    private static final String[] projection = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns._ID
    };
    public int scanState = 0;  // 0-not scan  1-scanning 2-scan finished
    private boolean queryFailed = false;  // the photo query threw, so the scan is not recorded as done

    /**
     * Sorts by row index ascending, so unmatched photos (-1) come first and each group's members
     * sit next to each other.
     */
    private GroupIdComparator comparator = new GroupIdComparator();
    private DuplicatePhotoDatabase repository = DuplicatePhotoDatabase.getInstance();

    private DuplicatePhotoManager(Context context) {
        // The scan task reads getInstance(), so the instance is set before it starts.
        instance = this;
        startScan(context);
    }

    /**
     * Keeps only a weak reference to the context, so a pending scan does not stop it from being
     * garbage collected.
     */
    private static class ScanTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> contextRef;

        public ScanTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<PhotoBean> photos = DuplicatePhotoDatabase.getInstance().loadAll();
            // Starts new group numbers after the highest number already stored. With stored groups
            // up to 7, the first new group is 8.
            int lastRowIndex = 0;
            for (PhotoBean photo : photos) {
                lastRowIndex = photo.getRowIndex() > lastRowIndex ? photo.getRowIndex() : lastRowIndex;
            }

            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    // Grouping, database writes and EventBus posts all run on this background
                    // thread.
                    DuplicatePhotoManager.getInstance().processGroups(DuplicatePhotoManager.getInstance().groupByDate(context), lastRowIndex);
                }
            }

            return null;
        }
    }

    /**
     * Returns null until init has run.
     */
    public static DuplicatePhotoManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new manager and starts another scan.
     */
    public static void init(Context context) {
        instance = new DuplicatePhotoManager(context);
    }

    @SuppressLint("UseSparseArrays")
    private int groupDuplicates(List<PhotoBean> photos, int[] samplePattern, int lastRowIndex) {
        int count = photos.size();

        // Compute all histograms
        for (int i = 0; i < count; i++) {
            PhotoBean p = photos.get(i);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int width = p.getWidth();
                int height = p.getHeight();
                // Maps the size to a power-of-two sample size. For 4000x3000 the divider is
                // min(62, 46) = 46, and 32 < 46 <= 64 picks 32, so the decode is about 125x93. A
                // divider of 2 or less, or above 1024, leaves 0, and BitmapFactory treats that as
                // no downsampling.
                int divider = Math.min(
                        (int) Math.floor((float) width / 64.0F),
                        (int) Math.floor((float) height / 64.0F)
                );
                int found = 0;
                for (int k = 0; k < samplePattern.length - 1; k++) {
                    if ((samplePattern[k] < divider) && (divider <= samplePattern[k + 1])) {
                        found = samplePattern[k];
                        break;
                    }
                }
                options.inSampleSize = found;
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                Bitmap bitmap = BitmapFactory.decodeFile(p.getPath(), options);
                if (bitmap != null) {
                    double[][] histogram = ColorHistogram.computeHistogram(bitmap);
                    bitmap.recycle();
                    p.setHistogram(histogram);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }

        // Algorithm to group duplicate items into categories and assign a rowIndex to each of them
        for (int i = 0; i < count; i++) {
            PhotoBean p1 = photos.get(i);
            for (int j = i + 1; j < count; j++) {
                PhotoBean p2 = photos.get(j);
                if (p1.getHistogram() == null || p2.getHistogram() == null) continue;

                double similarity = ColorHistogram.similarity(p1.getHistogram(), p2.getHistogram());
                if (similarity >= 0.975F) { // 97.5%
                    int rowIndexI = p1.getRowIndex();
                    int rowIndexJ = p2.getRowIndex();
                    if (rowIndexI == 0 && rowIndexJ == 0) {
                        lastRowIndex++;
                        p1.setRowIndex(lastRowIndex);
                        p2.setRowIndex(lastRowIndex);
                    } else if (rowIndexI != 0 && rowIndexJ != 0) {
                        int minIndex = Math.min(rowIndexI, rowIndexJ);
                        int maxIndex = Math.max(rowIndexI, rowIndexJ);
                        for (int k = 0; k < count; k++) {
                            if (photos.get(k).getRowIndex() == maxIndex) {
                                photos.get(k).setRowIndex(minIndex);
                            }
                        }
                        p1.setRowIndex(minIndex);
                        p2.setRowIndex(minIndex);
                    } else {
                        // Exactly one of the two indexes is 0 here, so Math.max picks the other
                        // photo's group.
                        int maxIndex = Math.max(rowIndexI, rowIndexJ);
                        p1.setRowIndex(maxIndex);
                        p2.setRowIndex(maxIndex);
                    }
                }
            }
            // Once all later photos have been checked, a photo still unmatched is marked -1.
            // Earlier photos that matched it have already set its group.
            if (p1.getRowIndex() == 0) {
                p1.setRowIndex(-1);
            }
            // This histogram is not needed again, because every photo after i has already been
            // compared with it.
            p1.setHistogram(null);
        }

        // Sort item by rowIndex
        Collections.sort(photos, comparator);

        // Update categories of duplicates
        List<PhotoBean> items = null;
        int index = 0;
        Map<Integer, List<PhotoBean>> categories = new HashMap<Integer, List<PhotoBean>>();
        // Walks the sorted list in runs of equal row index. When the index changes, the previous
        // run is handled if it was a real group, meaning not 0 and not -1.
        for (int i = 0; i < count; i++) {
            PhotoBean p = photos.get(i);
            int rowIndex = p.getRowIndex();
            if (index != rowIndex) {
                if ((index != 0) && (index != -1)) {
                    categories.put(index, items);
                    if (items.size() > 1) {
                        for (PhotoBean item : items) {
                            computeQuality(item);
                        }
                        // Highest quality comes first, and groups are stored and posted in that
                        // order.
                        items = sortDescending(items);
                        repository.insertPhotos(items);

                        EventBus.getDefault().post(new DuplicateResult(items));
                    }
                }
                items = new ArrayList<PhotoBean>();
                index = rowIndex;
            }
            items.add(p);
            // The final run has no following change of index, so it is handled here. It is -1 only
            // when no photo in the burst matched.
            if ((i == (count - 1)) && (index != -1)) {
                categories.put(index, items);
                if (items.size() > 1) {
                    for (PhotoBean item : items) {
                        computeQuality(item);
                    }
                    items = sortDescending(items);
                    repository.insertPhotos(items);

                    EventBus.getDefault().post(new DuplicateResult(items));
                }
            }
        }

        return lastRowIndex;
    }

    /**
     * Sets quality from BlurDetector on a decode no larger than 128 pixels on a side. Otherwise
     * quality is 0. For 1000x800 the divider is min(15, 12) = 12, giving sample size 8 and a
     * 125x100 decode that gets measured. For 150x150 the divider is 2, no sample size is found,
     * and quality becomes 0 because 150 > 128.
     */
    private void computeQuality(final PhotoBean p) {
        if ((p.getWidth() == 0) || (p.getHeight() == 0)) {
            p.setQuality(0);
            return;
        }

        int[] sp = new int[]{2, 4, 8, 16, 32, 64, 128, 256, 1024};

        BitmapFactory.Options options = new BitmapFactory.Options();
        int width = p.getWidth();
        int height = p.getHeight();
        int divider = Math.min(
                (int) Math.floor((float) width / 64.0F),
                (int) Math.floor((float) height / 64.0F)
        );
        int found = 0;
        for (int i = 0; i < sp.length - 1; i++) {
            if ((sp[i] < divider) && (divider <= sp[i + 1])) {
                found = sp[i];
                options.inSampleSize = found;
                break;
            }
        }

        Bitmap bitmap = null;

        if (found == 0) {
            if (width > 128 || height > 128) {
                p.setQuality(0);
            } else {
                bitmap = BitmapFactory.decodeFile(p.getPath());
                p.setQuality(BlurDetector.measureBlur(bitmap));
            }
        } else {
            int w = width / found;
            int h = height / found;
            // The sample size bounds only the smaller side. For 9000x300 it is 2, which gives
            // 4500x150, so quality is 0 without decoding.
            if (w > 128 || h > 128) {
                p.setQuality(0);
            } else {
                bitmap = BitmapFactory.decodeFile(p.getPath(), options);
                p.setQuality(BlurDetector.measureBlur(bitmap));
            }
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    // Keeps only photos taken within five minutes of a neighbour and numbers those runs
    private List<PhotoBean> removeIsolated(List<PhotoBean> items) {
        // Expects items in ascending time order. It changes and returns the same list. For shots
        // at 0, 2, 10, 11 and 30 minutes, the first two become run 1, the next two run 2, and the
        // last is removed.
        List<Integer> list = new ArrayList<Integer>();

        int size = items.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            int previous = i - 1;
            int next = i + 1;
            PhotoBean current = items.get(i);

            if (previous >= 0) {
                PhotoBean prev = items.get(previous);
                // Joins the previous photo's run when it was taken less than 300000 ms (five
                // minutes) after it.
                if ((current.getTimestamp() - prev.getTimestamp()) < 300000L) {
                    current.setTimeRowIndex(prev.getTimeRowIndex());
                    continue;
                }
            }

            if (next < size) {
                PhotoBean nextItem = items.get(next);
                if ((nextItem.getTimestamp() - current.getTimestamp()) < 300000L) {
                    // Pairs this photo with the next one as a new run and skips the next one in
                    // the loop.
                    i++;
                    current.setTimeRowIndex(index + 1);
                    nextItem.setTimeRowIndex(index + 1);
                    index++;
                    continue;
                }
            }

            list.add(i);
        }
        // Removing from the end keeps the remaining stored positions valid. index1 is an int, so
        // remove deletes by position, not by value.
        for (int i = list.size() - 1; i >= 0; i--) {
            int index1 = list.get(i);
            items.remove(index1);
        }

        return items;
    }

    private void startScan(Context context) {
        scanState = 1;
        // Stored groups are kept only after a completed scan. Otherwise the table is emptied
        // before rescanning.
        if (!SettingsPrefs.getInstance().getBoolean("duplicate_photos_is_scan_finished", false)) {
            repository.clearAll();
        }
        // Runs on the shared thread pool rather than AsyncTask's default serial executor.
        new ScanTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public List<PhotoBean> sortDescending(List<PhotoBean> items) {
        // Sorts in place by quality, highest first. Collections.sort is stable, so equal scores
        // keep their order.
        Collections.sort(items,
                new Comparator<PhotoBean>() {
                    public int compare(PhotoBean p1, PhotoBean p2) {
                        if (p2.getQuality() > p1.getQuality()) {
                            return 1;
                        } else if (p2.getQuality() == p1.getQuality()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
        return items;
    }

    public void deletePhoto(Context context, String filePath) {
        ContentResolver contentResolver = context.getContentResolver();
        File file = new File(filePath);
        // The file is removed from disk only when at least one MediaStore row with that exact path
        // was deleted and the path is a regular file. The outcome is not returned.
        int n = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + "= ?", new String[]{filePath});
        if (n > 0) {
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Passes the running group number through every burst, so numbers stay unique across bursts.
     * HashMap iteration order decides which burst gets which numbers.
     */
    public void processGroups(Map<Integer, List<PhotoBean>> groups, int groupIndex) {
        Iterator<Integer> it = groups.keySet().iterator();
        int[] sp = new int[]{2, 4, 8, 16, 32, 64, 128, 256, 1024};

        while (it.hasNext()) {
            int key = it.next();
            List<PhotoBean> item = groups.get(key);
            if (item == null) continue;

            groupIndex = groupDuplicates(item, sp, groupIndex);
        }

        scanState = 2;

        // After a failed query neither the flag nor the time is saved, so the next scan queries
        // the same period again. The finish event is posted either way.
        if (!queryFailed) {
            SettingsPrefs.getInstance().putBoolean("duplicate_photos_is_scan_finished", true);
            // The next queryNewPhotos picks up only photos with DATE_TAKEN after this moment.
            SettingsPrefs.getInstance().putLong("last_scan_duplicate_time", System.currentTimeMillis());
        }

        EventBus.getDefault().post(new ScanFinishedEvent());
    }

    /**
     * Rebuilds the groups from every stored photo with the same run walk, keyed by group number,
     * best quality first. Unlike groupDuplicates, it keeps runs of any size and uses the stored
     * quality.
     */
    public Map<Integer, List<PhotoBean>> loadGroups() {
        List<PhotoBean> photos = DuplicatePhotoDatabase.getInstance().loadAll();

        Collections.sort(photos, comparator);

        List<PhotoBean> items = null;
        int index = 0;
        Map<Integer, List<PhotoBean>> categories = new HashMap<Integer, List<PhotoBean>>();
        int count = photos.size();
        for (int i = 0; i < count; i++) {
            PhotoBean p = photos.get(i);
            int rowIndex = p.getRowIndex();
            if (index != rowIndex) {
                if ((index != 0) && (index != -1)) {
                    items = sortDescending(items);
                    categories.put(index, items);
                }
                items = new ArrayList<PhotoBean>();
                index = rowIndex;
            }
            items.add(p);
            if ((i == (count - 1)) && (index != -1)) {
                items = sortDescending(items);
                categories.put(index, items);
            }
        }

        return categories;
    }

    /**
     * Turns the bursts into a map from burst number to photos. Because removeIsolated numbers
     * bursts in order, each burst forms one contiguous run. An empty query gives an empty map.
     */
    public Map<Integer, List<PhotoBean>> groupByDate(Context context) {
        List<PhotoBean> items = queryNewPhotos(context);
        items = removeIsolated(items);

        List<PhotoBean> list = null;
        int index = 0;
        Map<Integer, List<PhotoBean>> map = new HashMap<Integer, List<PhotoBean>>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            PhotoBean item = items.get(i);
            int currentIndex = item.getTimeRowIndex();
            if (index != currentIndex) {
                if (index != 0) {
                    map.put(index, list);
                }
                list = new ArrayList<PhotoBean>();
                index = currentIndex;
            }
            list.add(item);
            if (i == items.size() - 1) {
                map.put(index, list);
            }
        }
        return map;
    }

    /**
     * Returns the DATA path of every image. A query error is logged and whatever was read is
     * returned, and the cursor is always closed.
     */
    public List<String> getAllImagePaths(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        List<String> list = new ArrayList<String>();

        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);

            while ((cursor != null) && cursor.moveToNext()) {
                list.add(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public List<PhotoBean> queryNewPhotos(Context context) {
        // Only photos taken after the last completed scan are read. Before any completed scan the
        // stored time defaults to 0, so every photo is read.
        String selection = MediaStore.Images.ImageColumns.DATE_TAKEN + " > " + SettingsPrefs.getInstance().getLong("last_scan_duplicate_time", 0L);
        ContentResolver cr = context.getContentResolver();
        List<PhotoBean> list = new ArrayList<PhotoBean>();

        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " asc");

            while ((cursor != null) && cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                // Rows whose file is missing or whose path is null are skipped.
                if (filePath != null && new File(filePath).exists()) {
                    PhotoBean photo = new PhotoBean();
                    photo.setPath(cursor.getString(0));
                    photo.setSize(cursor.getLong(1));
                    photo.setWidth(cursor.getInt(2));
                    photo.setHeight(cursor.getInt(3));
                    photo.setTimestamp(cursor.getLong(4));
                    photo.setOrientation(cursor.getString(5));
                    // The _ID column is stored as the photo's group index.
                    photo.setGroupIndex(cursor.getInt(6));
                    list.add(photo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            queryFailed = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
