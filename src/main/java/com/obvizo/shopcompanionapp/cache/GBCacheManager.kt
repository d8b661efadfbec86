/*
 * A file cache rooted at the directory given to setupCache, which has to be called before any
 * other method. Every file name is resolved against that directory. Strings, copied streams and
 * Java-serialized objects can be written and read back, and files can be deleted. Every other
 * method is synchronized on the object, so cache operations do not interleave. Failures are logged
 * and reported through false, null, an empty string or readSuccess=false instead of being thrown.
 */
package com.obvizo.shopcompanionapp.cache

import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object GBCacheManager {
	private val LOGTAG = GBCacheManager::class.simpleName

	private var mCacheDirectory: String = ""

	fun setupCache(path: String) {
		mCacheDirectory = path
	}

	@Synchronized
	fun saveString(fileName: String, informationToSave: String): Boolean {
		try {
			val file = File(mCacheDirectory, fileName)
			// FileWriter truncates any existing file, and closing the BufferedWriter also closes
			// fw.
			val fw = FileWriter(file.absoluteFile)
			BufferedWriter(fw).use { bw -> bw.write(informationToSave) }
			return true
		} catch (e: Exception) {
			Log.e(LOGTAG.toString(), e.toString())
		}
		return false
	}

	@Synchronized
	@Throws(IOException::class)
	fun saveInputStream(fileName: String, informationToSave: InputStream): Boolean {
		val file = File(mCacheDirectory, fileName)
		try {
			FileOutputStream(file).use { fo ->
				val buffer = ByteArray(5000)
				var ch = informationToSave.read(buffer)
				// read returns -1 at end of stream, so a 12000-byte stream is copied in chunks of
				// 5000, 5000 and 2000 bytes.
				while (ch > 0) {
					fo.write(buffer, 0, ch)
					ch = informationToSave.read(buffer)
				}
				fo.flush()
			}
		} catch (e: Exception) {
			Log.e(LOGTAG.toString(), e.toString())
			// A failed copy leaves no partial file behind.
			file.delete()
			return false
		} finally {
			// The caller's stream is closed on every path, and an IOException from close
			// propagates out of the method.
			informationToSave.close()
		}
		return true
	}

	@Synchronized
	fun saveObject(fileName: String, obj: Any): Boolean {
		try {
			val file = File(mCacheDirectory, fileName)
			FileOutputStream(file).use { fo ->
				val oo = ObjectOutputStream(fo)
				// A non-Serializable obj makes writeObject throw, and the method then returns
				// false.
				oo.writeObject(obj)
				oo.flush()
			}
			return true
		} catch (e: Exception) {
			Log.e(LOGTAG.toString(), e.toString())
		}
		return false
	}

	@Synchronized
	fun getObject(fileName: String): Any? {
		try {
			val file = File(mCacheDirectory, fileName)
			// Callers must cast the result themselves; null covers both a missing file and a
			// failed deserialization.
			return FileInputStream(file).use { fi -> ObjectInputStream(fi).readObject() }
		} catch (e: Exception) {
			Log.e(LOGTAG.toString(), e.toString())
		}
		return null
	}

	@Synchronized
    fun getInputStream(fileName: String): GBCacheFileResponse {
        return try {
			val file = File(mCacheDirectory, fileName)
			// The stream is returned still open, so the caller must close it, and reading it
			// happens outside this lock.
			GBCacheFileResponse(
				fileName,
				true,
				FileInputStream(file)
			)
        } catch (e: Exception) {
			Log.e(LOGTAG.toString(), e.toString())
            GBCacheFileResponse(
				fileName,
				false,
				null
			)
        }
    }

	@Synchronized
	fun getString(fileName: String): String{
		return try {
			val file = File(mCacheDirectory, fileName)
			val fi = FileInputStream(file)
			// useLines drops line terminators, so a file holding "a\nb" comes back as "ab".
			fi.bufferedReader().useLines {
				it.fold(StringBuilder()){ builder, line ->
					builder.append(line)
				}
			}.toString()
		} catch (e: Exception) {
			// An empty string here cannot be told apart from an empty file.
			Log.e(LOGTAG.toString(), e.toString())
			""
		}
	}

	@Synchronized
	fun deleteFileFromCache(fileName: String) {
		val file = File(mCacheDirectory, fileName)
		if(file.exists()) file.delete()
	}

	@Synchronized
	fun clearCache(){
		val file = File(mCacheDirectory)
		if(file.isDirectory){
			// Only direct entries are removed, and File.delete does not remove non-empty
			// subdirectories.
			for (filename in file.list()!!){
				val currentFile = File(file, filename)
				currentFile.delete()
			}
		}
	}
}
