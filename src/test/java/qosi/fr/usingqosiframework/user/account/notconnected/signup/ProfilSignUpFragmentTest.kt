package qosi.fr.usingqosiframework.user.account.notconnected.signup

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.data.bus.ProfilAskForValidFormEvent
import qosi.fr.usingqosiframework.data.bus.ProfilFormValidatedEvent
import qosi.fr.usingqosiframework.data.manager.DataManager

/**
 * The sign-up page (ProfilSignUpFragment on ProfilBaseAuthFragment) in an AppCompatActivity with the
 * app's theme, as the account pager would hold it: the fields copied into DataManager's user, the
 * form checked when the pager posts a ProfilAskForValidFormEvent of type 1 or when "done" is pressed
 * on the last name, the answer posted as a ProfilFormValidatedEvent, and the error of each failing field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfilSignUpFragmentTest {

    /** What the account pager would receive. */
    class Answers {
        val valid = mutableListOf<Boolean>()
        @Subscribe fun on(event: ProfilFormValidatedEvent) { valid.add(event.isValid) }
    }

    private val answers = Answers()
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var page: ProfilSignUpFragment

    @Before
    fun open() {
        DataManager.getInstance().resetUSer()
        EventBus.getDefault().register(answers)
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        controller.setup()
        // the pager's place in the activity's content (the page listens to the keyboard of that content)
        val pager = FrameLayout(controller.get()).apply { id = View.generateViewId() }
        controller.get().setContentView(pager)
        page = ProfilSignUpFragment()
        controller.get().supportFragmentManager.beginTransaction().add(pager.id, page, "signup").commitNow()
        idle()
    }

    @After
    fun close() {
        // the page leaves the bus with its activity: the next test's page is the only one listening
        controller.close()
        EventBus.getDefault().unregister(answers)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun edit(id: Int): TextInputEditText = page.requireView().findViewById(id)!!

    private fun input(id: Int): TextInputLayout = page.requireView().findViewById(id)!!

    private fun type(id: Int, text: String) {
        edit(id).setText(text)
        idle()
    }

    /** The form as a user fills it: e-mail, password, confirmation, first name, last name. */
    private fun fill(email: String, password: String, confirmation: String, firstName: String, lastName: String) {
        type(R.id.id_profil_email_input_edit, email)
        type(R.id.id_profil_password_input_edit, password)
        type(R.id.id_profil_confirm_password_edit, confirmation)
        type(R.id.id_profil_firstname_input_edit, firstName)
        type(R.id.id_profil_lastname_input_edit, lastName)
    }

    private fun askSignUp() {
        ShadowToast.reset()
        EventBus.getDefault().post(ProfilAskForValidFormEvent(ProfilAskForValidFormEvent.TYPE_SIGN_UP))
        idle()
    }

    /** The error shown under each field, null where none is. */
    private fun errors() = listOf(
        R.id.id_profil_email_input_layout,
        R.id.id_profil_password_input_layout,
        R.id.id_profil_confirm_password_input_layout,
        R.id.id_profil_firstname_input_layout,
        R.id.id_profil_lastname_input_layout
    ).map { input(it).takeIf { l -> l.isErrorEnabled }?.error?.toString() }

    @Test
    fun filledFormIsValid() {
        // shown: the caption, and the form announced as not valid yet
        assertEquals("Sign up", page.requireView().findViewById<TextView>(R.id.caption)!!.text.toString())
        assertEquals(listOf(false), answers.valid)
        assertFalse(input(R.id.id_profil_password_input_layout).isPasswordVisibilityToggleEnabled)

        fill("ana.martin@mail.example", "secret123", "secret123", "Ana", "Martin")
        val user = DataManager.getInstance().getmUSer()
        assertEquals(listOf("ana.martin@mail.example", "secret123", "secret123", "Ana", "Martin"),
            listOf(user.email, user.password, user.confirmPassword, user.firstName, user.lastName))
        // the password fields offer their visibility toggle once they hold text
        assertTrue(input(R.id.id_profil_password_input_layout).isPasswordVisibilityToggleEnabled)
        assertTrue(input(R.id.id_profil_confirm_password_input_layout).isPasswordVisibilityToggleEnabled)

        askSignUp()
        assertEquals(listOf(false, true), answers.valid)
        assertEquals("Login Form OK", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String?>(null, null, null, null, null), errors())
    }

    @Test
    fun eachFailingFieldShowsItsErrorUntilCorrected() {
        // e-mail without a domain, password under 8 characters, another confirmation, no names
        fill("ana.martin@", "abc12", "abc13", "", "")
        askSignUp()
        assertEquals(listOf(false, false), answers.valid)
        assertEquals("InvalidForm", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Enter a valid e-mail address", "At least 8 characters", "The passwords do not match",
            "Enter your first name", "Enter your last name"), errors())

        // e-mail and first name corrected; a password of 8 letters without a digit, now confirmed
        fill("ana.martin@mail.example", "abcdefgh", "abcdefgh", "Ana", "")
        askSignUp()
        assertEquals(listOf(false, false, false), answers.valid)
        assertEquals(listOf(null, "At least 8 characters", null, null, "Enter your last name"), errors())
    }

    @Test
    fun doneOnTheLastNameValidates() {
        fill("ana.martin@mail.example", "secret123", "secret123", "Ana", "Martin")
        val lastName = edit(R.id.id_profil_lastname_input_edit)
        lastName.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        idle()
        assertEquals(listOf(false), answers.valid)
        lastName.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(listOf(false, true), answers.valid)
        assertEquals("Login Form OK", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherFormsAndStoppedPageAreNotAnswered() {
        fill("ana.martin@mail.example", "secret123", "secret123", "Ana", "Martin")
        // a request for another form of the pager (type 2)
        EventBus.getDefault().post(ProfilAskForValidFormEvent(2))
        idle()
        assertEquals(listOf(false), answers.valid)
        assertNull(ShadowToast.getTextOfLatestToast())

        // a page stopped with its activity leaves the bus
        controller.pause().stop()
        askSignUp()
        assertEquals(listOf(false), answers.valid)
        assertFalse(EventBus.getDefault().isRegistered(page))
    }
}
