/*
 * Stores study and review progress as Gson JSON files inside a learnWord directory, under internal
 * app files for release builds and external app files otherwise. Each save overwrites its file.
 * Each load returns null when the file gives no text or the JSON cannot be parsed. Resolving any
 * file path creates the directory if it is missing, and the clear functions delete one file or the
 * whole directory.
 */
package com.telrilio.english.module.word

import android.content.Context
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telrilio.english.BuildConfig
import com.telrilio.english.module.word.model.ReviewWordProgress
import java.io.File

const val LEARN_WORD_DOCUMENT_NAME = "learnWord"

const val LEARN_WORD_FILE_NAME = "learnWord.json"

const val REVIEW_WORD_FILE_NAME = "reviewWord.json"


/**
 * Gson writes the object's fields by reflection, including those declared in its superclass.
 */
fun saveStudyWordProgress(context: Context, studyWordProgress: StudyWordProgress) {
    val json = Gson().toJson(studyWordProgress)
    FileIOUtils.writeFileFromString(getStudyWordBookProgressFile(context), json)
}

/**
 * Null or empty text, such as from an absent file, and JSON parse errors both yield null rather
 * than an exception.
 */
fun getStudyWordProgress(context: Context): StudyWordProgress? {
    val wordProgressJson = FileIOUtils.readFile2String(getStudyWordBookProgressFile(context))
    if (wordProgressJson.isNullOrEmpty()) {
        return null
    }

    return try {
        Gson().fromJson(wordProgressJson, StudyWordProgress::class.java)
    } catch (e: JsonParseException) {
        null
    }
}

/**
 * Only the directory is created here; the returned file may not exist yet.
 */
fun getStudyWordBookFile(context: Context, fileName: String): File {
    val wordBookDocument = getStudyWordDocument(context)
    if (!wordBookDocument.exists()) {
        wordBookDocument.mkdirs()
    }

    return File(wordBookDocument, fileName)
}

fun getStudyWordDocument(context: Context): File {
    // Any build type other than exactly "release" writes to external app storage.
    val basePath = if (BuildConfig.BUILD_TYPE == "release") {
        PathUtils.getInternalAppFilesPath()
    } else {
        PathUtils.getExternalAppFilesPath()
    }
    return File(basePath, LEARN_WORD_DOCUMENT_NAME)
}

fun getStudyWordBookProgressFile(context: Context): File {
    return getStudyWordBookFile(context, LEARN_WORD_FILE_NAME)
}

fun getStudyWordBookReviewFile(context: Context): File {
    return getStudyWordBookFile(context, REVIEW_WORD_FILE_NAME)
}

fun saveReviewWordProgress(context: Context, reviewWordProgress: ReviewWordProgress) {
    val json = Gson().toJson(reviewWordProgress)
    FileIOUtils.writeFileFromString(getStudyWordBookReviewFile(context), json)
}

/**
 * Same load rules as getStudyWordProgress, for the review file.
 */
fun getReviewWordProgress(context: Context): ReviewWordProgress? {
    val wordProgressJson = FileIOUtils.readFile2String(getStudyWordBookReviewFile(context))
    if (wordProgressJson.isNullOrEmpty()) {
        return null
    }

    return try {
        Gson().fromJson(wordProgressJson, ReviewWordProgress::class.java)
    } catch (e: JsonParseException) {
        null
    }
}


/**
 * Deletes only an existing file, and the result of delete is ignored.
 */
fun clearStudyWordProgress(context: Context) {
    val studyWordBookProgressFile = getStudyWordBookProgressFile(context)
    if (studyWordBookProgressFile.exists()) {
        studyWordBookProgressFile.delete()
    }
}

fun clearReviewWordProgress(context: Context) {
    val studyWordBookReviewFile = getStudyWordBookReviewFile(context)
    if (studyWordBookReviewFile.exists()) {
        studyWordBookReviewFile.delete()
    }
}

/**
 * The directory holds both progress files, so deleteDir removes them all; resolving the review
 * path afterwards recreates the directory, which stays empty.
 */
fun clearAllStudyWordProgress(context: Context) {
    FileUtils.deleteDir(getStudyWordDocument(context))
    FileUtils.deleteFile(getStudyWordBookReviewFile(context))
}
