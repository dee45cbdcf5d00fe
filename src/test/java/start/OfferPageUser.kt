/*
 * Plays the user, the web engine and Android around an offer viewer activity that the caller has
 * already set up and hands in. play() settles the viewer, fetches the page's HTML from the server
 * over HTTP, prints the footer, then runs each tap through tap(), which sends page elements to
 * engine() and its helpers post, navigate and tapText. After each tap report() compares a fresh
 * state() snapshot with the last one, prints new server requests and answers dialogs and started
 * activities, calling itself again until nothing is pending. leaveAndReturn may swap in a rebuilt
 * viewer, so controller and web are getters that re-read it each time. Time moves through settle,
 * idle and idleUntil, which run the main looper and, except idle, also sleep real time.
 */
package start

import adserver.CoreJsServer
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.CalendarContract
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.controller.HyprMXDelegate
import app.jsbridge.OfferViewerJavascriptInterface
import app.viewcontroller.WebTrafficController
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.time.Duration

/**
 * Plays the user, the web engine and Android on the offer page a Kotlin-SDK offer viewer shows
 * (Robolectric runs no page script). It reads the page from the ad server stand-in as the web engine
 * would, and for each tap of -Dktsdk.taps (comma list: a page element's id, a footer link's text,
 * iconN for the footer's Nth icon, or back for the device's back button) does what the page's script
 * (AndroidOfferViewerJavascriptInterface.postMessage) or the web engine would. After each tap it
 * prints what the SDK did and answers it as the user and Android would: dialogs get their first
 * button, pictures are picked, permissions are allowed except those of -Dktsdk.denyPermissions
 * (default the camera), the in-app browser opens and gets the taps of -Dktsdk.browserTaps (link, back,
 * forward, share, close), other apps are visited and left. With -Dktsdk.dontKeepActivities=true
 * Android destroys the viewer while the user is in another app and makes it again from its saved
 * state. With -Dktsdk.initializeAgain=true the app initializes the SDK again at the end.
 */
class OfferPageUser(private val server: CoreJsServer, var viewer: ActivityController<HyprMXOfferViewerActivity>) {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so after leaveAndReturn rebuilds the viewer it gives the new
     * viewer's controller; a controller of another type throws ClassCastException.
     */
    private val controller get() = viewer.get().controller as WebTrafficController
    private val web get() = controller.webView.webView
    /**
     * Kept so initializeAgain can destroy a browser that is finishing.
     */
    private var browser: ActivityController<HyprMXBrowserActivity>? = null
    /**
     * A comma list; the default denies only the camera, and an empty property gives a single empty
     * name that matches no permission.
     */
    private val deny = System.getProperty("ktsdk.denyPermissions", "android.permission.CAMERA").split(",")
    /**
     * Taken at construction, so the first report prints only what changed since the viewer was
     * handed in.
     */
    private var seen = state()
    /**
     * How many server requests were already printed; report prints only those after this count.
     */
    private var requests = server.requests().size
    /**
     * Counts the lines say() printed; play compares it before and after a tap to tell when a tap
     * had no visible effect.
     */
    private var said = 0

    /** Plays the taps; gives the viewer, which Android may have made again. */
    fun play(taps: List<String>): ActivityController<HyprMXOfferViewerActivity> {
        // Settling first lets the viewer load its page, so lastLoadedUrl is set before it is read.
        settle()
        val url = shadowOf(web).lastLoadedUrl
        // The shadow keeps no history of its own, so the first page is pushed to let back and
        // forward start from it.
        shadowOf(web).pushEntryToHistory(url)
        val page = fetch(url)
        val footer = controller.footerFragment
        val links = (footer.textView.text as Spanned).let { t -> t.getSpans(0, t.length, URLSpan::class.java).map { t.subSequence(t.getSpanStart(it), t.getSpanEnd(it)).toString() + " -> " + it.url } }
        // True for an icon whose drawable is a BitmapDrawable; a footer child that is not an
        // ImageView makes the cast throw.
        val cached = (0 until footer.iconLayout.childCount).map { (footer.iconLayout.getChildAt(it) as android.widget.ImageView).drawable is android.graphics.drawable.BitmapDrawable }
        println("footer: '${footer.textView.text}', links $links, ${footer.iconLayout.childCount} icons (from the image cache: $cached)")
        // A report before the taps answers any dialog or started activity already pending.
        report()
        for (tap in taps) {
            val before = said
            tap(tap.trim(), page)
            report()
            if (said == before) say("   (nothing visible happens)")
        }
        // Boolean.getBoolean is true only when the system property is the string true.
        if (java.lang.Boolean.getBoolean("ktsdk.initializeAgain")) initializeAgain()
        // The viewer is returned because leaveAndReturn may have replaced the one given to the
        // constructor.
        return viewer
    }

    private fun tap(name: String, page: String) {
        // Finds the opening tag whose id is the name, capturing the tag, the rest of its
        // attributes and the text up to the next tag: a button with id next, an onclick and the
        // text Next gives tag button, the onclick attribute and Next. The name goes into the
        // pattern unescaped.
        val element = Regex("""<(\w+) id="$name"([^>]*)>([^<]*)""").find(page)
        val footer = controller.footerFragment
        // Footer links match their text without regard to case.
        val link = (footer.textView.text as Spanned).let { t -> t.getSpans(0, t.length, URLSpan::class.java).firstOrNull { t.subSequence(t.getSpanStart(it), t.getSpanEnd(it)).toString().equals(name, true) } }
        when {
            // The order of the checks decides: back and any name starting with icon are handled
            // before footer links and page elements, so a page element with such an id is never
            // reached.
            name == "back" -> println("user presses back").also { viewer.get().onBackPressedDispatcher.onBackPressed() }
            // icon1 taps the first child; a suffix that is not a number throws
            // NumberFormatException.
            name.startsWith("icon") -> println("user taps footer icon ${name.removePrefix("icon")}").also { footer.iconLayout.getChildAt(name.removePrefix("icon").toInt() - 1).performClick() }
            link != null -> println("user taps footer link '$name'").also { tapText(footer.textView, link) }
            element == null -> println("user looks for '$name': not on the page")
            else -> {
                val (tag, attributes, text) = element.destructured
                // An attribute without a value, such as download, maps to an empty string; &quot;
                // is replaced before &amp;, so an escaped &amp;quot; ends as the literal text
                // &quot;.
                val attrs = Regex("""(\w+)(?:="([^"]*)")?""").findAll(attributes).associate { it.groupValues[1] to it.groupValues[2].replace("&quot;", "\"").replace("&amp;", "&") }
                println("user taps '$text' ($name)")
                engine(web, tag, attrs)
            }
        }
    }

    /** What the web engine does for a tap on an element of the page in [view]. */
    private fun engine(view: WebView, tag: String, attrs: Map<String, String>) {
        val chrome = shadowOf(view).webChromeClient
        val onclick = attrs["onclick"] ?: ""
        val href = attrs["href"] ?: ""
        // Only the first matching case acts; an element that matches none does nothing, and play
        // then prints that nothing visible happened.
        when {
            tag == "video" -> {
                // A video element must carry both onplay and onended, or getValue throws; two
                // seconds of clock pass between the two messages.
                post(view, attrs.getValue("onplay"))
                say("   the video plays")
                idle(2)
                post(view, attrs.getValue("onended"))
            }
            onclick.contains("postMessage") -> post(view, onclick)
            // The alert text is what lies between (' and ') in the onclick; the receiver prints
            // the result once the chrome client confirms or cancels it.
            onclick.startsWith("alert(") -> chrome.onJsAlert(view, view.url, onclick.substringAfter("('").substringBefore("')"),
                JsResult { say("   the page's alert() returns (${if (it.result) "confirmed" else "cancelled"})") })
            // A page asking for camera access becomes a video-capture permission request from the
            // server's origin, which prints whether the SDK grants or denies it.
            onclick.contains("getUserMedia") -> chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(server.baseUrl())
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<out String>) = say("   the page's camera request is granted")
                override fun deny() = say("   the page's camera request is denied")
            })
            attrs["type"] == "file" -> chrome.onShowFileChooser(view, ValueCallback { say("   the page's file input gets ${it?.toList()}") },
                object : WebChromeClient.FileChooserParams() {
                    override fun getMode() = MODE_OPEN
                    override fun getAcceptTypes() = arrayOf(attrs["accept"] ?: "*/*")
                    override fun isCaptureEnabled() = false
                    override fun getTitle() = null
                    override fun getFilenameHint() = null
                    override fun createIntent() = null
                })
            attrs["target"] == "_blank" -> {
                val transport = view.WebViewTransport()
                // The chrome client gets a message holding a transport to fill with a new web
                // view; if it puts none there, getWebView is null and the next line throws.
                chrome.onCreateWindow(view, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport })
                settle()
                transport.webView.let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, request(href)) }
            }
            // The download is announced with a content length of 0 and a type guessed from the
            // link's name, for example application/pdf for a .pdf link, or
            // application/octet-stream when nothing is guessed.
            attrs.containsKey("download") -> shadowOf(view).downloadListener.onDownloadStart(href, view.settings.userAgentString,
                "attachment", URLConnection.guessContentTypeFromName(href) ?: "application/octet-stream", 0)
            // A plain link loads in place only when the web view client does not take it over.
            tag == "a" -> if (!shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(href))) navigate(view, href)
        }
    }

    /** Runs the page script's postMessage call, on the web engine's bridge thread. */
    private fun post(view: WebView, script: String) {
        // Splits the call into message name and body; the body is greedy up to the last "')", and
        // a script without such a call makes the double bang throw.
        val (name, body) = Regex("""postMessage\('(\w+)', '(.*)'\)""").find(script)!!.destructured
        // The SDK's bridge is taken from the shadow under the name the page's script uses.
        val bridge = shadowOf(view).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as OfferViewerJavascriptInterface
        // A separate thread plays the engine's bridge thread, and join makes the tap finish before
        // report looks at the result.
        Thread { bridge.postMessage(name, body) }.apply { start() }.join()
    }

    /** The web engine follows a link in place: the page loads (or fails) and the history grows. */
    private fun navigate(view: WebView, url: String) {
        val client = shadowOf(view).webViewClient
        // Order as in the engine: started, fetched, history grown, finished, history updated; the
        // history grows only when the fetch succeeds.
        client.onPageStarted(view, url, null)
        try {
            fetch(url)
            shadowOf(view).pushEntryToHistory(url)
            client.onPageFinished(view, url)
            client.doUpdateVisitedHistory(view, url, false)
        } catch (e: IOException) {
            say("   the web engine cannot load $url: $e")
            client.onReceivedError(view, request(url), object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
        }
    }

    /** Touches the link where the text's layout has it. */
    private fun tapText(view: android.widget.TextView, span: URLSpan) {
        val text = view.text as Spanned
        val layout = view.layout
        // The line is the one holding the link's first character; a link that wraps is touched on
        // its first line only.
        val line = layout.getLineForOffset(text.getSpanStart(span))
        // Scans pixel columns from the left edge for the first whose character offset falls inside
        // the link; if none does, first() throws NoSuchElementException.
        val x = (0..layout.width).first { layout.getOffsetForHorizontal(line, it.toFloat()) in text.getSpanStart(span)..text.getSpanEnd(span) } +
            view.totalPaddingLeft.toFloat()
        // The touch goes to the middle of the line, shifted by the view's padding, since layout
        // coordinates start inside it.
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.totalPaddingTop
        val time = SystemClock.uptimeMillis()
        // The events go straight to onTouchEvent, and the up comes 50 ms after the down with the
        // same down time, so the link's movement method sees one short press.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Prints what changed since the last look, and answers it as the user and Android would. */
    private fun report() {
        settle()
        val now = state()
        // Only keys whose value differs from the last snapshot are printed.
        now.forEach { (what, value) -> if (value != seen[what]) say("   $what: $value") }
        seen = now
        // Request bodies are cut to their first 80 characters.
        server.requests().drop(requests).forEach { say("   server got ${it.path} ${it.body.take(80)}") }
        requests = server.requests().size
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (dialog?.isShowing == true) {
            // The countdown reads as its text while visible and as none otherwise, so its value
            // before and after the 2 s of reading shows whether it kept running behind the dialog.
            val countdown = { controller.webTrafficHeaderFragment.countDownView.let { if (it.visibility == View.VISIBLE) it.text else "none" } }
            val before = countdown()
            idle(2)
            say("   dialog: '${shadowOf(dialog).message}' (user reads it for 2 s; countdown $before -> ${countdown()})")
            // The first visible button, positive before negative, gets the tap; a dialog showing
            // neither makes first() throw.
            val button = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it) }.first { it?.visibility == View.VISIBLE }
            say("   user taps '${button.text}'")
            button.performClick()
            // Tapping may open another dialog or start an activity, so the report runs again.
            report()
        }
        // Reading the next started activity consumes it; with none left the report ends.
        val started = shadowOf(app).nextStartedActivity ?: return
        if (started.action != PackageManager.ACTION_REQUEST_PERMISSIONS) say("   started: ${describe(started)}")
        when {
            started.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> {
                val names = started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
                // Each name in the deny list gets the denied result, the rest the granted one, so
                // a request for the camera and the microphone under the default list gives denies,
                // allows; granted is 0.
                val answers = names.map { if (it in deny) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
                say("   Android asks for ${names.toList()}; user ${answers.map { if (it == 0) "allows" else "denies" }}")
                // The grant goes to the application before the result reaches the viewer, so a
                // permission check after the result agrees with it.
                shadowOf(app).grantPermissions(*names.filter { it !in deny }.toTypedArray())
                shadowOf(viewer.get()).receiveResult(started, Activity.RESULT_OK, Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers.toIntArray()))
            }
            started.component?.className == HyprMXBrowserActivity::class.java.name -> openBrowser(started)
            // The file picker arrives wrapped in a chooser, so the inner intent's action is
            // checked; the picked picture comes back as a content URI.
            started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action == Intent.ACTION_GET_CONTENT -> {
                say("   user picks a picture")
                shadowOf(viewer.get()).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
            }
            else -> leaveAndReturn()
        }
        // Answering one start may cause another, so the report repeats until no dialog or start is
        // left.
        report()
    }

    /** What the user sees of the SDK, and what went back to the page. */
    private fun state(): Map<String, Any?> = mapOf(
        "toast" to ShadowToast.shownToastCount().let { if (it == 0) null else "#$it '${ShadowToast.getTextOfLatestToast()}'" },
        "orientation" to mapOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT to "portrait", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE to "landscape")
            .getOrDefault(viewer.get().requestedOrientation, viewer.get().requestedOrientation.toString()),
        "script run in the page" to shadowOf(web).lastEvaluatedJavascript?.take(90),
        "page loads" to shadowOf(web).lastLoadedUrl,
        "footer back/forward enabled" to controller.footerFragment.let { "${it.backButton.isEnabled}/${it.forwardButton.isEnabled}" },
        "custom close button" to (controller.layout.findViewById<View>(resources.R.id.customCloseButton) != null),
        "ad closable" to controller.closable,
        "open-measurement session" to (controller.adContainer?.omSession != null),
        "viewer finishing" to viewer.get().isFinishing
    )

    /**
     * The first matching case wins: an explicit component, then a chooser's inner intent, then a
     * Custom Tabs session, then a calendar insert whose begin time is 0 when absent, else the
     * action and data.
     */
    private fun describe(intent: Intent): String = when {
        intent.component != null -> "activity ${intent.component!!.shortClassName} ${intent.extras?.keySet()?.associateWith { intent.extras!!.get(it) } ?: ""}"
        intent.action == Intent.ACTION_CHOOSER -> intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let {
            "chooser for ${it.action} ${it.type ?: ""} ${it.getStringExtra(Intent.EXTRA_TEXT) ?: ""}".trim()
        }
        intent.hasExtra("android.support.customtabs.extra.SESSION") -> "Custom Tab ${intent.data}"
        intent.action == Intent.ACTION_INSERT -> "calendar insert '${intent.getStringExtra(CalendarContract.Events.TITLE)}' at " +
            "${intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION)}, ${intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)}"
        else -> "${intent.action} ${intent.data}"
    }

    /** The user is in the started app for a while, then comes back to the offer. */
    private fun leaveAndReturn() {
        say("   user leaves for it and comes back")
        // The viewer is paused and stopped as Android does when another app comes to the front.
        viewer.pause().stop()
        if (java.lang.Boolean.getBoolean("ktsdk.dontKeepActivities")) {
            val state = Bundle()
            // The state is saved before destroying, as Android does, and the rebuilt viewer gets
            // it through setup, which passes it to its creation and restore steps.
            viewer.saveInstanceState(state).destroy()
            say("   Android destroys the offer viewer meanwhile and makes it again from its saved state")
            // The new controller replaces the field, so the controller and web getters now read
            // the rebuilt viewer.
            viewer = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, viewer.intent).setup(state)
            settle()
            val header = controller.webTrafficHeaderFragment
            say("   viewer again: page ${shadowOf(web).lastLoadedUrl}, countdown '${header.countDownView.text.takeIf { header.countDownView.visibility == View.VISIBLE } ?: ""}', " +
                listOf(header.nextButton, header.finishButton).filter { it.visibility == View.VISIBLE }.map { it.text } + " shown")
        } else {
            viewer.restart().resume()
        }
    }

    /** Opens the in-app browser as Android would and plays -Dktsdk.browserTaps there. */
    private fun openBrowser(intent: Intent) {
        // The viewer is paused and stopped while the browser is in front, and resumed only when
        // the browser closes.
        viewer.pause().stop()
        val browser = Robolectric.buildActivity(HyprMXBrowserActivity::class.java, intent).setup().also { this.browser = it }
        settle()
        val view = browser.get().webView.webView
        val bar = browser.get().binding!!
        val url = shadowOf(view).lastLoadedUrl
        say("   browser loads $url")
        // The browser's first page is fetched once, and link taps always search that page, even
        // after a navigation.
        val page = fetch(url)
        shadowOf(view).pushEntryToHistory(url)
        // The shadow keeps no history, so the first page is pushed and the client is told, as the
        // engine would after a load.
        shadowOf(view).webViewClient.doUpdateVisitedHistory(view, url, false)
        for (tap in System.getProperty("ktsdk.browserTaps", "close").split(",").map { it.trim() }) {
            val button = mapOf("back" to bar.navBar.backButton, "forward" to bar.navBar.forwardButton,
                "share" to bar.navBar.shareButton, "close" to bar.toolbar.closeButton)[tap]
            val backs = shadowOf(view).goBackInvocations + shadowOf(view).goForwardInvocations
            when {
                // A link tap follows the first anchor with an id and an href; a page without one
                // makes the double bang throw.
                tap == "link" -> Regex("""<a id="(\w+)" href="([^"]*)">([^<]*)""").find(page)!!.destructured.let { (_, href, text) ->
                    println("user taps '$text' in the browser")
                    if (!shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(href))) navigate(view, href)
                }
                button == null -> println("user looks for '$tap' in the browser: there is none")
                // A disabled button is not clicked, only reported.
                !button.isEnabled -> println("user taps browser $tap: it is disabled")
                else -> println("user taps browser $tap").also { button.performClick() }
            }
            settle()
            // A change in the back and forward call counts means the browser moved, so the client
            // is told of the visited history again.
            if (shadowOf(view).goBackInvocations + shadowOf(view).goForwardInvocations != backs) {
                shadowOf(view).webViewClient.doUpdateVisitedHistory(view, view.url, false)
                settle()
            }
            say("   browser: title '${bar.toolbar.titleView.text}', back ${bar.navBar.backButton.isEnabled}, forward ${bar.navBar.forwardButton.isEnabled}")
            shadowOf(app).nextStartedActivity?.let { say("   started: ${describe(it)}") }
            // Once the browser finishes it is torn down, the viewer comes back, and the remaining
            // browser taps are skipped; if it never finishes, it stays open and the viewer stays
            // stopped.
            if (browser.get().isFinishing) {
                browser.pause().stop().destroy()
                this.browser = null
                say("   browser closed; the offer goes on")
                viewer.restart().resume()
                return
            }
        }
    }

    private fun initializeAgain() {
        var again: InitResult? = null
        println("app initializes the SDK again")
        // The second initialization always uses the id 1000, whatever id the first one used.
        HyprMXDelegate.initialize(app, "1000", object : HyprMXIf.HyprMXInitializationListener {
            override fun onInitialized(result: InitResult) { again = result }
        })
        // If no answer comes within idleUntil's 10 s, the printout shows null.
        idleUntil { again != null }
        say("   initialized again: $again; viewer finishing: ${viewer.get().isFinishing}, browser finishing: ${browser?.get()?.isFinishing}")
        browser?.let { if (it.get().isFinishing) it.pause().stop().destroy() }
    }

    /**
     * Every request is a main-frame GET with a user gesture and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The page, as the web engine gets it. */
    private fun fetch(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
        // A connect timeout of 3 s is set but no read timeout, and an error status makes
        // getInputStream throw an IOException.
        connectTimeout = 3000
        // The bytes are decoded with the platform's default charset.
        inputStream.use { String(it.readBytes()) }
    }

    private fun say(line: String) = println(line).also { said++ }

    /**
     * Each call moves the clock 500 ms in 20 ms steps and sleeps at least 250 ms so that
     * background threads can answer.
     */
    private fun settle() = repeat(25) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }

    /**
     * Moves the clock only; unlike settle it does not sleep, so background threads get no extra
     * real time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun idleUntil(done: () -> Boolean) {
        // The limit is 10 s of real time, not clock time, and on timeout the function returns
        // without telling its caller.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) settle()
    }
}
