/*
 * Builds the app's single screen as Compose UI driven by one view model, whose settings, lock
 * flag, accounts and transactions are collected as state so that any emission recomposes the tree.
 * A lock check comes first: while locked, only the PIN screen is shown. Once unlocked, a side
 * drawer for choosing accounts wraps a scaffold whose bottom bar holds a tappable footer and five
 * tabs. The selected screen, the transaction being edited and the dialog flag are local remembered
 * state that the tab, list and back callbacks write to. The when block then reads them to pick
 * what to draw.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.db.TransactionEntity
import com.example.ui.KassenbuchViewModel
import com.example.ui.screens.AccountDrawerContent
import com.example.ui.screens.AddTransactionScreen
import com.example.ui.screens.CalendarScreen
import com.example.ui.screens.ChartsScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.PinScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.theme.KassenbuchTheme
import com.example.util.I18n
import kotlinx.coroutines.launch

/**
 * Hosts the whole UI; it holds no state itself beyond the view model, and all navigation lives in
 * remembered Compose state inside setContent.
 */
class MainActivity : ComponentActivity() {
    /**
     * The viewModels delegate scopes the view model to this activity, so it is created lazily on
     * first access and survives configuration changes, unlike the remembered values below.
     */
    private val viewModel: KassenbuchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars; the Scaffold's innerPadding applied to the Box
        // below keeps screen content clear of the bottom bar.
        enableEdgeToEdge()

        setContent {
            // collectAsState without an initial value needs a StateFlow, so each of these four
            // starts from the flow's current value rather than waiting for the first emission.
            val settings by viewModel.settings.collectAsState()
            val isLocked by viewModel.isLocked.collectAsState()
            val accounts by viewModel.accounts.collectAsState()
            val allTransactions by viewModel.allTransactions.collectAsState()

            // Screen key that the when block below matches; the only values written in this file
            // are "home", "calendar", "add", "charts" and "settings". It is held with remember,
            // not rememberSaveable, so it resets to "home" when the activity is recreated. Because
            // it is declared outside the lock check, it keeps its value across a lock and unlock.
            var currentScreen by remember { mutableStateOf("home") }
            // Non-null only when the add screen should open in edit mode; the list callbacks set
            // it, while the Add tab and the add screen's back action clear it.
            var editingTransaction by remember { mutableStateOf<TransactionEntity?>(null) }

            // open and close on the drawer state are suspend functions, so the callbacks below run
            // them in this composition-bound scope instead of calling them directly.
            val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
            val scope = rememberCoroutineScope()
            // Language code passed to every I18n.getString lookup in this file, so a language
            // change in settings relabels the footer, tabs and dialog on the next recomposition.
            val lang = settings.language

            // Controls the info dialog; it is set by the footer click and cleared by both the
            // dismiss request and the close button.
            var showInfoModal by remember { mutableStateOf(false) }

            // Theme name and dark mode come straight from collected settings, so changing either
            // rethemes the whole tree, including the PIN screen.
            KassenbuchTheme(
                themeName = settings.theme,
                isDarkMode = settings.isDarkMode
            ) {
                // While locked, nothing but the PIN screen is composed: no drawer, bars or info
                // dialog. A showInfoModal left true stays true and shows the dialog again after
                // unlock.
                if (isLocked) {
                    PinScreen(viewModel = viewModel)
                } else {
                    // Selecting an account first tells the view model and then closes the drawer;
                    // the drawer's settings entry switches to the settings screen through the same
                    // state the Settings tab uses.
                    ModalNavigationDrawer(
                        drawerState = drawerState,
                        drawerContent = {
                            AccountDrawerContent(
                                accounts = accounts,
                                activeAccountId = settings.activeAccountId,
                                allTransactions = allTransactions,
                                lang = lang,
                                onAccountSelected = { accId ->
                                    viewModel.setActiveAccount(accId)
                                    scope.launch { drawerState.close() }
                                },
                                onSettingsClick = {
                                    currentScreen = "settings"
                                    scope.launch { drawerState.close() }
                                }
                            )
                        }
                    ) {
                        // The bottom bar is a column stacking the footer, a faint divider and the
                        // navigation bar; the scaffold reports its height through innerPadding.
                        Scaffold(
                            modifier = Modifier.fillMaxSize(),
                            bottomBar = {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(MaterialTheme.colorScheme.surface)
                                ) {
                                    // Clickable copyright footer above the navigation items, opens the info dialog
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable { showInfoModal = true }
                                            .padding(horizontal = 12.dp, vertical = 5.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // Fixed, non-localized footer title; the same literal
                                        // appears again in the info dialog, so both must be edited
                                        // together.
                                        Text(
                                            text = "© 2026 Sample Apps Studio",
                                            color = MaterialTheme.colorScheme.primary,
                                            fontSize = 11.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        Spacer(Modifier.height(2.dp))
                                        // Localized contact line, dimmed to 60% of the surface
                                        // text color so the bold title above stays dominant.
                                        Text(
                                            text = I18n.getString("footerContact", lang),
                                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                                            fontSize = 9.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                    // Thin separator at 8% opacity between the footer and the
                                    // navigation items.
                                    HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))

                                    // Each item is selected when currentScreen equals its key and
                                    // sets that key on click. The Add item also clears
                                    // editingTransaction first, so after tapping a transaction
                                    // (which sets it) then tapping Add, the add screen opens empty
                                    // instead of still editing.
                                    NavigationBar(
                                        containerColor = MaterialTheme.colorScheme.surface,
                                        tonalElevation = 6.dp
                                    ) {
                                        // Home
                                        NavigationBarItem(
                                            selected = currentScreen == "home",
                                            onClick = { currentScreen = "home" },
                                            icon = { Text("🏠", fontSize = 16.sp) },
                                            label = { Text(I18n.getString("home", lang), fontSize = 10.sp) }
                                        )
                                        // Calendar
                                        NavigationBarItem(
                                            selected = currentScreen == "calendar",
                                            onClick = { currentScreen = "calendar" },
                                            icon = { Text("📅", fontSize = 16.sp) },
                                            label = { Text(I18n.getString("calendar", lang), fontSize = 10.sp) }
                                        )
                                        // Add
                                        NavigationBarItem(
                                            selected = currentScreen == "add",
                                            onClick = {
                                                editingTransaction = null
                                                currentScreen = "add"
                                            },
                                            icon = { Text("➕", fontSize = 16.sp) },
                                            label = { Text(I18n.getString("add", lang), fontSize = 10.sp) }
                                        )
                                        // Charts
                                        NavigationBarItem(
                                            selected = currentScreen == "charts",
                                            onClick = { currentScreen = "charts" },
                                            icon = { Text("📊", fontSize = 16.sp) },
                                            label = { Text(I18n.getString("charts", lang), fontSize = 10.sp) }
                                        )
                                        // Settings
                                        NavigationBarItem(
                                            selected = currentScreen == "settings",
                                            onClick = { currentScreen = "settings" },
                                            icon = { Text("⚙️", fontSize = 16.sp) },
                                            label = { Text(I18n.getString("settings", lang), fontSize = 10.sp) }
                                        )
                                    }
                                }
                            }
                        ) { innerPadding ->
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(innerPadding),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Edit flow example: tapping a transaction on the home or calendar
                                // screen sets editingTransaction to it and the key to "add", so
                                // AddTransactionScreen receives it as transactionToEdit; onBack
                                // clears it and returns to "home". A key outside the five cases
                                // draws nothing in the Box. Leaving "add" by another tab keeps
                                // editingTransaction, but the Add tab clears it before use.
                                when (currentScreen) {
                                    "home" -> HomeScreen(
                                        viewModel = viewModel,
                                        onTransactionClick = { tx ->
                                            editingTransaction = tx
                                            currentScreen = "add"
                                        },
                                        onMenuClick = {
                                            scope.launch { drawerState.open() }
                                        }
                                    )
                                    "calendar" -> CalendarScreen(
                                        viewModel = viewModel,
                                        onTransactionClick = { tx ->
                                            editingTransaction = tx
                                            currentScreen = "add"
                                        }
                                    )
                                    "add" -> AddTransactionScreen(
                                        viewModel = viewModel,
                                        transactionToEdit = editingTransaction,
                                        onBack = {
                                            editingTransaction = null
                                            currentScreen = "home"
                                        }
                                    )
                                    "charts" -> ChartsScreen(
                                        viewModel = viewModel
                                    )
                                    "settings" -> SettingsScreen(
                                        viewModel = viewModel,
                                        onBack = {
                                            currentScreen = "home"
                                        }
                                    )
                                }
                            }
                        }
                    }

                    // Info dialog opened from the footer
                    if (showInfoModal) {
                        // Drawn after the drawer inside the unlocked branch, so it overlays the
                        // drawer and scaffold; tapping outside and the button both close it
                        // through the same flag.
                        AlertDialog(
                            onDismissRequest = { showInfoModal = false },
                            confirmButton = {
                                Button(onClick = { showInfoModal = false }) {
                                    // Button label is localized through the shared lang value like
                                    // the other texts.
                                    Text(I18n.getString("close", lang))
                                }
                            },
                            title = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("💰", fontSize = 22.sp)
                                    Spacer(Modifier.width(8.dp))
                                    // The localized app name gets a fixed version suffix appended,
                                    // so it reads the same in every language.
                                    Text("${I18n.getString("appName", lang)} v2.0", color = MaterialTheme.colorScheme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                }
                            },
                            text = {
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Same literal as the footer title, shown larger here inside
                                    // the dialog.
                                    Text(
                                        text = "© 2026 Sample Apps Studio",
                                        color = MaterialTheme.colorScheme.primary,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // Version text is a fixed, non-localized string, dimmed to 70%
                                    // opacity.
                                    Text(
                                        text = "Version 2.0.0 (Clean Release)",
                                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                                        fontSize = 12.sp
                                    )
                                    HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
                                    // Contact line built from an emoji prefix plus a localized
                                    // string.
                                    Text(
                                        text = "📧 " + I18n.getString("emailContact", lang),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    // Joins a localized label with a fixed text after the colon,
                                    // so only the label part changes with the language.
                                    Text(
                                        text = "🔒 " + I18n.getString("privacyPolicy", lang) + ": 100% Offline & Private Local Storage",
                                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                                        fontSize = 11.sp
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
