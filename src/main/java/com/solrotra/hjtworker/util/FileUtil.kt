/*
 * File helpers for app storage paths, copying and deleting, and resolving content or document Uris
 * to filesystem paths through the media DATA column. Path resolution checks the file scheme first,
 * then document Uris by authority, then generic content Uris, and falls back to the Uri path.
 */
package com.solrotra.hjtworker.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * 文件工具
 */
object FileUtil {

    /** 应用在外部存储的根目录（无外部存储时用内部目录） */
    @JvmStatic
    fun getSDCardAppRootDir(context: Context): String {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        // Creates the folder before returning its absolute path, so callers can write into it
        // directly.
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** url 最后一段作文件名（去掉查询参数） */
    @JvmStatic
    fun getFileName(url: String): String = url.substringBefore('?').substringBefore('#').substringAfterLast('/')

    @JvmStatic
    fun deleteFile(path: String?) {
        if (path.isNullOrEmpty()) return
        val f = File(path)
        // Only regular files are removed; a directory path is ignored.
        if (f.isFile) f.delete()
    }

    @JvmStatic
    fun copyFile(src: String?, dst: String?) {
        if (src.isNullOrEmpty() || dst.isNullOrEmpty()) return
        val from = File(src)
        // A missing source returns quietly; the target's parent folders are created and an
        // existing target is overwritten.
        if (!from.isFile) return
        File(dst).parentFile?.mkdirs()
        from.inputStream().use { input -> FileOutputStream(dst).use { input.copyTo(it) } }
    }

    /** 删除目录及其下所有文件 */
    @JvmStatic
    fun deleteDirWithFile(dir: File?) {
        dir?.deleteRecursively()
    }

    /**
     * Reads the whole file into memory in one go.
     */
    @JvmStatic
    fun readFileByBytes(path: String): ByteArray = File(path).readBytes()

    /** Uri 转文件路径（file、content、DocumentsContract） */
    @JvmStatic
    fun getFilePath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // Document Uris are checked before plain content Uris, so provider-specific ids get
        // resolved by authority.
        if ("file".equals(uri.scheme, true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // Primary ids look like "primary:DCIM/a.jpg" and map to the external root +
                    // "/DCIM/a.jpg"; other volumes fall through to null.
                    val split = docId.split(":")
                    if ("primary".equals(split[0], true))
                        return Environment.getExternalStorageDirectory().toString() + "/" + split.getOrElse(1) { "" }
                }
                "com.android.providers.downloads.documents" -> {
                    // raw: ids already hold a path, numeric ids are looked up in public downloads,
                    // and any other id gives null.
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    val id = docId.toLongOrNull() ?: return null
                    val u = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return queryData(context, u, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    // The type prefix picks the media table, and the part after the colon is
                    // matched as _id.
                    val base = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    return queryData(context, base, "_id=?", arrayOf(split.getOrElse(1) { "" }))
                }
            }
            // Document Uris from other authorities, or from a non-primary storage volume, give
            // null.
            return null
        }
        if ("content".equals(uri.scheme, true)) return queryData(context, uri, null, null)
        // Any other scheme returns its path as it is.
        return uri.path
    }

    @JvmStatic
    fun getRealFilePathFromUri(context: Context, uri: Uri?): String = getFilePath(context, uri) ?: ""

    /**
     * A query error, a null cursor or an empty cursor gives null; use closes the cursor either
     * way.
     */
    private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
    } catch (e: Exception) {
        null
    }
}
