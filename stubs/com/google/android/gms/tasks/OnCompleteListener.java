/* Stand-in of Google Play services tasks (Firebase's async results; the Firebase stand-in's helper). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
