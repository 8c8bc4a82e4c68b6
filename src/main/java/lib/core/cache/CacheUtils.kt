package lib.core.cache

import android.content.Context
import android.os.StatFs
import java.io.File

/** Where the HTTP cache lives and how big it may grow. */
object CacheUtils {
    private const val HTTP_CACHE_DIR = "http"
    private const val MIN_CACHE_SIZE = 5L * 1024 * 1024
    private const val MAX_CACHE_SIZE = 50L * 1024 * 1024

    @JvmStatic
    fun getHttpCacheDir(context: Context): File =
        File(context.cacheDir, HTTP_CACHE_DIR).apply { mkdirs() }

    /** 2% of the disk holding [dir], kept between 5 and 50 MB. */
    @JvmStatic
    fun calculateCacheSize(dir: File): Long {
        val size = try {
            val stat = StatFs(dir.absolutePath)
            stat.blockCountLong * stat.blockSizeLong / 50
        } catch (e: IllegalArgumentException) {
            MIN_CACHE_SIZE
        }
        return size.coerceIn(MIN_CACHE_SIZE, MAX_CACHE_SIZE)
    }
}
