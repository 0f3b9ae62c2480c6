/*
 * Lets a user pick a server environment from a dialog and keeps the chosen API and web base URLs
 * in a preference file. A tap stores the URL pair at the tapped index and hands it to
 * SwitchCallback. The getters return the stored values, or an empty default when nothing was
 * saved.
 */
package com.telrilio.english.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.melmemex.utils.EasyPreference

class SwitchEnv {
    /**
     * Used as the preference file name; the other two are keys inside that file.
     */
    val CURRENT_ENVIROMENT = "current_enviroment"
    val CURRENT_APIURL = "current_apiurl"
    val CURRENT_WEBURL = "current_weburl"

    fun saveCurApiUrl(context: Context, apiUrl: String) {
        EasyPreference.get(context, CURRENT_ENVIROMENT)
            .addString(CURRENT_APIURL, apiUrl)
            .commit()
    }

    fun getCurApiUrl(context: Context): String {
        return EasyPreference.get(context, CURRENT_ENVIROMENT)
            .getString(
                CURRENT_APIURL,
                ""
            )
    }

    fun saveCurWebUrl(context: Context, webUrl: String) {
        EasyPreference.get(context, CURRENT_ENVIROMENT)
            .addString(CURRENT_WEBURL, webUrl)
            .commit()
    }

    fun getCurWebUrl(context: Context): String {
        return EasyPreference.get(context, CURRENT_ENVIROMENT)
            .getString(
                CURRENT_WEBURL,
                ""
            )
    }

    fun showSwithcer(activity: Activity, switchCallback: SwitchCallback) {
        val baseApiUrls: Array<String> = arrayOf(
            "https://api.app.example/dev/",
            "https://api.app.example/prod/",
            "https://api.app.example/pre/",
            "https://api.release.example/"
        )

        val baseWebUrls: Array<String> = arrayOf(
            "http://web.app.example/dev/",
            "https://web.app.example/prod/",
            "http://web.app.example/pre/",
            "https://web.release.example/"
        )

        // Index i here must match index i in both URL arrays, since onClick reads all three with
        // the same i; a new environment needs an entry in each.
        val envNames: Array<CharSequence>  = arrayOf("dev", "prod", "pre", "release")
        val dialog = AlertDialog.Builder(activity)
        dialog.setItems(envNames, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                saveCurApiUrl(activity, baseApiUrls[i])
                saveCurWebUrl(activity, baseWebUrls[i])
                switchCallback.switchEnv(baseApiUrls[i], baseWebUrls[i])
            }
        })
        // Nothing is saved unless an item is tapped, so dismissing the dialog leaves the stored
        // URLs and the callback untouched.
        dialog.create().show()
    }


    interface SwitchCallback {
        fun switchEnv(apiUrl: String, webUrl: String)
    }
}
