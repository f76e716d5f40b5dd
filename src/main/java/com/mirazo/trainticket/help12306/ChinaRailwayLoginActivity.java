/*
 * Logs into a 12306 account from a name, a password and taps on a captcha picture. Each tap is
 * converted from view pixels to 293×190 picture coordinates. It is stored in selectedPoints
 * together with a removable marker in markerViews, and the two lists change together. Login first
 * checks the points with checkRandCode, and only a result of 1 leads to biz.login. A successful
 * login saves the account to SharedPreferences and UserDao, sets the global login status, and
 * posts LoginSucceedEvent if a sticky callback was taken at creation, then finishes. A wrong
 * captcha runs the refresh path, which clears the points, hides the markers and reloads the
 * picture.
 */
package com.mirazo.trainticket.help12306;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.event.GetUserEvent;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.event.SendLoginSucceedCallBackEvent;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.CheckCodeResultHelp;
import com.mirazo.trainticket.help12306.bean.LoginResultHelp;
import com.mirazo.trainticket.help12306.bean.Point;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;
import com.mirazo.trainticket.help12306.biz.onCheckCodeImageListener;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.db.UserDao;
import com.mirazo.utils.DensityUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;
import com.mirazo.widget.PopupAccountPick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 12306 账号登录：点选验证码图片，校验后登录。登录成功后把 checkLogin 留下的回调（粘性的
 * SendLoginSucceedCallBackEvent）以 LoginSucceedEvent 交还给发起的界面。
 */
public class ChinaRailwayLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;

	/**
	 * Copied from the inputs when login is tapped, so the nested callbacks save exactly what was
	 * sent.
	 */
	String username;
	String password;
	
	/**
	 * Both this and self refer to the activity; they are used from inside anonymous classes.
	 */
	BaseActivity activity;
	
	ImageView checkCodeImage;
	
	/**
	 * Null when the screen was opened without checkLogin; then nothing is posted after login.
	 */
	SendLoginSucceedCallBackEvent callBackEvent;

	UserDao userDao;

	PopupAccountPick accountPick;
	
	ProgressBar loadingBar;

	ViewGroup.LayoutParams imageParams;

	RelativeLayout container;

	/**
	 * Last tap in view pixels; touchY is measured from the top of the picture, below the blank
	 * strip.
	 */
	float touchX;
	float touchY;
	float checkCodeOffset;	// 验证码图片顶部到imageView顶部的距离

	TextView refreshButton;
	
	/**
	 * Holds the refresh button's params first; each tap then replaces it with a new marker's
	 * params.
	 */
	RelativeLayout.LayoutParams pointParams;

	/**
	 * Picture-coordinate points sent to the server; each entry matches a marker in markerViews.
	 */
	List<Point> selectedPoints = new ArrayList<Point>();
	
	List<ImageView> markerViews = new ArrayList<ImageView>();
	
	ChinaRailwayBiz biz;
	
	ChinaRailwayLoginActivity self;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.self = this;
		this.activity = this;
		// checkLogin 发送的回调；从个人中心直接打开时没有
		this.callBackEvent = EventBus.getDefault().removeStickyEvent(SendLoginSucceedCallBackEvent.class);
		// Needed for onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_china_railway);
		View view = getWindow().getDecorView();
		// bindViews must come first, because initImage and restoreAccount use the views it finds.
		// biz must be set before loadCheckCode.
		bindViews(view);
		initImage(view);
		restoreAccount();
		biz = ChinaRailwayBiz.getInstance(activity);
		loadCheckCode();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** 从记住的账号中选中一个 */
	public void onEventMainThread(GetUserEvent event) {
		// accountPick is the popup opened by tapping the username field; choosing an account fills
		// both fields and closes it.
		usernameInput.setText(event.getUser().getUserName());
		passwordInput.setText(event.getUser().getPassword());
		accountPick.dismiss();
	}
	
	private void bindViews(View view) {
		((TextView) view.findViewById(R.id.id_title)).setText(R.string.login_12306_account);
		// 返回按钮
		view.findViewById(R.id.id_back).setOnClickListener(this);
		// 账号编辑框
		usernameInput = (EditText) view.findViewById(R.id.id_username);
		userDao = new UserDao(activity);
		// A tap on the username field offers the accounts saved after earlier logins.
		usernameInput.setOnClickListener(this);
		// 密码编辑框
		passwordInput = (EditText) view.findViewById(R.id.id_password);
		// 验证码图片
		checkCodeImage = (ImageView) view.findViewById(R.id.id_check_code_image);

		container = (RelativeLayout) view.findViewById(R.id.id_container);
		
		loadingBar = (ProgressBar) view.findViewById(R.id.id_loading);
		refreshButton = (TextView) view.findViewById(R.id.id_refresh);
	}

	/**
	 * 根据屏幕分辨率计算验证码图片的View的高度，并使刷新按钮居中对齐
	 */
	private void initImage(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// 减去左右两侧共30dp的边距
		int padding = DensityUtils.dp2px(activity, 30);
		
		// 登录按钮
		Button loginButton = (Button) view.findViewById(R.id.id_login);
		loginButton.setOnClickListener(this);
		
		imageParams = checkCodeImage.getLayoutParams();
		
		// The picture spans the screen width less 30dp and keeps a 293:190 ratio. For example, a
		// width of 1050 gives 1050*190/293 = 680 in integer division.
		imageParams.width = width - padding;
		imageParams.height = imageParams.width * 190 / 293;

		// Blank strip above the drawn picture, 3/19 of its height: 680*3/19 ≈ 107.4.
		checkCodeOffset = imageParams.height * 3f / 19;	// 垂直方向图片上方空白部分
		// Centres the refresh text in that strip: with a 42 px text size, (107.4 − 42) / 2 ≈ 32.7,
		// which rounds to 33.
		int offset = Math.round((checkCodeOffset - refreshButton.getTextSize()) / 2);

		pointParams = (RelativeLayout.LayoutParams) refreshButton.getLayoutParams();
		pointParams.topMargin = offset;
		refreshButton.setLayoutParams(pointParams);
		checkCodeImage.setLayoutParams(imageParams);

		checkCodeImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchX = event.getX();
						touchY = event.getY() - checkCodeOffset;
						// Taps above the picture, or within 25 px of its bottom, record nothing.
						if (touchY < 0 || touchY > imageParams.height - checkCodeOffset - 25) {	// 距离底部25
							break;
						}
						// Scales to picture coordinates, e.g. touchX 525 of 1050 → 146 and touchY
						// 200 of 680 → 55.
						Point p = new Point( (int) (touchX * 293 / imageParams.width), (int) (touchY * 190 / imageParams.height) );
						final ImageView dot = new ImageView(activity);
						dot.setImageResource(R.drawable.selected);
						dot.setTag(p);
						// Tapping a marker hides it and drops both its tagged point and itself,
						// keeping the two lists paired.
						dot.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setVisibility(View.GONE);
								selectedPoints.remove(dot.getTag());
								markerViews.remove(v);
							}
						});
						markerViews.add(dot);
						selectedPoints.add(p);
						// A 50×50 marker; shifting both margins by 25 centres it on the tap.
						pointParams = new RelativeLayout.LayoutParams(50, 50);
						pointParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						pointParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						pointParams.topMargin = (int) ( touchY + checkCodeOffset - 25 );	// 中心位置高出25
						pointParams.leftMargin = (int) (touchX - 25);
						dot.setLayoutParams(pointParams);

						container.addView(dot);
						break;
				}
				// Every action is consumed so the view keeps the gesture, but only ACTION_DOWN
				// adds a point.
				return true;
			}
		});

		refreshButton.setOnClickListener(this);

	}
	
	
	private void restoreAccount() {
		// Restores the last successful login; empty stored values leave the fields as they are.
		SharedPreferences sp = activity.getSharedPreferences("12306_account", Context.MODE_PRIVATE);
		String username = sp.getString("account", "");
		String password = sp.getString("password", "");
		if (!TextUtils.isEmpty(username)) {
			usernameInput.setText(username);
		}
		if (!TextUtils.isEmpty(password)){
			passwordInput.setText(password);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_username:
				List<User> users = userDao.queryAllUsers();
				// The popup opens only when at least one account has been saved.
				if (users.size() != 0) {
					accountPick = new PopupAccountPick(activity, users);
					accountPick.showAsDropDown(usernameInput);
				}
				break;
			case R.id.id_refresh:
				loadingBar.setVisibility(View.VISIBLE);
				// Old points are invalid for a new picture. They are cleared and the markers
				// hidden, and the spinner shows until the image or an error arrives.
				selectedPoints.clear();
				hideMarkers();
				loadCheckCode();
				break;
			case R.id.id_login:
				username = usernameInput.getEditableText().toString();
				password = passwordInput.getEditableText().toString();
				if (TextUtils.isEmpty(username)) {
					T.showShortToastRes(activity, R.string.username_12306);
					break;
				}
				if (TextUtils.isEmpty(password)) {
					T.showShortToastRes(activity, R.string.password_12306);
					break;
				}
				// At least one tapped point is required before anything is sent.
				if (selectedPoints.size() == 0) {
					T.showShortToastRes(activity, R.string.click_check_code);
					break;
				}
				loadingBar.setVisibility(View.VISIBLE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("rand", "sjrand");
				// The tapped points are encoded by biz.getRandCode and sent with the fixed rand
				// value for checkRandCode.
				params.put("randCode", biz.getRandCode(selectedPoints));
				params.put("randCode_validate", "");
				
				biz.checkRandCode(params, new IRequestChinaRailway() {
					@Override
					public void onSucceed(BaseChinaRailway obj) {
						CheckCodeResultHelp help = (CheckCodeResultHelp) obj;
						// The spinner is hidden as soon as the check answers; the login request
						// that may follow runs without it.
						loadingBar.setVisibility(View.GONE);
						// Only a result of 1 means the server accepted the points.
						if (help.getCheckCodeResult().getResult() == 1) {
							biz.login(selectedPoints, username, password, new IRequestChinaRailway() {
								@Override
								public void onSucceed(BaseChinaRailway obj) {
									LoginResultHelp help = (LoginResultHelp) obj;
									// "Y" means logged in; only then is the account stored in both
									// places.
									if ("Y".equals(help.getLoginResult().getLoginCheck())) {
										SharedPreferences sp = activity.getSharedPreferences("12306_account", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("account", username);
										editor.putString("password", password);
										// commit writes the account synchronously before the
										// screen closes.
										editor.commit();
										User user = new User();
										user.setUserName(username);
										user.setPassword(password);
										userDao.addUser(user);
										T.showShortToast(activity, "登录成功");
										QmpApplication.loginStatus = LoginStatus.ChinaRailway;
										// 交给发起登录的界面继续原来的操作
										if (callBackEvent != null) {
											EventBus.getDefault().post(new LoginSucceedEvent(callBackEvent));
										}
										self.finish();
									}else {
										// When login is refused, the first server message is shown
										// if any, and the screen stays with the same points.
										List<String> msgs = help.getMessages();
										if (msgs != null && msgs.size() != 0) {
											T.showShortToast(activity, msgs.get(0));
										}
									}
								}

								@Override
								public void onFailed(BaseChinaRailway obj) {
									loadingBar.setVisibility(View.GONE);
									T.showShortToastRes(activity, R.string.generic_error);
								}

								@Override
								public void onHandError(VolleyError error) {
									loadingBar.setVisibility(View.GONE);
									T.showShortToast(activity, VolleyErrorHelper.getMessage(error, activity));
								}
							});

							// Shown as soon as the login request is issued, before its reply.
							T.showShortToast(activity, "图片验证正确");
						}else {
							// performClick runs the refresh branch: a new picture, with points
							// cleared and markers hidden.
							refreshButton.performClick();
							T.showShortToastRes(activity, R.string.check_code_error);
						}
					}

					@Override
					public void onFailed(BaseChinaRailway obj) {
						loadingBar.setVisibility(View.GONE);
						T.showShortToastRes(activity, R.string.generic_error);
					}

					@Override
					public void onHandError(VolleyError error) {
						loadingBar.setVisibility(View.GONE);
						T.showShortToast(activity, VolleyErrorHelper.getMessage(error, activity));
					}
				});
				break;
			case R.id.id_back:
				self.finish();
				break;
		}
	}

	private void loadCheckCode() {
		String url = ChinaRailwayBiz.CHECK_CODE_IMAGE_URL;
		// Both outcomes hide the spinner; a successful load replaces the picture in place.
		biz.getCheckCodeImage(new onCheckCodeImageListener() {
								  @Override
								  public void onCheckCodeImage(Bitmap bitmap) {
									  loadingBar.setVisibility(View.GONE);
									  checkCodeImage.setImageBitmap(bitmap);
								  }

								  @Override
								  public void onHandError(String msg) {
									  loadingBar.setVisibility(View.GONE);
									  T.showShortToast(activity, msg);
								  }
							  }, url
		);
	}
	
	/**
	 * Only hides the markers; they remain in the container and in markerViews.
	 */
	private void hideMarkers() {
		for (ImageView iv : markerViews) {
			iv.setVisibility(View.GONE);
		}
	}
}
