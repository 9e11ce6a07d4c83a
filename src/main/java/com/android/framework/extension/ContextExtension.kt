/*
 * Kotlin helpers for toasts, activity starts and view visibility; most of them come in a Context
 * or ComponentActivity form and a Fragment form. Each start builds its intent through intentFor,
 * which copies the caller's intent and sets the target class. The result-returning variants pass
 * that intent to StartForResultManager on the host activity, and the @JvmName wrappers give Java
 * callers plain static forms.
 */
package com.android.framework.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.android.framework.utils.StartForResultManager

/** Shows a toast; null or empty text shows nothing. */
fun Context.toast(msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    if (msg.isNullOrEmpty()) return
    Toast.makeText(this, msg, duration).show()
}

fun Fragment.toast(msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    // A detached fragment has no context, so no toast is shown.
    context?.toast(msg, duration)
}

/**
 * The extension Context.toast already compiles to a static toast(Context, CharSequence, int), so
 * this wrapper needs a different JVM name to avoid a clash.
 */
@JvmName("toastFrom")
fun toast(context: Context, msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) = context.toast(msg, duration)

@JvmName("toastFrom")
fun toast(fragment: Fragment, msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) = fragment.toast(msg, duration)

/** A copy of [intent] (extras, flags, data) aimed at [cls]. */
private fun intentFor(context: Context, cls: Class<*>, intent: Intent?): Intent =
    (if (intent == null) Intent() else Intent(intent)).setClass(context, cls)

/** Starts [cls], carrying over what [intent] holds. */
fun Context.toActivity(cls: Class<*>, intent: Intent? = null) {
    val target = intentFor(this, cls, intent)
    // Starting an activity from a non-activity context, such as the application, requires
    // FLAG_ACTIVITY_NEW_TASK.
    if (this !is Activity) target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(target)
}

fun Fragment.toActivity(cls: Class<*>, intent: Intent? = null) {
    // A fragment starts activities through its host, so no task flag is added; requireContext
    // throws when the fragment is detached.
    startActivity(intentFor(requireContext(), cls, intent))
}

@JvmName("toActivityFrom")
fun toActivity(context: Context, cls: Class<*>, intent: Intent? = null) = context.toActivity(cls, intent)

@JvmName("toActivityFrom")
fun toActivity(fragment: Fragment, cls: Class<*>, intent: Intent? = null) = fragment.toActivity(cls, intent)

/** Starts [cls] and hands its result to [callback]. */
fun ComponentActivity.toActivityForResult(cls: Class<*>, intent: Intent? = null, callback: StartForResultManager.StartForResultCallback) =
    StartForResultManager.startForResult(this, intentFor(this, cls, intent), callback)

/**
 * StartForResultManager takes a ComponentActivity, so the host activity's registry is used;
 * requireActivity throws when the fragment is detached.
 */
fun Fragment.toActivityForResult(cls: Class<*>, intent: Intent? = null, callback: StartForResultManager.StartForResultCallback) =
    StartForResultManager.startForResult(requireActivity(), intentFor(requireContext(), cls, intent), callback)

/** Starts [intent] as it is and hands its result to [callback]. */
fun ComponentActivity.toActivityForResult(intent: Intent, callback: StartForResultManager.StartForResultCallback) =
    StartForResultManager.startForResult(this, intent, callback)

fun Fragment.toActivityForResult(intent: Intent, callback: StartForResultManager.StartForResultCallback) =
    StartForResultManager.startForResult(requireActivity(), intent, callback)

/** Plain startActivityForResult: the result comes back in onActivityResult with [requestCode]. */
fun Activity.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent? = null) =
    startActivityForResult(intentFor(this, cls, intent), requestCode)

/**
 * This wrapper has the same JVM name clash as toastFrom: the extension already occupies
 * toActivityForResult(ComponentActivity, Class, Intent, callback).
 */
@JvmName("toActivityForResultFrom")
fun toActivityForResult(activity: ComponentActivity, cls: Class<*>, intent: Intent?, callback: StartForResultManager.StartForResultCallback) =
    activity.toActivityForResult(cls, intent, callback)

@JvmName("toActivityForResultFrom")
fun toActivityForResult(fragment: Fragment, cls: Class<*>, intent: Intent?, callback: StartForResultManager.StartForResultCallback) =
    fragment.toActivityForResult(cls, intent, callback)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
