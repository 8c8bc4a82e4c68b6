package lib.common.files

import android.content.Context
import java.io.File

/** Folders of the app's storage. */
object FileUtils {
    /** The sub-folder [name] of the app's cache folder, created when missing. */
    @JvmStatic
    fun getCacheDir(context: Context, name: String): File =
        File(context.cacheDir, name).apply { mkdirs() }
}
