package com.talrator.gege.util.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.util.photopicker.adapters.FolderAdapter;
import com.talrator.gege.util.photopicker.adapters.PhotoAdapter;
import com.talrator.gege.util.photopicker.beans.Photo;
import com.talrator.gege.util.photopicker.beans.PhotoFolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片选择
 * <p>
 * Extras: is_show_camera (a camera tile first), select_mode (0 one photo, 1 several),
 * max_num (cap for mode 1), photo_paths (already chosen paths, mode 1). Returns RESULT_OK with
 * the chosen paths under picker_result. Photos and folders come from the MediaStore, newest
 * first; the first folder holds every photo.
 */
public class PhotoPickerActivity extends BaseActivity {

    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String EXTRA_PHOTO_PATHS = "photo_paths";
    public static final String KEY_RESULT = "picker_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_CAMERA_FILE = "camera_file";

    private boolean showCamera;
    private int selectMode;
    private int maxNum;

    private List<PhotoFolder> folders = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private FolderAdapter folderAdapter;

    @Bind(R.id.gv_photo)
    GridView grid;
    @Bind(R.id.lv_folder)
    ListView folderList;
    @Bind(R.id.tv_folder)
    TextView folderText;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String savedCameraPath = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (savedCameraPath != null) {
                cameraFile = new File(savedCameraPath);
            }
        }
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        maxNum = intent.getIntExtra(EXTRA_MAX_NUM, 9);
        ArrayList<String> chosenPaths = intent.getStringArrayListExtra(EXTRA_PHOTO_PATHS);

        loadFolders();
        PhotoFolder allPhotos = folders.get(0);
        allPhotos.setSelected(true);

        photoAdapter = new PhotoAdapter(this, allPhotos.getPhotoList());
        photoAdapter.setShowCamera(showCamera);
        photoAdapter.setMode(selectMode);
        photoAdapter.setMaxCount(maxNum);
        if (selectMode == MODE_MULTI && chosenPaths != null) {
            photoAdapter.setSelectedPaths(new ArrayList<>(chosenPaths));
        }
        photoAdapter.setPhotoClickCallBack(new PhotoAdapter.PhotoClickCallBack() {
            @Override
            public void onPhotoClick() {
                updateCommitText();
            }
        });
        folderAdapter = new FolderAdapter(this, folders);

        setContentView(R.layout.activity_photo_picker);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.choose_photo);
        grid.setAdapter(photoAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(position);
            }
        });
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(folders.get(position));
            }
        });
        folderText.setText(folders.get(0).getName());
        updateCommitText();
    }

    @OnClick(R.id.tv_folder)
    void onFolderClick() {
        folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * The header's right text, shown in mode 1 only, returns the chosen photos.
     */
    @Override
    protected void onRightClick() {
        returnPaths(new ArrayList<>(photoAdapter.getSelectedPaths()));
    }

    /**
     * Grouped by MediaStore bucket in the order of their newest photo, after the all-photos
     * folder. Without read access or a media provider the folders are simply empty.
     */
    private void loadFolders() {
        PhotoFolder allPhotos = new PhotoFolder(getString(R.string.all_photos));
        Map<String, PhotoFolder> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String bucket = cursor.getString(1);
                if (TextUtils.isEmpty(bucket)) {
                    bucket = new File(path).getParentFile().getName();
                }
                Photo photo = new Photo(path);
                allPhotos.getPhotoList().add(photo);
                PhotoFolder folder = buckets.get(bucket);
                if (folder == null) {
                    folder = new PhotoFolder(bucket);
                    buckets.put(bucket, folder);
                }
                folder.getPhotoList().add(photo);
            }
        } catch (SecurityException e) {
            MGToastUtil.show(R.string.permission_write_sd_denied);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        folders.clear();
        folders.add(allPhotos);
        folders.addAll(buckets.values());
    }

    private void showFolder(PhotoFolder folder) {
        for (PhotoFolder each : folders) {
            each.setSelected(each == folder);
        }
        folderAdapter.notifyDataSetChanged();
        photoAdapter.setPhotos(folder.getPhotoList());
        photoAdapter.notifyDataSetChanged();
        folderText.setText(folder.getName());
        folderList.setVisibility(View.GONE);
    }

    private void onGridItemClick(int position) {
        if (photoAdapter.isShowCamera() && position == 0) {
            openCamera();
            return;
        }
        // In mode 1 the adapter's own cell listener toggles the selection instead.
        if (selectMode == MODE_SINGLE) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photoAdapter.getItem(position).getPath());
            returnPaths(paths);
        }
    }

    private void updateCommitText() {
        if (selectMode == MODE_MULTI) {
            setRightText(getString(R.string.photo_picker_done, photoAdapter.getSelectedPaths().size(), maxNum));
        }
    }

    private void openCamera() {
        if (selectMode == MODE_MULTI && photoAdapter.getSelectedPaths().size() >= maxNum) {
            MGToastUtil.show(R.string.msg_maxi_capacity);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            MGToastUtil.show(R.string.cannot_start_other_app);
            return;
        }
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = getFilesDir();
        }
        cameraFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || cameraFile == null) {
            return;
        }
        String path = cameraFile.getAbsolutePath();
        // The writing screen below has the new photo scanned, so it shows up in the gallery next time.
        EventBus.getDefault().post(new Event.RefreshMediaEvent(cameraFile));
        ArrayList<String> paths = new ArrayList<>();
        if (selectMode == MODE_MULTI) {
            paths.addAll(photoAdapter.getSelectedPaths());
        }
        paths.add(path);
        returnPaths(paths);
    }

    private void returnPaths(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
