// Part of the replacement of rxpermissions for RxJava 1 (not served): the headless fragment that
// receives the answer of the permission request.
package com.tbruyelle.rxpermissions;

import android.app.Fragment;
import android.content.pm.PackageManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/** Headless fragment that asks for permissions and publishes whether all were granted. */
@SuppressWarnings("deprecation")
public class RxPermissionsFragment extends Fragment {
  private static final int REQUEST_CODE = 42;

  private PublishSubject<Boolean> result;

  public RxPermissionsFragment() {
    setRetainInstance(true);
  }

  Observable<Boolean> request(String[] permissions) {
    if (result == null) {
      result = PublishSubject.create();
      requestPermissions(permissions, REQUEST_CODE);
    }
    return result.take(1);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQUEST_CODE || result == null) {
      return;
    }
    boolean granted = grantResults.length == permissions.length;
    for (int grant : grantResults) {
      granted &= grant == PackageManager.PERMISSION_GRANTED;
    }
    PublishSubject<Boolean> subject = result;
    result = null;
    subject.onNext(granted);
    subject.onCompleted();
  }
}
