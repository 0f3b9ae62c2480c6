package com.telrilio.english

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The start command: the stand-in server, then the manifest's launcher activity with SwitchEnv
 * pointed at the server, the splash's timers run, and the screen it lands on printed and saved as
 * target/screenshots/start.png. -Dstart.phone=13800000000 logs that phone in first, so the run
 * lands on the main screen.
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.phone=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], application = StartApp::class, qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val support = StartSupport
        println("stand-in server: " + support.server.apiBase())
        System.getProperty("start.phone")?.takeIf { it.isNotBlank() }?.let { support.loggedIn(it) }
        support.grantStartPermissions()
        val launch = support.app.packageManager.getLaunchIntentForPackage(support.app.packageName)
                ?: throw AssertionError("the manifest names no launcher activity")
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        println("launched: " + launcher.name)
        val landed = support.next(splash, 15_000)
        // let the landing screen's own requests answer
        support.idleUntil(3_000) { false }
        ShadowLooper.idleMainLooper()
        println("landed on: " + landed.javaClass.name)
        println("visible texts: " + support.shownTexts(landed.window.decorView))
        val root = landed.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }
}
