/*
 * Full-screen viewer for one group of duplicate photos. The intent supplies a list of groups plus
 * the starting group and photo index. showPhoto rebuilds the pager pages, the PhotoInfo records,
 * the thumbnail strip and a blurred backdrop for the current group. Deleting removes checked
 * photos from the group in memory and passes them to a PhotoDeleteTask; an emptied group moves on
 * to the next one. After the last group, or on back, the remaining groups are posted on EventBus
 * as a DuplicateGroupList and the screen closes.
 */
package com.cyvarix.clean.function.duplicatephotos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.dialog.OptionDialog;
import com.cyvarix.clean.dialog.ProgressDialog;
import com.cyvarix.clean.function.duplicatephotos.model.DuplicateGroupList;
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.prefs.SizeFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;

public class DuplicatePhotosDetailActivity extends BaseActivity implements
                                                                ViewPager.OnPageChangeListener, View.OnClickListener {

    private PhotoPagerAdapter pagerAdapter;
    private ViewPager photoPager;
    /**
     * One PhotoInfo per photo of the current group in pager order, rebuilt with pageViews by
     * showPhoto, so both lists always have the same length.
     */
    private List<PhotoInfo> photoInfos;
    private List<ImageView> pageViews;
    private RecyclerView thumbList;
    private DuplicatePhotoAdapter thumbAdapter;
    private List<List<PhotoBean>> photoGroups;
    private DuplicatePhotoDatabase photoStore;
    private Toolbar toolbar;
    private TextView sizeText;
    /**
     * photoIndex is the index within the current group, and groupIndex is the index within
     * photoGroups.
     */
    private int photoIndex, groupIndex;
    private ImageView deleteButton, nextButton;
    private ImageView previewImage;
    /**
     * Created only when delete is tapped with something checked; the btn_remove and btn_cancel
     * cases rely on that.
     */
    private OptionDialog actionDialog;

    private void initViews() {
        photoInfos = new ArrayList<>();
        pageViews = new ArrayList<>();
        photoGroups = new ArrayList<>();
        thumbList = findViewById(R.id.image_list);
        thumbAdapter = new DuplicatePhotoAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(linearLayoutManager);
        thumbList.setAdapter(thumbAdapter);
        toolbar = findViewById(R.id.toolbar);
        photoPager = findViewById(R.id.view_pager);
        deleteButton = findViewById(R.id.iv_delete);
        nextButton = findViewById(R.id.iv_next);
        sizeText = findViewById(R.id.tv_photo_year_month);
        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        photoPager.setOnPageChangeListener(this);
        previewImage = findViewById(R.id.iv_preview_photo);
    }

    /**
     * With no extras nothing is shown and photoGroups stays empty. "list" must hold a
     * List<List<PhotoBean>> for the cast to hold.
     */
    private void readIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            photoGroups = (List<List<PhotoBean>>) bundle.getSerializable("list");
            groupIndex = bundle.getInt("position");
            photoIndex = bundle.getInt("image_position");
            showPhoto();
        }
    }

    /**
     * photoIndex must be smaller than the group size, or photoInfos.get throws. For a group of 4
     * with photoIndex 2, the title is "3/4".
     */
    private void showPhoto() {
        thumbAdapter.setData(photoGroups.get(groupIndex), photoIndex);
        pageViews.clear();
        photoInfos.clear();

        List<PhotoBean> photos = photoGroups.get(groupIndex);
        for (int i = 0; i < photos.size(); i++) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.path = photos.get(i).getPath();
            // One-based so the title reads as a count.
            photoInfo.position = i + 1;
            photoInfo.size = photos.get(i).getSize();
            photoInfo.total = photos.size();
            photoInfos.add(photoInfo);

            ImageView imageView = new ImageView(this);
            Glide.with(this).load(photoInfo.path)
                    .into(imageView);
            pageViews.add(imageView);
        }
        // A fresh adapter is set each call, so the pager's pages match the rebuilt lists.
        pagerAdapter = new PhotoPagerAdapter(pageViews);
        photoPager.setAdapter(pagerAdapter);

        PhotoInfo photoInfo = photoInfos.get(photoIndex);
        sizeText.setText(SizeFormat.formatSize(photoInfo.size));
        toolbar.setTitle((photoInfo.position) + "/" + photoInfo.total);
        thumbList.scrollToPosition(photoIndex);
        photoPager.setCurrentItem(photoIndex);

        // show preview image
        RequestOptions options = RequestOptions.bitmapTransform(new BlurTransformation(25));
        Glide.with(this)
                .load(photoInfo.path)
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade(600))
                .into(previewImage);
    }

    /**
     * Checked photos are counted first so the progress dialog's max matches the number of
     * deletions. They leave the group here; a PhotoDeleteTask deletes each through
     * DuplicatePhotoManager and then from the database off the main thread, and the view moves on
     * when it is done.
     */
    private void deleteSelected() {
        // list is the group object inside photoGroups, so iterator.remove shrinks the group
        // itself.
        final List<PhotoBean> list = photoGroups.get(groupIndex);
        int count = 0;
        for (PhotoBean photoBean : list) {
            if (photoBean.isChecked()) {
                count++;
            }
        }
        ProgressDialog progressDialog = new ProgressDialog(this).setMessage(getString(R.string.duplicate_photos))
                .setMax(count);
        progressDialog.setCancelable(false).show();
        List<PhotoBean> deleted = new ArrayList<>();
        Iterator<PhotoBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            PhotoBean photoBean = iterator.next();
            if (photoBean.isChecked()) {
                deleted.add(photoBean);
                iterator.remove();
            }
        }

        new PhotoDeleteTask(this, photoStore, progressDialog) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Runs on the main thread after the task. An emptied group moves on; otherwise the
                // view restarts at the group's first photo.
                if (list.size() == 0) {
                    showNextGroup();
                } else {
                    thumbAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                    photoIndex = 0;
                    photoPager.setCurrentItem(0);
                    showPhoto();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleted.toArray(new PhotoBean[0]));
    }

    /**
     * With 3 groups at groupIndex 2 there is no next group, so the groups are posted and the
     * screen closes. iv_next also lands here and leaves the current group's checks as they are.
     */
    private void showNextGroup() {
        if (groupIndex + 1 < photoGroups.size()) {
            photoIndex = 0;
            groupIndex++;
            showPhoto();
        } else {
            EventBus.getDefault().post(new DuplicateGroupList(photoGroups));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts the groups with deletions already removed from them.
        EventBus.getDefault().post(new DuplicateGroupList(photoGroups));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Counts the checked photos in the current group only.
                int count = 0;
                for (PhotoBean photoBean : photoGroups.get(groupIndex)) {
                    if (photoBean.isChecked()) {
                        count++;
                    }
                }
                // The dialog opens only when something is checked. Its listener is this activity,
                // so btn_remove and btn_cancel arrive in this onClick.
                if (count > 0) {
                    actionDialog = new OptionDialog(this);
                    actionDialog.show();
                    actionDialog.setListener(this);
                }
                break;
            case R.id.iv_next:
                showNextGroup();
                break;
            case R.id.btn_remove:
                // Deletes before dismissing the dialog.
                deleteSelected();
                actionDialog.dismiss();
                break;
            case R.id.btn_cancel:
                actionDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_photos_detail);
        photoStore = DuplicatePhotoDatabase.getInstance();
        initViews();
        readIntent();
        // After initViews, which finds the toolbar, and after readIntent, whose "n/total" title
        // the action bar then keeps instead of the screen's label.
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up returns result 101 and closes without posting the groups, unlike back.
            setResult(101);
            finish();
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Moves the highlight and strip to the new page. photoIndex keeps its earlier value.
     */
    @Override
    public void onPageSelected(int position) {
        PhotoInfo photoInfo = photoInfos.get(position);
        sizeText.setText(SizeFormat.formatSize(photoInfo.size));
        toolbar.setTitle((photoInfo.position) + "/" + photoInfo.total);
        thumbAdapter.setData(photoGroups.get(groupIndex), position);
        thumbList.scrollToPosition(position);
    }

    /**
     * Display data for one pager page: one-based position, path, size in bytes and group total.
     */
    public class PhotoInfo {
        public int position;
        public String path;
        public long size;
        public int total;
    }

    /**
     * views is the activity's pageViews, and the count comes from photoInfos. showPhoto fills both
     * lists together, so position % views.size() equals position.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private List<ImageView> views;

        public PhotoPagerAdapter(List<ImageView> images) {
            views = images;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            photoPager.removeView(views.get(position % views.size()));
        }

        @Override
        public int getCount() {
            return photoInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageview = views.get(position % views.size());
            photoPager.addView(imageview);
            return imageview;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is its own ImageView, so the check is identity.
            return view == object;
        }
    }
}
