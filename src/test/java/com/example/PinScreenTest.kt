/*
 * With the PIN on but no security answer saved, start-up first asks for the answer and then the
 * PIN. After locking, the forgot-PIN path checks the answer and leads to creating a new PIN.
 */
package com.example

import com.example.data.preferences.AppPreferences
import com.example.data.preferences.AppSettingsData
import org.junit.Test

class PinScreenTest : AppTestBase() {

    @Test
    fun questionCardThenLoginForgotAndCreate() {
        AppPreferences(context).saveSettings(AppSettingsData(isPinEnabled = true, pin = "1234"))
        launch(waitHome = false)
        waitText("Güvenlik Sorusu")
        // Saving an empty answer leaves the question card open.
        click("Kaydet ve devam et")
        waitText("Güvenlik Sorusu")
        type(" Mavi ")
        click("Kaydet ve devam et")

        waitText("PIN Girin")
        keys("1", "2", "3", "5")
        waitText("Yanlış PIN!")
        // C clears the entry and ⌫ removes the last digit, so only the final 1234 counts.
        keys("5", "C", "9", "⌫", "1", "2", "3", "4")
        waitText("Ana Sayfa")

        vm.lockApp()
        click("PIN'i unuttum")
        type("kırmızı")
        click("Kaydet")
        waitText("Yanlış cevap!")
        // The answer matches despite the surrounding spaces and different case, while "kırmızı"
        // was rejected.
        type("  MAVI ")
        click("Kaydet")
        waitText("PIN Oluştur")
        // The new PIN is entered twice, and differing entries are rejected.
        keys("1", "1", "1", "1", "2", "2", "2", "2")
        waitText("PIN eşleşmedi!")
        keys("1", "1", "1", "1", "1", "1", "1", "1")
        waitText("Ana Sayfa")
    }
}
