/*
 * Shows the device's images in a three-column grid and returns the one tapped. BaseActivity's
 * onCreate calls initViews, initData and initListener in turn. initData asks for the read
 * permission through RequestPermissionUtil, and the answer comes back through BaseActivity's
 * onRequestPermissionsResult. On grant, a MediaStore query fills images and the grid is shown; on
 * denial, a toast appears and the still empty list shows the empty text. Each cell is drawn by the
 * ImageLoader held in the ImagePicker singleton, and a tap ends the screen with that one path
 * under EXTRA_SELECT_ITEMS.
 */
package com.jalbedor.login.ui.imagePicker;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.utils.RequestPermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore) in a grid through the ImagePicker's loader; a tap
 * returns that image at once.
 */
public class ImagePickerActivity extends BaseActivity {

    /**
     * Request code passed to RequestPermissionUtil, which uses it to match the result to this
     * listener.
     */
    private static final int REQUEST_READ_IMAGES = 1;

    /**
     * Shared singleton, so the title and image loader are whatever the last ImagePicker set-up
     * stored.
     */
    private final ImagePicker picker = ImagePicker.getInstance();
    /**
     * Paths in display order; the adapter and onImageClick both index into this list.
     */
    private final List<String> images = new ArrayList<>();

    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_imagepicker_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.picker_recycler);
        emptyText = findViewById(R.id.picker_empty);
        // Three columns per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void initData() {
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(picker.title);
        new RequestPermissionUtil().requestPermissions(this, new String[]{readPermission()}, REQUEST_READ_IMAGES,
                new RequestPermissionUtil.OnHzhPermissionListener() {
                    @Override
                    public void onHzhPermissionGrantedListener(int requestCode, String[] permission) {
                        loadImages();
                    }

                    @Override
                    public void onHzhPermissionDenitedListener(int requestCode, String[] permission) {
                        ToastUtils.showShort("相册权限获取失败");
                        showImages();
                    }
                });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    /**
     * From API 33 (TIRAMISU), storage reads are split into per-media permissions, so images need
     * READ_MEDIA_IMAGES there; older versions use READ_EXTERNAL_STORAGE.
     */
    private static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Newest first. */
    private void loadImages() {
        // Cleared first, so a second grant does not list the images twice.
        images.clear();
        // Only the DATA column (the file path) is fetched, with no selection, so the query covers
        // all external images, newest DATE_ADDED first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and showImages then shows the empty text.
        if (cursor != null) {
            // getColumnIndexOrThrow throws if DATA is missing, instead of returning -1.
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                images.add(cursor.getString(column));
            }
            cursor.close();
        }
        showImages();
    }

    private void showImages() {
        emptyText.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter is set on each call, so the grid shows the list as it is now without a
        // change notification.
        recyclerView.setAdapter(new ImageAdapter());
    }

    private void onImageClick(int position) {
        ArrayList<String> paths = new ArrayList<>();
        // A single path, wrapped in a list because the caller reads a string list.
        paths.add(images.get(position));
        Intent data = new Intent();
        data.putStringArrayListExtra(ImagePicker.EXTRA_SELECT_ITEMS, paths);
        // The result is set before finish so the caller's onActivityResult receives the path with
        // RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_imagepicker_sdk, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            picker.imageLoader.loadImage(holder.image, images.get(position));
            // The position is read when the tap happens, not at bind time, so it follows the
            // holder's current row.
            holder.itemView.setOnClickListener(v -> onImageClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.picker_item_img);
            }
        }
    }
}
