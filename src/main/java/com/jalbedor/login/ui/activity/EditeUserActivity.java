/*
 * Shows the logged-in user's profile and lets them change the avatar, nickname and sex, or log
 * out. The views are bound in initViews and filled in initData from the login stored in
 * SharedPUtils. Each row tap opens a bottom sheet or an input dialog. A choice updates its view at
 * once, then calls editeUser, which posts that one field with the token. If the server replies
 * with code 200, getUserInfo fetches the profile again and writes it back to the stored login.
 * Avatar images come from the gallery picker (request code 889) or the camera (890 or 990, by API
 * level), and are sent as Base64.
 */
package com.jalbedor.login.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.bean.HttpResoneBean;
import com.jalbedor.login.ui.bean.UserBean;
import com.jalbedor.login.ui.bean.UserInfoBean;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.imagePicker.ImagePicker;
import com.jalbedor.login.ui.utils.AppLogOutUtils;
import com.jalbedor.login.ui.utils.AppUtilsDevices;
import com.jalbedor.login.ui.utils.RequestPermissionUtil;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.login.ui.view.GlideLoader;
import com.jalbedor.login.ui.view.MyAlertInputDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * The fields hold the views bound in initViews, the two bottom dialogs built on first use, and the
 * user read in initData. mUser is the only source of the token that every request sends.
 */
public class EditeUserActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Null until the first avatar tap builds it in initShareDialog; after that the same instance
     * is reshown. mSexDialog follows the same rule through initSexDialog.
     */
    private Dialog mShareDialog;
    private Dialog mSexDialog;
    private TextView toolbar_title;
    private ImageView iv_back;
    private RelativeLayout user_nickname_menu;
    private RelativeLayout user_phone_menu;
    private RelativeLayout update_pwd_menu;
    private RelativeLayout user_sex_menu;
    private RelativeLayout head_menu;
    private TextView user_sex;
    private ImageView user_img;
    private TextView tvOut;
    /**
     * Null when no login is stored. editeUser checks it before sending, and getUserInfo relies on
     * that check because it is reached only through editeUser.
     */
    private UserBean.User mUser;
    private TextView user_nickname_text;

    @Override
    public int getLayoutId() {
        return R.layout.activity_editeuser_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        head_menu = (RelativeLayout)findViewById(R.id.head_menu);
        user_sex_menu = (RelativeLayout)findViewById(R.id.user_sex_menu);
        user_sex = (TextView)findViewById(R.id.user_sex);
        user_nickname_text = (TextView)findViewById(R.id.user_nickname_text);
        user_nickname_menu = (RelativeLayout)findViewById(R.id.user_nickname_menu);
        user_phone_menu = (RelativeLayout)findViewById(R.id.user_phone_menu);
        update_pwd_menu = (RelativeLayout)findViewById(R.id.update_pwd_menu);
        user_img = (ImageView)findViewById(R.id.user_img);
        tvOut = (TextView)findViewById(R.id.tv_out);
        // the camera's result may reach an activity the system recreated meanwhile
        if(savedInstanceState!=null){
            imgName=savedInstanceState.getString("imgName");
            mOutPutFileUri=savedInstanceState.getParcelable("mOutPutFileUri");
        }
    }

    /**
     * Pairs with the restore in initViews, so the keys here must match the ones read there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgName", imgName);
        outState.putParcelable("mOutPutFileUri", mOutPutFileUri);
    }

    @Override
    protected void initData() {
        iv_back.setVisibility(View.VISIBLE);
        toolbar_title.setText("个人资料");

        // The stored login may be absent. In that case the views keep their layout defaults, and
        // the edit actions send nothing (editeUser).
        mUser=SharedPUtils.getUserLogin(this);
        if(mUser!=null){
            try{
                // circleCrop makes Glide draw the avatar as a circle; each preview in
                // onActivityResult builds the same options.
                RequestOptions options = new RequestOptions().circleCrop();
                Glide.with(this)
                        .load(mUser.getHeadimgurl())
                        .apply(options)
                        .into(user_img);
                // Example: with an empty nickname and mobile set, the label shows the mobile
                // number.
                if(!TextUtils.isEmpty(mUser.getNickname())){
                    user_nickname_text.setText(mUser.getNickname());
                }else{
                    user_nickname_text.setText(mUser.getMobile());
                }
                user_sex.setText(mUser.getSex());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }


    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        head_menu.setOnClickListener(this);
        user_sex_menu.setOnClickListener(this);
        user_nickname_menu.setOnClickListener(this);
        user_phone_menu.setOnClickListener(this);
        update_pwd_menu.setOnClickListener(this);
        // Logout runs only when getUserSuccess returns true: it shows a toast, calls
        // AppLogOutUtils.AppLogOut and closes the screen. Otherwise the tap does nothing.
        tvOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedPUtils.getUserSuccess(EditeUserActivity.this)){
                    Toast.makeText(EditeUserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    AppLogOutUtils.AppLogOut(EditeUserActivity.this);
                    EditeUserActivity.this.finish();
                }
            }
        });

    }

    /**
     * Routes the shared listener by view id. The logout text has its own listener, so its taps
     * never arrive here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.head_menu) {
            showDialog();
        } else if (id == R.id.user_sex_menu) {
            showSexDialog();
        } else if (id == R.id.user_nickname_menu) {
            showEditeUserNameDialog();
        }
    }




    /**
     * Prefills the input with the current label, which may be the mobile number when no nickname
     * is set; confirming it unchanged sends nothing.
     */
    public  void showEditeUserNameDialog(){
        // Captured before the dialog opens, so the confirm check compares against the text the
        // user saw.
        final String shown = user_nickname_text.getText().toString();
        final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(this).builder()
                .setTitle("昵称")
                .setEditText(shown);
        myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
                // An empty or unchanged input is ignored, so the nickname can't be cleared from this
                // dialog. The dialog is dismissed either way.
                if(!TextUtils.isEmpty(myAlertInputDialog.getResult()) && !myAlertInputDialog.getResult().equals(shown)){
                    // The label changes before the request, so it shows the new name even when
                    // editeUser finds no login or the server rejects the change.
                    user_nickname_text.setText(myAlertInputDialog.getResult());
                    editeUser("", myAlertInputDialog.getResult(), "");
                }

            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });
        myAlertInputDialog.show();
    }


    private void showDialog() {
        if (mShareDialog == null)
            initShareDialog();
        mShareDialog.show();
    }

    private void showSexDialog() {
        if (mSexDialog == null)
            initSexDialog();
        mSexDialog.show();
    }


    /**
     * A bottom sheet with cancel, male and female actions. Gravity, animation and a full-width,
     * content-height layout are applied through the dialog's window.
     */
    private void initSexDialog(){
        mSexDialog = new Dialog(this, R.style.dialog_bottom_full_sdk);
        mSexDialog.setCanceledOnTouchOutside(true);
        mSexDialog.setCancelable(true);
        Window window = mSexDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation_sdk);
        View view = View.inflate(this, R.layout.dialog_usersex_sdk, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check makes dismiss a no-op when the sheet is already gone.
                if (mSexDialog != null && mSexDialog.isShowing()) {
                    mSexDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.sex_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSexDialog != null && mSexDialog.isShowing()) {
                    mSexDialog.dismiss();
                }

                // The same label shown on screen is what the server receives as Sex.
                user_sex.setText("男");
                editeUser("男", "", "");
            }
        });
        view.findViewById(R.id.sex_wma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSexDialog != null && mSexDialog.isShowing()) {
                    mSexDialog.dismiss();
                }
                user_sex.setText("女");
                editeUser("女", "", "");
            }
        });
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Same bottom-sheet setup as initSexDialog, with a choice between the gallery picker and the
     * camera.
     */
    private void initShareDialog() {
        mShareDialog = new Dialog(this, R.style.dialog_bottom_full_sdk);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation_sdk);
        View view = View.inflate(this, R.layout.dialog_userhead_sdk, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareDialog != null && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.phone_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareDialog != null && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
                callUpSelecter();

            }
        });
        view.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareDialog != null && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
                OpenCamera();
            }
        });
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Fixes the output file before any permission step: a timestamped name in a folder on external
     * storage, kept in imgName and mOutPutFileUri for onActivityResult. Example: a clock value of
     * 1700000000000 ms gives 1700000000000.jpg.
     */
    public void OpenCamera(){
        String filePath=Environment.getExternalStorageDirectory().getPath ()+"/fiberstore_photos";
        File temp = new File (filePath);
        if (!temp.exists()) {
            // mkdir creates only this one folder level, directly under the external storage root.
            temp.mkdir();
        }

        imgName=System.currentTimeMillis()+".jpg";
        mOutPutFileUri=Uri.fromFile(new File(temp, imgName));

        // From API 24 up, the capture goes through the permission request and returns with 990. At
        // 23 and below it starts at once and returns with 890. onActivityResult has one branch for
        // each code.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            initLocationOpenCameraPermission(mOutPutFileUri);
        }else{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定拍照意图的照片保存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            this.startActivityForResult(intent, 890);
        }

    }


    public void initLocationOpenCameraPermission(final Uri imageUri) {
        RequestPermissionUtil rp = new RequestPermissionUtil();
        // The three permissions are requested together with code 2. The capture starts only on
        // grant and writes to imageUri, the same URI OpenCamera stored.
        rp.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2, new RequestPermissionUtil.OnHzhPermissionListener() {
            @Override
            public void onHzhPermissionGrantedListener(int requestCode, String[] permission) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定拍照意图的照片保存路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 990);
            }

            @Override
            public void onHzhPermissionDenitedListener(int requestCode, String[] permission) {
                Toast.makeText(EditeUserActivity.this, "相机权限获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Set by OpenCamera and restored after recreation. The 990 branch uses imgName on its own to
     * rebuild the file path; the 890 branch uses the URI.
     */
    private Uri mOutPutFileUri;
    private String  imgName;
    /**
     * Holds the photo file last read by the 990 branch.
     */
    private File tempFile=null;
    /**
     * Opens the gallery picker with no camera button and at most one item. Its result comes back
     * with request code 889, and the chosen paths are under the extra "selectItems".
     */
    private void callUpSelecter(){
        ImagePicker.getInstance()
                .setTitle("选择图片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(true)//设置是否展示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideLoader(this))//设置自定义图片加载器
                .start(this, 889);//Intent调用的requestCode
    }



    /**
     * Each branch that gets an image shows it as a circular preview, turns it into Base64 and
     * sends it through editeUser as Icon. The outer catch logs any exception, such as a null data
     * Intent on the 889 path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if (requestCode == 889 && resultCode == RESULT_OK) {
                List<String> imagePaths = data.getStringArrayListExtra("selectItems");
                // Only the first path is used; the picker's maximum of one makes it the only one.
                if(imagePaths!=null&&imagePaths.size()>0){
                    RequestOptions options = new RequestOptions().circleCrop();
                    Glide.with(this)
                            .load(imagePaths.get(0))
                            .apply(options)
                            .into(user_img);
                    // getSDCardImg reads the image from the path again for the upload; the preview
                    // loads the path on its own.
                    String baseStr = AppUtilsDevices.bitmapToBase64(AppUtilsDevices.getSDCardImg(imagePaths.get(0)));
                    editeUser("", "", baseStr);
                }
            } else if (requestCode == 990) {//授权后拍照返回,从保存路径读取照片
                // The result code is not checked here. If the file is absent, openInputStream
                // throws FileNotFoundException, an IOException, and the catch below logs it.
                try {
                    tempFile=new File(Environment.getExternalStorageDirectory().getPath ()+"/fiberstore_photos", imgName);
                    InputStream in = getContentResolver().openInputStream(Uri.fromFile(tempFile));
                    // decodeStream returns null for data it can't decode. In that case the preview
                    // gets a null model and the upload is skipped.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    RequestOptions options = new RequestOptions().circleCrop();
                    Glide.with(this)
                            .load(bitmap)
                            .apply(options)
                            .into(user_img);

                    String path = Environment.getExternalStorageDirectory().getPath ()+"/fiberstore_photos"+imgName;
                    if(bitmap!=null){
                        String baseStr = AppUtilsDevices.bitmapToBase64(bitmap);
                        editeUser("", "", baseStr);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if(requestCode ==890){
                // On the request code 890 path the image is read from the "data" extra of the
                // result Intent, else from the output file the camera was given. With neither,
                // both the preview and the upload are skipped.
                Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
                if(bitmap==null){
                    // The URI came from Uri.fromFile, so getPath gives the plain file path that
                    // decodeFile needs.
                    bitmap = BitmapFactory.decodeFile(mOutPutFileUri.getPath());
                }
                if(bitmap!=null){
                    RequestOptions options = new RequestOptions().circleCrop();
                    Glide.with(this)
                            .load(bitmap)
                            .apply(options)
                            .into(user_img);
                    String baseStr = AppUtilsDevices.bitmapToBase64(bitmap);
                    Log.d("mrs", "===============baseStr========"+baseStr);
                    editeUser("", "", baseStr);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Sends one profile change. The fields not being changed go as empty strings: the sex dialog
     * sends only Sex, the nickname dialog only NickName, and the image paths only Icon. Without a
     * stored login (mUser null) nothing is sent.
     */
    public void editeUser(String sex, String nickName, String icon){
        if(mUser==null){
            ToastUtils.showShort("请先登录");
            return;
        }
        // Example: choosing the male option sends Sex=男, empty NickName and Icon, and the stored
        // Token.
        HashMap<String, String> params = new HashMap<>();
        params.put("Sex", sex);
        params.put("NickName", nickName);
        params.put("Icon", icon);
        params.put("Token",mUser.getToken());
        PostFormBuilder builder =OkHttpUtils.post().url(Conts.UPDATEUSER);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("mrs", "===========editeUser==============", e);
                ToastUtils.showShort("修改失败,请重新修改");
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty response body gives no toast and no refresh.
                if(!TextUtils.isEmpty(response)){
                    Log.d("mrs", "===========editeUser=============="+response);
                    HttpResoneBean bean= GsonUtils.fromJson(response, HttpResoneBean.class);
                    // Only code 200 counts as success, and it triggers getUserInfo so the stored
                    // login matches the server. Any other code, or a null bean, shows the failure
                    // toast.
                    if(bean!=null&&bean.getCode()==200){
                        getUserInfo();
                    }else{
                        ToastUtils.showShort("修改失败,请重新修改");
                    }
                }
            }
        });
    }


    /**
     * Called only from editeUser's success callback, after mUser was found non-null there. The
     * views on screen are not refreshed from this response.
     */
    public void getUserInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("Token",mUser.getToken());
        PostFormBuilder builder =OkHttpUtils.post().url(Conts.GETUSERINFO);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed refresh is only logged. The server keeps the change, but the stored
                // login keeps its old values.
                Log.e("mrs", "===========getUserInfo==============", e);
            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    // the response carries the user token, so it is not logged
                    Log.d("mrs", "===========getUserInfo==============");
                    UserInfoBean bean= GsonUtils.fromJson(response, UserInfoBean.class);
                    if(bean!=null&&bean.getCode()==200){
                        // Replaces the stored login with the server's nickname, token, icon, sex
                        // and user id, so later reads of SharedPUtils.getUserLogin see them. This
                        // activity's mUser still holds the object read in initData.
                        SharedPUtils.setUserLogin(EditeUserActivity.this, bean.getDetail().getNickName(), bean.getDetail().getToken(),
                                bean.getDetail().getIcon(), bean.getDetail().getSex(), bean.getDetail().getUserId());
                    }
                }
            }
        });
    }


}
