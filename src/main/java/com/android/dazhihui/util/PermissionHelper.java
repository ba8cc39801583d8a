/*
 * Runs Android runtime permission requests for an Activity or a support Fragment and reports the
 * outcome through PermissionCallback. The caller starts with requestPermissions and must forward
 * the host's onRequestPermissionsResult, onActivityResult and onResume here, since every later
 * step happens inside those calls. Ordinary permissions go to the system permission dialog, while
 * SYSTEM_ALERT_WINDOW and WRITE_SETTINGS are sent to their own settings screens, because the
 * system dialog cannot grant them. Each result is judged by rechecking the whole permission list,
 * and a canceled settings screen is rechecked a second after the host resumes.
 */
package com.android.dazhihui.util;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请帮助类
 */

public class PermissionHelper {
	/**
	 * Request codes that tell the results apart: 201 for the app details page, 202 for the system
	 * dialog, 203 and 204 for the write-settings and overlay screens. They must not clash with
	 * codes the host uses for its own requests.
	 */
	public int requestSettings = 201;//权限回调标致
	public int requestPermissions = 202;
	public int requestWriteSettings = 203;
	public int requestOverlay = 204;

	private Fragment frameworkFragment;
	//android.support.v4.app.Fragment
	private android.support.v4.app.Fragment supportFragment;
	private Activity activity;
	private String[] permissions; //权限集
	private PermissionCallback callback;
	/**
	 * Set to true by getDeniedPermissions whenever the matching special permission is missing, and
	 * not reset anywhere in this class; they allow a lone leftover special permission to be sent
	 * to its settings screen.
	 */
	private boolean writeSettingsPending;
	private boolean overlayPending;
	/**
	 * Record that a special settings screen was asked for in the current round; requestPermissions
	 * clears them, and recheckRunnable reads them to choose which request code to report.
	 */
	private boolean writeSettingsRequested = false;
	private boolean overlayRequested = false;
	private boolean autoRequest = true;
	/**
	 * Last dialog built by createPermissionDialog, dismissed by onResume if it is still showing.
	 */
	private DialogFragment dialog;
	/**
	 * True after a settings screen came back canceled; onResume consumes it to start the delayed
	 * recheck.
	 */
	private boolean waitingForSettings = false;
	private Handler handler = new Handler();
	/**
	 * Deferred recheck after a settings screen: the write-settings flag is tested first, so a
	 * round that opened both screens reports requestWriteSettings, and if neither flag is set
	 * nothing is reported.
	 */
	private Runnable recheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (isWriteSettingsRequested()) {
				List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
				if (deniedPermissions != null && deniedPermissions.size() != 00) {
					callback.onPermissionsDenied(deniedPermissions);
				} else {
					callback.onPermissionsResult(true,requestWriteSettings);
				}
			} else if (isOverlayRequested()) {
				List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
				if (deniedPermissions != null && deniedPermissions.size() != 00) {
					callback.onPermissionsDenied(deniedPermissions);
				} else {
					callback.onPermissionsResult(true, requestOverlay);
				}
			}
		}
	};

	public PermissionHelper(Activity a, String[] permissions, PermissionCallback callback) {
		activity = a;
		this.permissions = permissions;
		this.callback = callback;
	}

	/**
	 * The activity is taken from the fragment now, so the fragment should already be attached;
	 * before that getActivity returns null.
	 */
	public PermissionHelper(android.support.v4.app.Fragment supportFragment, String[] permissions, PermissionCallback callback) {
		this.supportFragment = supportFragment;
		this.activity = supportFragment.getActivity();
		this.permissions = permissions;
		this.callback = callback;
	}

	/**
	 * Requests permissions specified in the constructor.
	 * PermissionCallback.onPermissionsResult() is called right away if it's below Android 6.0 or permissions
	 * are already granted.
	 */
	public void requestPermissions() {
		boolean toRequest = false;
		// Clearing these means recheckRunnable only sees screens opened from this call onwards.
		writeSettingsRequested = false;
		overlayRequested = false;
		// Both the device and the target SDK must be 6.0 or newer for runtime checks; otherwise,
		// or with no permissions, success is reported at once under requestPermissions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0) {
			List<String> deniedPermissions = getDeniedPermissions(); //真正需要请求的权限集合
			// Routing: if only the two special permissions are missing, the overlay screen opens
			// first; a single missing special permission opens its own screen; any other set, for
			// example CAMERA plus WRITE_SETTINGS, goes to the system dialog as a whole, and the
			// leftover special permission is routed again in onRequestPermissionsResult.
			if (deniedPermissions.size() > 0) {
				String[] deniedPermissionsArray = new String[deniedPermissions.size()];
				deniedPermissions.toArray(deniedPermissionsArray);
				//如果需要请求的权限集合中只有弹窗与设置权限，请求重叠权限
				if (deniedPermissions.size() == 2 && deniedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) && deniedPermissions.contains
						(Manifest.permission.WRITE_SETTINGS)) {
					requestOverlayPermission();
				} else if (overlayPending && deniedPermissions.size() == 1 && Manifest.permission.SYSTEM_ALERT_WINDOW.equals(deniedPermissions.get(0))) {
					//请求重叠权限
					requestOverlayPermission();
				} else if (writeSettingsPending && deniedPermissions.size() == 1 && Manifest.permission.WRITE_SETTINGS.equals(deniedPermissions.get(0))) {
					//请求设置权限
					requestWriteSettings();
				} else {
					//请求正常权限
					toRequest = true;
				}
				if (toRequest) {
					// The request goes through whichever host was given, so that host's
					// onRequestPermissionsResult receives the answer and can forward it here.
					if (frameworkFragment != null) {
						frameworkFragment.requestPermissions(deniedPermissionsArray, requestPermissions);
					} else if (supportFragment != null) {
						supportFragment.requestPermissions(deniedPermissionsArray, requestPermissions);
					} else {
						ActivityCompat.requestPermissions(activity, deniedPermissionsArray, requestPermissions);
					}
				}
			} else {
				callback.onPermissionsResult(true,requestPermissions);
			}
		} else {
			callback.onPermissionsResult(true,requestPermissions);
		}
	}

	/**
	 * Maps a permission or group name to its Chinese label; CALL_PHONE and READ_PHONE_STATE get
	 * their own labels apart from the phone group, and null or unlisted names give an empty
	 * string.
	 */
	private static String getPermissionLabel(String permission) {
		String label = "";
		if (permission != null) {
			switch (permission) {
				//位置
				case Manifest.permission_group.LOCATION:
				case Manifest.permission.ACCESS_COARSE_LOCATION:
				case Manifest.permission.ACCESS_FINE_LOCATION:
					label = "位置";
					break;
				//存储空间
				case Manifest.permission_group.STORAGE:
				case Manifest.permission.READ_EXTERNAL_STORAGE:
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
					label = "存储空间";
					break;
				//电话
				case Manifest.permission_group.PHONE:
					label = "电话";
					break;
				case Manifest.permission.CALL_PHONE://直接拨打电话
					label = "拨打电话";
					break;
				case Manifest.permission.READ_PHONE_STATE://获取手机信息
					label = "获取手机信息";
					break;
				//相机
				case Manifest.permission_group.CAMERA:
				case Manifest.permission.CAMERA:
					label = "相机";
					break;
				//短信
				case Manifest.permission_group.SMS:
				case Manifest.permission.READ_SMS:
				case Manifest.permission.SEND_SMS:
				case Manifest.permission.RECEIVE_SMS:
					label = "短信";
					break;
				//通讯录
				case Manifest.permission_group.CONTACTS:
				case Manifest.permission.READ_CONTACTS:
				case Manifest.permission.WRITE_CONTACTS:
					label = "通讯录";
					break;
				//麦克风
				case Manifest.permission_group.MICROPHONE:
				case Manifest.permission.RECORD_AUDIO:
					label = "麦克风";
					break;
				case Manifest.permission.WRITE_SETTINGS://设置改写权限
					label = "系统设置";
					break;
				case Manifest.permission.SYSTEM_ALERT_WINDOW://重叠权限
					label = "系统弹框";
					break;
			}
		}
		return label;
	}

	/**
	 * 返回权限中文叫法  位置,电话和存储空间
	 *
	 * @param permissions 所需要的权限集合
	 * @return 需要获取到的权限集中文叫法
	 */
	private static String buildLabelText(List<String> permissions) {
		int grouplength = permissions.size();
		List<String> checkName = new ArrayList<String>();
		//去除重复权限
		for (int i = 0; i < grouplength; i++) {
			// Deduplication is by label, so READ and WRITE_EXTERNAL_STORAGE produce a single 存储空间,
			// and every unlisted permission shares one empty entry.
			String name = getPermissionLabel(permissions.get(i));
			if (!checkName.contains(name)) {
				checkName.add(name);
			}
		}
		StringBuilder sb = new StringBuilder();
		// Commas between items and 和 before the last: labels A, B, C give "A,B和C", two give "A和B",
		// one gives it alone.
		for (int i = 0, size = checkName.size(); i < size; i++) {
			sb.append(checkName.get(i));
			if (i < size - 2) {
				sb.append(",");
			} else if (i == size - 2) {
				sb.append("和");
			}
		}
		return sb.toString();
	}

	/**
	 * Gets denied permissions
	 *
	 * @return denied permissions list
	 */
	private List<String> getDeniedPermissions() {

		// Returns a fresh list in the order of the permissions array and, as a side effect, raises
		// the pending flags for missing special permissions.
		List<String> deniedPermissions = new ArrayList<String>();
		if (permissions != null) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
					// The two special permissions are read from Settings rather than the
					// permission checker; on devices below 6.0 they are never counted as denied.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
						//重叠权限
						deniedPermissions.add(permission);
						overlayPending = true;
					}
				} else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
					//改写权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
						deniedPermissions.add(permission);
						writeSettingsPending = true;
					}
				} else if (permission != null && android.support.v4.content.PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
					deniedPermissions.add(permission);
				}
			}
		}
		return deniedPermissions;
	}

	/**
	 * 打开应用设置界面
	 */
	private void openAppSettings() {
		// Opens this app's details page in system settings; the answer comes back as
		// requestSettings. With a support fragment host it is launched from the activity, so the
		// activity's onActivityResult must forward it.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		if (frameworkFragment != null) {
			frameworkFragment.startActivityForResult(intent, requestSettings);
		} else {
			activity.startActivityForResult(intent, requestSettings);
		}
	}

	/**
	 * Shows the variant without a cancel option, whose second button finishes the activity.
	 */
	public DialogFragment showPermissionDialog(List<String> permissionsList) {
		return createPermissionDialog(permissionsList, false);
	}

	/**
	 * 创建缺少权限的提示框
	 */
	public CommonDialog createPermissionDialog(final List<String> permissionsList, final boolean canCancel) {
		// The dialog text names the app and lists the labels from buildLabelText; the confirm
		// button leads to the app details page.
		String showLabel = buildLabelText(permissionsList);
		final CommonDialog dialog = new CommonDialog();
		dialog.setMessage("缺少必要的权限");
		dialog.setContentText(getAppName(activity)
				+ String.format("app缺少必要的权限,无法正常运行,请在设置-应用-权限-中，允许使用%s权限", showLabel));
		dialog.setConfirmButton("去设置", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				dialog.dismiss();
				openAppSettings();
			}
		});
		// Without canCancel the second button reads 退出 and finishes the host activity, so the user
		// cannot go on without the permissions.
		dialog.setCancelButton(canCancel ? "取消" : "退出", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				dialog.dismiss();
				if (!canCancel) {
					activity.finish();
				}
			}
		});
		// Stored so onResume can dismiss it when the user comes back from a settings screen.
		this.dialog = dialog;
		dialog.showDialog(activity);
		// Back presses and outside taps do not close it, so one of the two buttons must be chosen.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 获取仍未授予的权限
	 *
	 * @return 未授予的权限集合，全部已授予时返回null
	 */
	private List<String> getDeniedPermissionsIfNeeded() {
		// Gives null, never an empty list, when nothing is missing or the device is below 6.0; it
		// also refreshes the pending flags through getDeniedPermissions.
		List<String> deniedPermissions = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			deniedPermissions = getDeniedPermissions();
			if (deniedPermissions.size() > 0) {
				return deniedPermissions;
			}
		}
		return null;
	}

	/**
	 * It should be called from onRequestPermissionsResult with parameters passed to onRequestPermissionsResult callback. It checks result and calls to
	 * appropriate callback function.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Empty arrays mean the request was interrupted, which is treated as a cancellation:
		// nothing is reported.
		if (permissions.length != 0 || grantResults.length != 0) {
			if (callback != null) {
				if (requestCode == requestPermissions) {
					// The outcome comes from a fresh check of all permissions, not from
					// grantResults, so a permission granted another way also counts.
					List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
					if (deniedPermissions == null || deniedPermissions.size() == 0) {
						callback.onPermissionsResult(true, requestCode);
					} else {
						// Leftover special permissions continue to their settings screens with the
						// same routing as requestPermissions; only other denials reach
						// onPermissionsDenied.
						if (deniedPermissions.size() == 2 && deniedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) && deniedPermissions
								.contains(Manifest.permission.WRITE_SETTINGS)) {
							requestOverlayPermission();
						} else if (overlayPending && deniedPermissions.size() == 1 && Manifest.permission.SYSTEM_ALERT_WINDOW.equals(deniedPermissions.get(0))) {
							requestOverlayPermission();
						} else if (writeSettingsPending && deniedPermissions.size() == 1 && Manifest.permission.WRITE_SETTINGS.equals(deniedPermissions.get(0))) {
							requestWriteSettings();
						} else {
							callback.onPermissionsDenied(deniedPermissions);
						}
					}
				} else if (requestCode == requestWriteSettings) {
					List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
					if (deniedPermissions == null || deniedPermissions.size() == 0) {
						callback.onPermissionsResult(true, requestCode);
					} else {
						callback.onPermissionsDenied(deniedPermissions);
					}
				} else if (requestCode == requestOverlay) {
					List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
					if (deniedPermissions == null || deniedPermissions.size() == 0) {
						callback.onPermissionsResult(true, requestCode);
					} else {
						callback.onPermissionsDenied(deniedPermissions);
					}
				}
			}
		}
	}

	/**
	 * It should be called from onActivityResult with parameters passed to onActivityResult callback. It handles results of the app settings,
	 * write settings and overlay permission requests.
	 */
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (callback != null) {
			// Cleared on every result, so an earlier canceled screen cannot trigger an extra
			// recheck on the next resume.
			waitingForSettings = false;
			if (requestCode == requestSettings) {
				// Returning from the app details page is checked like the system dialog's result,
				// so if only special permissions remain the flow moves on to their screens.
				List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
				if (deniedPermissions == null || deniedPermissions.size() == 0) {
					callback.onPermissionsResult(true, requestCode);
				} else {
					if (deniedPermissions.size() == 2 && deniedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) && deniedPermissions.contains
							(Manifest.permission.WRITE_SETTINGS)) {
						requestOverlayPermission();
					} else if (overlayPending && deniedPermissions.size() == 1 && Manifest.permission.SYSTEM_ALERT_WINDOW.equals(deniedPermissions.get(0))) {
						requestOverlayPermission();
					} else if (writeSettingsPending && deniedPermissions.size() == 1 && Manifest.permission.WRITE_SETTINGS.equals(deniedPermissions.get(0))) {
						requestWriteSettings();
					} else {
						callback.onPermissionsDenied(deniedPermissions);
					}
				}
			} else if (requestCode == requestWriteSettings) {
				// A canceled result does not end the flow: the check waits for onResume, which
				// reruns it after a delay; any other result is checked at once.
				if (resultCode == Activity.RESULT_CANCELED) {
					waitingForSettings = true;
				} else {
					List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
					if (deniedPermissions == null || deniedPermissions.size() == 0) {
						callback.onPermissionsResult(true, requestCode);
					} else {
						callback.onPermissionsDenied(deniedPermissions);
					}
				}
			} else if (requestCode == requestOverlay) {
				if (resultCode == Activity.RESULT_CANCELED) {
					waitingForSettings = true;
				} else {
					List<String> deniedPermissions = getDeniedPermissionsIfNeeded();
					if (deniedPermissions == null || deniedPermissions.size() == 0) {
						callback.onPermissionsResult(true, requestCode);
					} else {
						callback.onPermissionsDenied(deniedPermissions);
					}
				}
			}
		}
	}

	/**
	 * 校验某些权限
	 *
	 * @return true:有权限， false:没权限
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		// Needs no helper instance; gives true below 6.0 or for a null or empty array, and unlike
		// getDeniedPermissions it sets no pending flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0) {
			List<String> deniedList = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
					//重叠权限
					if (!Settings.canDrawOverlays(context)) {
						deniedList.add(permission);
					}
				} else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
					//改写权限
					if (!Settings.System.canWrite(context)) {
						deniedList.add(permission);
					}
				} else if (permission != null && android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					deniedList.add(permission);
				}
			}
			return deniedList.size() == 0;
		}
		return true;
	}

	/**
	 * 请求改写权限
	 */

	private void requestWriteSettings() {
		// The requested flag is set before canWrite is tested, so recheckRunnable treats this
		// round as a write-settings round even when no screen was opened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			writeSettingsRequested = true;
			if (!Settings.System.canWrite(activity)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
				// With FLAG_ACTIVITY_NEW_TASK the settings screen may report RESULT_CANCELED right
				// away, before the user acts; onActivityResult then leaves the check to onResume.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (frameworkFragment != null) {
					frameworkFragment.startActivityForResult(intent, requestWriteSettings);
				} else if (supportFragment != null) {
					supportFragment.startActivityForResult(intent, requestWriteSettings);
				} else {
					activity.startActivityForResult(intent, requestWriteSettings);
				}
			}
		}
	}

	private void requestOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Same steps as requestWriteSettings for the draw-over-other-apps screen, answered
			// under requestOverlay.
			overlayRequested = true;
			if (!Settings.canDrawOverlays(activity)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (frameworkFragment != null) {
					frameworkFragment.startActivityForResult(intent, requestOverlay);
				} else if (supportFragment != null) {
					supportFragment.startActivityForResult(intent, requestOverlay);
				} else {
					activity.startActivityForResult(intent, requestOverlay);
				}
			}
		}
	}

	public boolean isWriteSettingsRequested() {
		return writeSettingsRequested;
	}

	public boolean isOverlayRequested() {
		return overlayRequested;
	}

	/**
	 * 从设置页回调后再次进行权限校验
	 */
	public void onResume() {
		// Acts only after a canceled settings result; the flag is reset first so later resumes do
		// nothing.
		if (waitingForSettings) {
			waitingForSettings = false;
			if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
				dialog.dismiss();
			}
			// Removing any queued recheck before posting keeps repeated resumes from queuing
			// several; the recheck runs one second later.
			handler.removeCallbacks(recheckRunnable);
			handler.postDelayed(recheckRunnable, 1000);
		}
	}

	/**
	 * 获取App的名称
	 *
	 * @return App的名称
	 */
	private static String getAppName(Context context) {
		return context.getResources().getString(R.string.app_name);
	}

	/**
	 * Callback interface to notify the result of using permissions.
	 */
	public interface PermissionCallback {
		/**
		 * Called after all the permissions are granted or permissions are granted already or it is a version of Android below 6.0.
		 */
		void onPermissionsResult(boolean granted, int requestCode);

		/**
		 * Called when at least one permission hasn't been granted.
		 */
		void onPermissionsDenied(List<String> deniedPermissions);
	}
}
