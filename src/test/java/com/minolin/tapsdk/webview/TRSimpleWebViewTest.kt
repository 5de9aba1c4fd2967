/*
 * Starts TRSimpleWebView with a VIEW intent and checks the layout it builds. The content root is a
 * LinearLayout holding a Toolbar first and then a WebView that loaded the intent's URL. Clicking
 * the toolbar's navigation button finishes the activity.
 */
package com.minolin.tapsdk.webview

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TRSimpleWebViewTest {
    @Test
    fun opensTheUrlOfItsIntentAndItsIconClosesIt() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/terms"))
        val activity = Robolectric.buildActivity(TRSimpleWebView::class.java, intent).setup().get()
        // The activity's own layout is the first child of the content frame.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        val toolbar = root.getChildAt(0) as Toolbar
        assertEquals("http://localhost/terms", shadowOf(root.getChildAt(1) as WebView).lastLoadedUrl)
        assertNotNull(toolbar.navigationIcon)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }
}
