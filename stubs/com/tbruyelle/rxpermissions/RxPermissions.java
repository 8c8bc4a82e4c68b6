// Replaces com.tbruyelle.rxpermissions.RxPermissions (rxpermissions for RxJava 1, not served): only
// request(String...), used by com.talnemex.v3.entities.RemindersManager.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks the activity's runtime permissions and answers with one Boolean: true when every permission
 * asked for is granted. Permissions already granted are not asked again.
 */
public class RxPermissions {
  static final String TAG = "RxPermissions";

  private final Activity activity;

  public RxPermissions(Activity activity) {
    this.activity = activity;
  }

  public boolean isGranted(String permission) {
    return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public Observable<Boolean> request(final String... permissions) {
    return Observable.defer(() -> {
      List<String> missing = new ArrayList<>();
      for (String permission : permissions) {
        if (!isGranted(permission)) {
          missing.add(permission);
        }
      }
      if (missing.isEmpty()) {
        return Observable.just(true);
      }
      return fragment().request(missing.toArray(new String[0]));
    }).subscribeOn(AndroidSchedulers.mainThread());
  }

  @SuppressWarnings("deprecation")
  private RxPermissionsFragment fragment() {
    FragmentManager manager = activity.getFragmentManager();
    RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
    if (fragment == null) {
      fragment = new RxPermissionsFragment();
      manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
      manager.executePendingTransactions();
    }
    return fragment;
  }
}
