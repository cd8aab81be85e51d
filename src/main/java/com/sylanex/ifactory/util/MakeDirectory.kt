/*
 * Returns a named folder under the first external media directory, creating it if needed, or under
 * the app's internal files directory when that folder cannot be made.
 */
package com.sylanex.ifactory.util

import android.content.Context
import java.io.File

class MakeDirectory {
    fun getDirectory(
                     context: Context,
                     folder: String): File {

        val appContext = context.applicationContext

        // Null when the array is empty or its first entry is null, so the fallback branch runs.
        val media: File? = context
            .externalMediaDirs
            .firstOrNull()
            ?.let { File(it, folder).apply { mkdirs() } }

        // Fall back to internal storage when no usable media directory exists
        return when {
            // The result of mkdirs is ignored, so existence decides whether the media folder is
            // used.
            media != null && media.exists() -> media
            else -> File(appContext.filesDir, folder).apply { mkdirs() }
        }
    }
}
