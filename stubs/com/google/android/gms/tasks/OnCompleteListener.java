// Stand-in for the Play services Tasks API's OnCompleteListener: called once a Task is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
