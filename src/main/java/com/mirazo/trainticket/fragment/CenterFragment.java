/*
 * Runs the personal-center tab: it shows whether a user is logged in, lets the user replace the
 * avatar picture, and routes clicks to detail pages, railway account checks and an update check.
 * Login state is read from the "userid" that UserBiz stores, in three places: the broadcast
 * receiver, onViewCreated and onResume. Each of them switches between the mobile label and the
 * login prompt. The avatar path runs from the thumbnail click through PopupPickPhoto to the camera
 * or the gallery, then through cropImage. It ends in onActivityResult, which shows the cropped
 * file and saves it as thumb.png. The EventBus registration made in onCreateView and the receiver
 * registered in onViewCreated are both released in onDestroy.
 */
package com.mirazo.trainticket.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.FAQActivity;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.center.AboutActivity;
import com.mirazo.trainticket.center.PersonInfoActivity;
import com.mirazo.trainticket.coupons.CouponsActivity;
import com.mirazo.trainticket.feedback.FeedbackActivity;
import com.mirazo.trainticket.help12306.ChinaRailwayLoginActivity;
import com.mirazo.trainticket.help12306.ChinaRailwayPhoneCheckActivity;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.CheckUserHelp;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;
import com.mirazo.trainticket.user.UserInfoActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.L;
import com.mirazo.utils.SDCardUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;
import com.mirazo.widget.PopupPickPhoto;
import com.android.volley.VolleyError;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

public class CenterFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Registered in onViewCreated for "com.mirazo.login". It switches between the mobile label and
     * the login prompt, depending on whether a user id is stored.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirazo.login")) {
                UserBiz userBiz = new UserBiz(context);
                Map<String, String> userMap = userBiz.getUserInfo();
                String userId = userMap.get("userid");
                if (TextUtils.isEmpty(userId)) {
                    userMobile.setVisibility(View.GONE);
                    loginView.setVisibility(View.VISIBLE);

                } else {
                    // The logged-in branch changes only visibility; the mobile text stays whatever
                    // onViewCreated or onResume last set.
                    userMobile.setVisibility(View.VISIBLE);
                    loginView.setVisibility(View.GONE);
                }
            }

        }

    };
    /**
     * Connects the popup's two buttons to the gallery and camera requests; both paths end in
     * onActivityResult and then go through cropImage.
     */
    private PopupPickPhoto.OnButtonClickListener pickPhotoListener = new PopupPickPhoto.OnButtonClickListener() {

        @Override
        public void onGalleryClick() {
            pickImage();
        }

        @Override
        public void onCameraClick() {
            takePhoto();
        }
    };
    private TextView versionText;
    private ImageView userThumb;
    TextView userMobile;
    TextView loginView;
    /**
     * Camera output file, deleted before each capture. It stays null until onViewCreated has run
     * while attached, so takePhoto depends on that order.
     */
    private File tempFile;
    /**
     * Crop output file, decoded when the REQUEST_CROP result comes back.
     */
    private File avatarFile;
    /**
     * Visible only while the checkUser request for the user-info row is pending; all three of its
     * callbacks hide it.
     */
    View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView can run again for the same instance when its view is rebuilt, but
        // unregistering happens only in onDestroy, so this guard keeps the fragment from
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.center_fragment, container, false);
        view.findViewById(R.id.id_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.id_title)).setText("个人中心");
        userThumb = (ImageView) view.findViewById(R.id.id_user_thumb);
        userMobile = (TextView) view.findViewById(R.id.id_user_mobile);
        loginView = (TextView) view.findViewById(R.id.id_login);
        loadingView = view.findViewById(R.id.id_loading);
        userThumb.setOnClickListener(this);
        userMobile.setOnClickListener(this);
        loginView.setOnClickListener(this);
        view.findViewById(R.id.id_user_info).setOnClickListener(this);
        view.findViewById(R.id.id_coupons_info).setOnClickListener(this);
        view.findViewById(R.id.id_question).setOnClickListener(this);
        view.findViewById(R.id.id_about_us).setOnClickListener(this);
        view.findViewById(R.id.phone_check).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);

        RelativeLayout updateLayout = (RelativeLayout) view
                .findViewById(R.id.id_version_check);
        versionText = (TextView) view.findViewById(R.id.id_version_text);
        updateLayout.setOnClickListener(this);
        updateVersionLabel();
        return view;
    }

    /**
     * Appends the installed versionName, inside the parenthesised label, to whatever text
     * versionText already holds, so it must run only once per inflated view. If the package is not
     * found, the stack trace is printed and the label keeps its layout text.
     */
    private void updateVersionLabel() {
        if (isAdded()) {
            Activity activity = getActivity();
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        activity.getPackageName(), 0);
                versionText
                        .setText(versionText.getText()
                                .toString()
                                + "(当前版本："
                                + info.versionName
                                + ")");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            Activity activity = getActivity();
            // Registered on the activity, so onDestroy unregisters it through getActivity().
            // The app's own broadcast: a target of API 34 must say that other apps may not send it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(loginReceiver, new IntentFilter("com.mirazo.login"), Context.RECEIVER_NOT_EXPORTED);
            } else {
            activity.registerReceiver(loginReceiver, new IntentFilter("com.mirazo.login"));
            }
            UserBiz userBiz = new UserBiz(activity);
            Map<String, String> userMap = userBiz.getUserInfo();
            String userId = userMap.get("userid");
            // Same stored-userid test as the receiver: an empty or missing id shows the login
            // prompt instead of the mobile number.
            if (TextUtils.isEmpty(userId)) {
                userMobile.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            } else {
                loginView.setVisibility(View.GONE);
                userMobile.setText(userMap.get("mobile"));
            }
            // Creates the save directory if needed so the camera and crop activities have a place
            // to write temp.jpg and avatar.jpg.
            File saveDir = new File(SDCardUtils.getSavePath(activity));
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            tempFile = new File(saveDir, "temp.jpg");
            avatarFile = new File(saveDir, "avatar.jpg");
            // thumb.png is the name onActivityResult passes to SDCardUtils.saveBitmap after a
            // crop, so a previously chosen avatar is shown again here; without the file, the
            // layout's default image stays.
            File thumb = new File(SDCardUtils.getSavePath(activity), "thumb.png");
            if (thumb.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(thumb.getAbsolutePath());
                userThumb.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Re-reads login state whenever the tab returns, which picks up a login finished in another
     * activity while this fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            UserBiz userBiz = new UserBiz(getActivity());
            Map<String, String> userMap = userBiz.getUserInfo();
            String userId = userMap.get("userid");
            if (TextUtils.isEmpty(userId)) {
                userMobile.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            } else {
                loginView.setVisibility(View.GONE);
                userMobile.setText(userMap.get("mobile"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations. The receiver is removed from the activity it was registered
        // on, and this step is skipped when the fragment no longer has an activity.
        EventBus.getDefault().unregister(this);
        if (getActivity() != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    /**
     * Starts c with the extra from=center and the host's slide-in animation. When needlogin is
     * true and no userid is stored, it opens the login screen instead, so c is never started
     * without a stored id. It does nothing when the fragment is detached.
     */
    private void openPage(Class<?> c, boolean needlogin) {
        if (isAdded()) {
            Activity activity = getActivity();
            boolean isNeedToLogin = false;
            if (needlogin) {
                String login = new UserBiz(activity).getUserInfo().get(
                        "userid");
                if (TextUtils.isEmpty(login)) {
                    isNeedToLogin = true;
                }
            }
            // Both branches cast the host to MainTabActivity, so this fragment must be hosted
            // there.
            if (isNeedToLogin) {
                ((MainTabActivity) activity).openLoginActivity();
            } else {
                Intent intent = new Intent(activity, c);
                intent.putExtra("from", "center");
                activity.startActivity(intent);
                ((MainTabActivity) activity).slideInFromLeft();
            }
        }
    }

    /**
     * These request codes only need to differ from each other so onActivityResult can tell the
     * camera, gallery and crop results apart.
     */
    public static final int REQUEST_CAMERA = 98;
    public static final int REQUEST_GALLERY = 99;
    public static final int REQUEST_CROP = 100;

    final void takePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Removing the old temp.jpg first lets onActivityResult treat tempFile.exists() as proof
        // that this capture wrote a picture.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    final void pickImage() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Asks the system crop activity for a square 300 by 300 JPEG written to avatarFile. With
     * return-data set to false, the picture is not sent back in the result Intent, so
     * onActivityResult reads it from the file instead.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // Deleting first means a crop that writes nothing leaves no stale avatar for the decode
        // step to find.
        if (avatarFile.exists()) {
            avatarFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void checkUpdate() {
        if (isAdded()) {
            final FragmentActivity activity = getActivity();
            // Auto popup is switched off so the listener decides what happens; it is switched back
            // on only when an update exists, just before forceUpdate.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            // The listener is stored on the agent's static state, so each click on the version row
            // replaces the previous listener.
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.setUpdateAutoPopup(true);
                            UmengUpdateAgent.forceUpdate(activity);
                            break;
                        case 1: // has no update
                            T.showShortToast(activity, "当前版本已是最新");
                            break;
                        default:
                            break;

                    }
                }
            });

            UmengUpdateAgent.update(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_login:
                if (isAdded()) {
                    ((MainTabActivity) getActivity()).openLoginActivity();
                }
                break;
            case R.id.phone_check:
                if (isAdded()) {
                    // TAG is passed along so that a LoginSucceedEvent carrying it reaches
                    // onEventMainThread here. The callback checks isAdded again because it can run
                    // after the fragment has been detached.
                    ChinaRailwayBiz.getInstance(getActivity()).checkLogin(getActivity(), new ILoginSucceed() {
                        @Override
                        public void loginSucceed() {
                            if (isAdded()) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(),
                                        ChinaRailwayPhoneCheckActivity.class);
                                startActivity(intent);
                            }
                        }
                    }, null, TAG);
                }
                break;
            case R.id.id_user_thumb:
                if (isAdded()) {
                    PopupPickPhoto popupPickPhoto = new PopupPickPhoto(
                            getActivity(), pickPhotoListener);
                    popupPickPhoto.show();
                }
                break;
            case R.id.id_user_mobile:
                openPage(UserInfoActivity.class, true);
                break;
            case R.id.id_user_info:
                if (isAdded()) {
                    // Each of the three callbacks below hides the spinner before its isAdded
                    // check, so the spinner is cleared even when the fragment has been detached.
                    loadingView.setVisibility(View.VISIBLE);
                    ChinaRailwayBiz.getInstance(getActivity()).checkUser(new IRequestChinaRailway() {

                        @Override
                        public void onSucceed(BaseChinaRailway requestInfo) {
                            loadingView.setVisibility(View.GONE);
                            if (isAdded()) {
                                CheckUserHelp checkUserHelp = (CheckUserHelp) requestInfo;
                                // A true flag opens PersonInfoActivity; false, like onFailed,
                                // sends the user to ChinaRailwayLoginActivity. Network errors only
                                // show a toast.
                                if (checkUserHelp.getCheckUser().isFlag()) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(),
                                            PersonInfoActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(),
                                            ChinaRailwayLoginActivity.class);
                                    startActivity(intent);
                                }
                            }

                        }

                        @Override
                        public void onFailed(BaseChinaRailway failedInfo) {
                            loadingView.setVisibility(View.GONE);
                            if (isAdded()) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(),
                                        ChinaRailwayLoginActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onHandError(VolleyError e) {
                            loadingView.setVisibility(View.GONE);
                            if (isAdded()) {
                                String errorMessage = VolleyErrorHelper
                                        .getMessage(e, getActivity());
                                T
                                        .showShortToast(getActivity(), errorMessage);
                            }
                        }
                    });
                }
                break;
            case R.id.id_coupons_info:
                openPage(CouponsActivity.class, true);
                break;
            case R.id.id_question:
                openPage(FAQActivity.class, false);
                break;
            case R.id.id_about_us:
                openPage(AboutActivity.class, false);
                break;
            case R.id.feedback:
                openPage(FeedbackActivity.class, false);
                break;
            case R.id.id_version_check:
                checkUpdate();
                break;
        }
    }

    /**
     * The tag is compared by reference, so only events carrying this instance's own TAG object run
     * their callback; events started by other fragments, each with its own TAG, are ignored.
     */
    public void onEventMainThread(LoginSucceedEvent event) {
        if (TAG == event.getCallBackEvent().getTag()) {
            event.getCallBackEvent().getLoginSucceed().loginSucceed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The file can only exist if this capture wrote it, because takePhoto deleted the old
            // one.
            if (tempFile.exists()) {
                cropImage(Uri.fromFile(tempFile));
            } else {
                L.logInfo("photo not exist");
            }
        } else if (requestCode == REQUEST_GALLERY
                && resultCode == Activity.RESULT_OK) {
            // A gallery pick returns its content Uri in data; a null data is ignored and no crop
            // starts.
            if (data != null) {
                cropImage(data.getData());
            }
        } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // decodeFile returns null when no readable image was written, and then the thumbnail
            // and thumb.png stay unchanged.
            Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
            if (bitmap != null) {
                userThumb.setImageBitmap(bitmap);
                if (isAdded()) {
                    SDCardUtils.saveBitmap(getActivity(), "thumb.png", bitmap);
                }
            }
        }
    }
}
