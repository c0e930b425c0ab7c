package com.renlenor.mybuilder.extensions

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver

import io.realm.RealmList
import io.realm.RealmModel

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Hides the view and takes it out of the layout.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.setShow(show: Boolean) {
    if (show) show() else gone()
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Runs f once, at the first layout that gives the view a size.
 */
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * Reads a list written by writeRealmList: its size (-1 for null), then each element.
 */
fun <T> Parcel.readRealmList(clazz: Class<T>): RealmList<T>? where T : RealmModel, T : Parcelable {
    val size = readInt()
    if (size < 0) return null
    val list = RealmList<T>()
    repeat(size) { list.add(readParcelable(clazz.classLoader)) }
    return list
}

fun <T> Parcel.writeRealmList(list: RealmList<T>?, clazz: Class<T>) where T : RealmModel, T : Parcelable {
    writeInt(list?.size ?: -1)
    list?.forEach { writeParcelable(it, 0) }
}
