// Stand-in for RxPermissions 0.9.x: answers permission requests from the platform's current permission state (no dialog).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class RxPermissions {
	private final Activity activity;

	public RxPermissions(Activity activity) {
		if (activity == null) throw new NullPointerException("activity");
		this.activity = activity;
	}

	public boolean isGranted(String permission) {
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** One Permission per name, in order, granted ones included. */
	public Observable<Permission> requestEach(String... permissions) {
		return Observable.fromArray(permissions).map(p -> isGranted(p) ? new Permission(p, true, false)
				: new Permission(p, false, activity.shouldShowRequestPermissionRationale(p)));
	}

	/** true iff every permission is granted. */
	public Observable<Boolean> request(String... permissions) {
		return requestEach(permissions).all(p -> p.granted).toObservable();
	}

	/** Each upstream item becomes a request; emits its granted-all result. */
	public <T> ObservableTransformer<T, Boolean> ensure(String... permissions) {
		return upstream -> upstream.flatMap(o -> request(permissions));
	}
}
