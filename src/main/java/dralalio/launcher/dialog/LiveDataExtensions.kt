package dralalio.launcher.dialog

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** Sets the value at once on the main thread; from any other thread it is posted to it. */
fun <T> MutableLiveData<T>.setOrPostValue(value: T?) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        setValue(value)
    } else {
        postValue(value)
    }
}
