/*
 * Shows the app's PIN gate as either a one-time security question setup card or a numeric keypad.
 * It collects settings, the PIN buffer, the mode string and the error text from view model state
 * flows. Each keypress is handed to the view model, and the screen redraws from the updated
 * buffer, so no digits are kept locally. The mode string picks the title, the subtitle and whether
 * the forgot-PIN link appears. A reset dialog sends the typed answer to the view model, whose
 * Boolean result decides whether the dialog closes or shows an error.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.KassenbuchViewModel
import com.example.util.I18n

/**
 * Only the view model is passed in, and everything that outlives the screen goes through it. The
 * dialog and setup fields are remembered locally and are lost when this composable leaves
 * composition.
 */
@Composable
fun PinScreen(
    viewModel: KassenbuchViewModel
) {
    // Each emission of these flows triggers recomposition; settings supplies the language and the
    // stored question in secQ.
    val settings by viewModel.settings.collectAsState()
    // Only the length of this buffer is read here, to fill the dots.
    val pinBuffer by viewModel.pinBuffer.collectAsState()
    val pinMode by viewModel.pinMode.collectAsState()
    val pinError by viewModel.pinError.collectAsState()

    // These three values belong to the reset dialog. They are not cleared on dismiss, so reopening
    // the dialog shows the previous answer and error.
    var showResetDialog by remember { mutableStateOf(false) }
    var secAnswerInput by remember { mutableStateOf("") }
    var resetErrorMsg by remember { mutableStateOf("") }

    // Security question setup state, shown while no question is stored yet
    var selectedSecQuestion by remember { mutableStateOf(I18n.secQuestions[settings.language]?.firstOrNull() ?: "İlk hayvanınızın adı?") }
    // Holds the new answer typed on the setup card. It is not cleared after saving.
    var secAnswerSetupInput by remember { mutableStateOf("") }
    // The flag is recomputed whenever settings.secQ or pinMode changes. For example, mode
    // "confirm" with an empty secQ gives false and shows the keypad, while "create" with an empty
    // secQ gives true.
    var showSecSetupScreen by remember(settings.secQ, pinMode) { mutableStateOf(settings.secQ.isEmpty() && (pinMode == "login" || pinMode == "create")) }

    // Every I18n.getString call below uses this language, read from the latest settings.
    val lang = settings.language

    // "confirm" and "changeConfirm" share one key. Any other mode, including "login", falls back
    // to pinEnter.
    val title = when (pinMode) {
        "create" -> I18n.getString("pinCreate", lang)
        "confirm" -> I18n.getString("confirmPin", lang)
        "change" -> I18n.getString("newPin", lang)
        "changeConfirm" -> I18n.getString("confirmPin", lang)
        else -> I18n.getString("pinEnter", lang)
    }

    // The subtitle follows the same mode mapping as the title, using the matching Sub keys.
    val subtitle = when (pinMode) {
        "create" -> I18n.getString("pinCreateSub", lang)
        "confirm" -> I18n.getString("confirmPinSub", lang)
        "change" -> I18n.getString("newPinSub", lang)
        "changeConfirm" -> I18n.getString("confirmPinSub", lang)
        else -> I18n.getString("pinEnterSub", lang)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The setup card completely replaces the keypad. The reset dialog below is drawn in either
        // branch.
        if (showSecSetupScreen) {
            // Security question setup card
            Card(
                modifier = Modifier.fillMaxWidth(0.92f).padding(16.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text("🔐", fontSize = 48.sp)
                    Spacer(Modifier.height(12.dp))
                    // Heading of the setup card, drawn in the primary colour.
                    Text(
                        text = I18n.getString("secTitle", lang),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = I18n.getString("secSub", lang),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        fontSize = 13.sp
                    )
                    Spacer(Modifier.height(16.dp))
                    // Label above the question list.
                    Text(text = I18n.getString("secQL", lang), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    // Selector list of questions
                    val sq = I18n.secQuestions[lang] ?: listOf("İlk hayvanınızın adı?")
                    // Each question is one row, and the selected row is found by string equality
                    // with selectedSecQuestion. The remembered selection is set once from
                    // settings.language at first composition.
                    Column(modifier = Modifier.fillMaxWidth()){
                        sq.forEach { q ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (selectedSecQuestion == q) MaterialTheme.colorScheme.primary.copy(alpha = 0.2f) else Color.Transparent)
                                    .clickable { selectedSecQuestion = q }
                                    .padding(8.dp)
                            ) {
                                // The radio button and the clickable row both set the same
                                // selection, so tapping either one selects the question.
                                RadioButton(selected = selectedSecQuestion == q, onClick = { selectedSecQuestion = q })
                                Text(text = q, fontSize = 13.sp)
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // The answer field is single-line, but the text is passed on exactly as typed,
                    // with no trimming.
                    OutlinedTextField(
                        value = secAnswerSetupInput,
                        onValueChange = { secAnswerSetupInput = it },
                        label = { Text(I18n.getString("secAL", lang)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(20.dp))
                    // Empty or whitespace-only answers are ignored without any message, and the
                    // card stays up.
                    Button(
                        onClick = {
                            if (secAnswerSetupInput.isNotBlank()) {
                                viewModel.saveSecurityQuestion(selectedSecQuestion, secAnswerSetupInput)
                                // The card is hidden at once without waiting for new settings. If
                                // secQ is later updated, the remember key changes and the flag is
                                // recomputed from the stored question.
                                showSecSetupScreen = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text(I18n.getString("secSave", lang))
                    }
                }
            }
        } else {
            // Standard PIN numpad screen
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The keypad layout runs top to bottom: title, subtitle, dots, error line, keys,
                // then the optional forgot link.
                Text("💰", fontSize = 56.sp)
                Spacer(Modifier.height(12.dp))
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(20.dp))

                // 4 PIN dots, filled per entered digit
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Exactly four dots are always drawn, and dot i is filled when i is less than
                    // the buffer length. With a length of 2, dots 0 and 1 are filled. A buffer
                    // longer than four would still fill only four dots.
                    for (i in 0 until 4) {
                        val isFilled = i < pinBuffer.length
                        Box(
                            modifier = Modifier
                                .size(18.dp)
                                .clip(CircleShape)
                                .background(
                                    if (isFilled) MaterialTheme.colorScheme.primary
                                    else Color.Transparent
                                )
                                .border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
                        )
                    }
                }

                Spacer(Modifier.height(12.dp))
                // The error line takes no space when the error is empty. This screen never clears
                // the error; only the view model can reset it.
                if (pinError.isNotEmpty()) {
                    Text(
                        text = pinError,
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp
                    )
                }

                Spacer(Modifier.height(28.dp))

                // Circular keypad
                val keys = listOf(
                    listOf("1", "2", "3"),
                    listOf("4", "5", "6"),
                    listOf("7", "8", "9"),
                    listOf("C", "0", "⌫")
                )

                // Keys are laid out as four rows of three, built from the nested list above, with
                // 12dp between rows and 16dp between keys.
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    keys.forEach { rowKeys ->
                        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // Each key is a 72dp circle. "C" and "⌫" get a transparent background
                            // and border so they read as actions rather than digits.
                            rowKeys.forEach { key ->
                                Box(
                                    modifier = Modifier
                                        .size(72.dp)
                                        .clip(CircleShape)
                                        .background(
                                            if (key == "C" || key == "⌫") Color.Transparent
                                            else MaterialTheme.colorScheme.surface
                                        )
                                        .border(
                                            width = 1.dp,
                                            color = if (key == "C" || key == "⌫") Color.Transparent
                                            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),
                                            shape = CircleShape
                                        )
                                        .clickable {
                                            // "C" and "⌫" are matched first. Any other label is a
                                            // digit string passed to onPinInput, which handles
                                            // length limits and mode changes.
                                            when (key) {
                                                "C" -> viewModel.onPinClear()
                                                "⌫" -> viewModel.onPinBackspace()
                                                else -> viewModel.onPinInput(key)
                                            }
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Action keys use an 18sp font and digit keys use 26sp, so the
                                    // wider glyphs fit the same circle.
                                    Text(
                                        text = key,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontSize = if (key == "C" || key == "⌫") 18.sp else 26.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                            }
                        }
                    }
                }

                // Gap between the keypad and the optional forgot-PIN link.
                Spacer(Modifier.height(20.dp))
                
                // Forgot PIN option in unlock mode only if secq exists
                if (pinMode == "login" && settings.secQ.isNotEmpty()) {
                    // The forgot link only opens the dialog. It appears only in "login" mode and
                    // only when a question has been stored.
                    TextButton(onClick = { showResetDialog = true }) {
                        Text(
                            text = I18n.getString("pinForgot", lang),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }

        // Security Question Reset dialog overlay
        if (showResetDialog) {
            // Tapping outside the dialog or pressing Close hides it and keeps the typed answer and
            // any error.
            AlertDialog(
                onDismissRequest = { showResetDialog = false },
                title = { Text(I18n.getString("pinReset", lang)) },
                text = {
                    Column {
                        Text(
                            I18n.getString("pinResetQ", lang),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(4.dp))
                        // The stored question is shown exactly as it was saved, which may be in a
                        // different language from the current one.
                        Text(settings.secQ, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(12.dp))
                        OutlinedTextField(
                            value = secAnswerInput,
                            onValueChange = { secAnswerInput = it },
                            label = { Text(I18n.getString("secAL", lang)) },
                            singleLine = true
                        )
                        // The spacer and error text appear only after a failed attempt, so the
                        // layout stays compact on first open.
                        if (resetErrorMsg.isNotEmpty()) {
                            Spacer(Modifier.height(6.dp))
                            Text(resetErrorMsg, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                        }
                    }
                },
                confirmButton = {
                    Button(onClick = {
                        if (viewModel.resetPinWithAnswer(secAnswerInput)) {
                            // On success the dialog closes and both fields are reset, so the next
                            // open starts empty. Any change to the PIN is handled inside the view
                            // model.
                            showResetDialog = false
                            secAnswerInput = ""
                            resetErrorMsg = ""
                        } else {
                            // A wrong answer keeps the dialog open with the input kept, so the
                            // user can edit it and try again.
                            resetErrorMsg = I18n.getString("wrongAnswer", lang)
                        }
                    }) {
                        // The confirm button is labelled with the generic save string.
                        Text(I18n.getString("save", lang))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showResetDialog = false }) {
                        // Close only hides the dialog; it does not reset the answer or the error.
                        Text(I18n.getString("close", lang))
                    }
                }
            )
        }
    }
}
