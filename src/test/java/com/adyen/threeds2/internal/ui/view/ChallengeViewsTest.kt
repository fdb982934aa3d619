package com.adyen.threeds2.internal.ui.view

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.adyen.threeds2.R
import com.adyen.threeds2.internal.api.challenge.model.Challenge
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType
import com.adyen.threeds2.internal.ui.listener.SelectChallengeListener
import com.adyen.threeds2.internal.ui.listener.TextChallengeListener
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChallengeViewsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()

    private fun challenge(fields: String) = Challenge.fromJson(Json.parseToJsonElement(
        """{"challengeInfoHeader":"Verify","challengeInfoText":"Enter the code","challengeInfoLabel":"Code",
           "submitAuthenticationLabel":"Send",$fields}""") as JsonObject) as NativeChallenge

    private val listener = object : TextChallengeListener, SelectChallengeListener {
        override fun cancelChallenge() { calls += "cancel" }
        override fun submitNoInput(whitelisted: BooleanType?) { calls += "none $whitelisted" }
        override fun submitTextChallenge(text: String, whitelisted: BooleanType?) { calls += "text $text" }
        override fun submitSelectChallenge(selectedNames: List<String>, whitelisted: BooleanType?) { calls += "select $selectedNames" }
    }

    @Test
    fun textViewShowsTheChallengeAndSubmitsTheAnswer() {
        val view = TextChallengeView(app)
        view.setChallengeListener(listener)
        view.bindChallenge(challenge(""""acsUiType":"01","whitelistingInfoText":"Trust this shop""""))
        assertEquals("Verify", view.findViewById<TextView>(R.id.textView_challengeInfoHeader).text.toString())
        view.findViewById<EditText>(R.id.editText_text).setText("1234")
        view.findViewById<Button>(R.id.button_continue).performClick()
        view.onCancelPressed()
        assertEquals(listOf("text 1234", "cancel"), calls)
    }

    @Test
    fun emptyTextIsNoInput() {
        val view = TextChallengeView(app)
        view.setChallengeListener(listener)
        view.bindChallenge(challenge(""""acsUiType":"01""""))
        view.findViewById<Button>(R.id.button_continue).performClick()
        assertEquals(listOf("none null"), calls)
    }

    @Test
    fun selectViewSubmitsTheChosenOptionOrNoInput() {
        val options = """"challengeSelectInfo":[{"phone":"Mobile **12"},{"mail":"a***@b.c"}]"""
        val single = SelectChallengeView(app)
        single.setChallengeListener(listener)
        single.bindChallenge(challenge(""""acsUiType":"02",$options"""))
        single.findViewById<Button>(R.id.button_next).performClick()
        val multi = SelectChallengeView(app)
        multi.setChallengeListener(listener)
        multi.bindChallenge(challenge(""""acsUiType":"03",$options"""))
        multi.findViewById<Button>(R.id.button_next).performClick()
        assertEquals(listOf("select [phone]", "none null"), calls)
    }
}
