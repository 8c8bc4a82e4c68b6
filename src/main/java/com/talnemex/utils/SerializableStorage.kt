package com.talnemex.utils

import com.talnemex.libapplication.BaseApplication
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** Keeps serializable values in files of the app's private files folder. */
object SerializableStorage {
    @JvmStatic
    fun fileFor(name: String): File = File(BaseApplication.instance.filesDir, name)

    /** The stored value, or [defaultValue] when the file is absent, unreadable or of another type. */
    @JvmStatic
    fun <T : Serializable> read(file: File, defaultValue: T): T = try {
        if (!file.exists()) defaultValue
        else ObjectInputStream(file.inputStream().buffered()).use { input ->
            @Suppress("UNCHECKED_CAST")
            (input.readObject() as? T)?.takeIf { defaultValue.javaClass.isInstance(it) } ?: defaultValue
        }
    } catch (error: Exception) {
        Log.warnWith("SerializableStorage", error) { "cannot read $file" }
        defaultValue
    }

    /** Writes through a temporary file, so a failed write leaves the old value in place. */
    @JvmStatic
    fun write(value: Serializable, file: File) {
        try {
            val temp = File(file.parentFile, file.name + ".tmp")
            ObjectOutputStream(temp.outputStream().buffered()).use { it.writeObject(value) }
            if (!temp.renameTo(file)) {
                temp.copyTo(file, overwrite = true)
                temp.delete()
            }
        } catch (error: Exception) {
            Log.warnWith("SerializableStorage", error) { "cannot write $file" }
        }
    }
}
