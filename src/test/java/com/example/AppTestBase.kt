/*
 * Shared Robolectric harness for the UI tests: it starts MainActivity through an ActivityScenario,
 * reaches Room through the same AppDatabase singleton the app uses, and finds nodes by their
 * visible text. Every wait goes through waitFor, which also drains the main looper, so work posted
 * to the main thread keeps moving while Compose is polled. Call launch before vm, relaunch,
 * recreate or answerPicker, because they dereference scenario with !!. After each test, tearDown
 * closes the activity and resets the statics, so nothing from one test's application carries into
 * the next.
 */
package com.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.db.AppDatabase
import com.example.ui.KassenbuchViewModel
import com.example.data.db.TransactionEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith

/** Launches MainActivity with the real view model, Room database and preferences. */
@RunWith(AndroidJUnit4::class)
abstract class AppTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Null until launch; each launch replaces it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Looked up on every access rather than cached, so it follows the singleton after tearDown has
     * cleared it.
     */
    val dao get() = AppDatabase.getDatabase(context).kassenbuchDao()

    val vm: KassenbuchViewModel
        get() {
            lateinit var model: KassenbuchViewModel
            // onActivity runs the block synchronously on the main thread, so model is assigned
            // before it is returned. The provider uses the activity's ViewModelStore, so it
            // returns a model already created there instead of a new one.
            scenario!!.onActivity { model = ViewModelProvider(it)[KassenbuchViewModel::class.java] }
            return model
        }

    /** Starts the app and waits for Home's bottom bar (or, with waitHome false, for any screen). */
    fun launch(waitHome: Boolean = true) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        if (waitHome) waitText("Ana Sayfa")
    }

    /** Finishes the activity (and its view model) and starts the app again. */
    fun relaunch() {
        // Closing destroys the activity and clears its ViewModelStore, so launch starts with a
        // fresh view model but the same database.
        scenario!!.close()
        launch()
    }

    /** Answers the file picker the activity started last with the given file. */
    fun answerPicker(uri: Uri) = scenario!!.onActivity {
        val shadow = shadowOf(it)
        // nextStartedActivityForResult takes the pending intent off the queue, so each picker
        // launch can be answered once; the result carries only the URI as its data.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    fun recreate() {
        // Unlike relaunch, this rebuilds the activity as a configuration change would, and the
        // view model survives.
        scenario!!.recreate()
    }

    /** Waits, running the main looper's posted work (Dispatchers.Main) as well as Compose's. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(15000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    fun waitText(text: String, substring: Boolean = false) = try {
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        // Each window, such as a dialog, has its own root, so every root's semantics tree is
        // printed before the failure is rethrown with the text that was sought.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println(compose.onAllNodes(isRoot())[it].printToString()) }
        throw AssertionError("no text '$text'", e)
    }

    /**
     * No tree dump here; a timeout surfaces as is.
     */
    fun waitGone(text: String, substring: Boolean = false) = waitFor {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()
    }

    fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        // The click action runs even where the node lies below Robolectric's small screen.
        val node = compose.onAllNodesWithText(text, substring)[0]
        // Nodes that expose no OnClick action fall back to performClick, which injects a touch
        // gesture.
        if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) node.performSemanticsAction(SemanticsActions.OnClick)
        else node.performClick()
        // Lets the recomposition caused by the click settle before the next step looks for nodes.
        compose.waitForIdle()
    }

    /**
     * Clicks each text in order; for example, keys("1", "2", "3", "4") enters a PIN digit by
     * digit.
     */
    fun keys(vararg k: String) = k.forEach { click(it) }

    /**
     * Arguments follow the TransactionEntity constructor order, with the currency always EUR.
     */
    fun tx(id: String, type: String, amount: Double, date: String, note: String = "", recurrence: String = "", hidden: Boolean = false, account: String = "privat", category: String = "🛒 Market") =
        TransactionEntity(id, account, type, amount, "EUR", category, date, note, recurrence, hidden)

    /**
     * Rows stored before launch are already present when the first screen reads the table.
     */
    fun store(vararg t: TransactionEntity) = runBlocking { dao.insertTransactions(t.toList()) }

    /** "yyyy-MM-dd" of the given day in the month that lies `months` from the current one. */
    fun monthDay(months: Int, day: Int): String {
        // Stepping from day 1 makes the month shift independent of today's day of month. The day
        // itself is set last, so monthDay(-1, 5) is the 5th of the previous month.
        val cal = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, months); set(Calendar.DAY_OF_MONTH, day) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
    }

    /** Sets the text of the text field with that label (or the only one) without focusing it: a
     *  focus request inside a dialog window never settles under Robolectric. */
    fun type(text: String, label: String? = null) {
        // With a label, the matcher needs a settable node whose text contains that label. onNode
        // fails if no field or several fields match.
        val field = if (label == null) hasSetTextAction() else hasSetTextAction() and hasText(label, substring = true)
        compose.onNode(field).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
        compose.waitForIdle()
    }

    /** Statics outlive a test's application in one Robolectric sandbox: the Room singleton and
     *  the view model factory's cached application are cleared here. */
    @After
    fun tearDown() {
        scenario?.close()
        // The fields are read by name through reflection, so renaming INSTANCE or _instance breaks
        // every test's teardown.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        // Nulling the singleton after closing it keeps the next test from getting the closed
        // instance.
        field.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
}
