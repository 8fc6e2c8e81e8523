/*
 * Builds the sign-up page of the profile pager: it binds five input fields and copies every
 * keystroke into the shared user held by DataManager, so validation reads that user and not the
 * views. Validation runs on the keyboard Done action of the last-name field or when a
 * ProfilAskForValidFormEvent of type 1 arrives, and its result goes back out as a
 * ProfilFormValidatedEvent. fold() animates the caption back to its small vertical form and wipes
 * the form. allowClick keeps fold() from running again until 500 ms after it starts and stays
 * false until the view is created.
 */
package qosi.fr.usingqosiframework.user.account.notconnected.signup;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.bus.ProfilAskForValidFormEvent;
import qosi.fr.usingqosiframework.data.bus.ProfilFormValidatedEvent;
import qosi.fr.usingqosiframework.data.manager.DataManager;
import qosi.fr.usingqosiframework.data.model.social.User;
import qosi.fr.usingqosiframework.ui.animation.Rotate;
import qosi.fr.usingqosiframework.ui.animation.TextSizeTransition;
import qosi.fr.usingqosiframework.ui.component.TextWatcherAdapter;
import qosi.fr.usingqosiframework.ui.component.VerticalTextView;
import qosi.fr.usingqosiframework.user.account.notconnected.viewpager.ProfilBaseAuthFragment;
import qosi.fr.usingqosiframework.util.StringUtil;

public class ProfilSignUpFragment extends ProfilBaseAuthFragment {


    /* ***********************************************
     METHOD
    * *********************************************** */

    /* Life Cycle Methods
     * *********************************************** */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop must stay paired, because EventBus
        // rejects a second register call for the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profil_viewpager_signup, container, false);
        // Binding must come before anything touches the annotated view fields.
        ButterKnife.bind(this, view);

        if(getActivity() != null) {
            // Closing the soft keyboard removes focus from all five fields. With no activity
            // attached no listener is made and the unregistrar stays null, which onDestroyView
            // checks for.
            mKeyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(),
                    isOpen -> {
                        if (!isOpen) {
                            clearFocus();
                        }
                    });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The keyboard listener is removed before the views go away, so it cannot call clearFocus
        // on released fields.
        if (mKeyboardUnregistrar != null) {
            mKeyboardUnregistrar.unregister();
            mKeyboardUnregistrar = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_color_lighter_translucent_30));
        caption.setText(getString(R.string.profile_label_sign_up));
        caption.setVerticalText(true);
        // The page starts folded: foldStuff halves the caption size from the layout value and
        // detaches its right constraint before the padding offset is applied.
        foldStuff();
        caption.setTranslationX(getTextPadding());
        initDatas();
        allowClick = true;

        // Listeners start with the form marked invalid each time the view is created.
        EventBus.getDefault().post(new ProfilFormValidatedEvent(false));
    }

    /* Private Methods
     * *********************************************** */

    private void initDatas() {
        // Each watcher reads the whole field text on every change and overwrites the matching
        // property of the shared user, so that user always mirrors what is on screen.
        mEmailEdt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DataManager.getInstance().getmUSer().setEmail(mEmailEdt.getText().toString());
            }
        });
        mPasswordEdt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The show-password toggle appears only while the field holds at least one
                // character.
                mPasswordInput.setPasswordVisibilityToggleEnabled(s.length() > 0);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DataManager.getInstance().getmUSer().setPassword(mPasswordEdt.getText().toString());
            }
        });

        mConfirmPasswordEdt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mConfirmPasswordInput.setPasswordVisibilityToggleEnabled(s.length() > 0);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DataManager.getInstance().getmUSer().setConfirmPassword(mConfirmPasswordEdt.getText().toString());
            }
        });




        mFirstnameEdt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DataManager.getInstance().getmUSer().setFirstName(mFirstnameEdt.getText().toString());
            }
        });

        mLastnameEdt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DataManager.getInstance().getmUSer().setLastName(mLastnameEdt.getText().toString());
            }
        });

        // Returning false leaves the Done action unconsumed, so the default IME handling still
        // runs after validation.
        mLastnameEdt.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                validateForm();
            }
            return false;
        });
    }


    @Subscribe
    public void onEventMainThread(ProfilAskForValidFormEvent event) {
        // Only a request of type 1 validates; any other type is ignored.
        if(event.type == 1)
            validateForm();
    }

    private void validateForm() {

        // Success posts true and failure posts false, so exactly one result event follows each
        // validation.
        if(StringUtil.isUserSignupFormValid(DataManager.getInstance().getmUSer())) {
            Toast.makeText(getContext(), "Login Form OK", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new ProfilFormValidatedEvent(true));
        }
        else {
            setErrorField(DataManager.getInstance().getmUSer());
            Toast.makeText(getContext(), "InvalidForm", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new ProfilFormValidatedEvent(false));
        }
    }


    /**
     * Each of the five fields is checked on its own, so every failing field shows its error at
     * once and every passing field has its error cleared. The confirm check compares the password
     * with its confirmation.
     */
    private void setErrorField(User currentUSer) {

        if (StringUtil.isValidEmail(currentUSer.getEmail())) {
            mEmailInput.setErrorEnabled(false);
        } else {
            mEmailInput.setErrorEnabled(true);
            mEmailInput.setError(mErrEmailStr);
        }

        if (StringUtil.isValidPAssword(currentUSer.getPassword())) {
            mPasswordInput.setErrorEnabled(false);
        } else {
            mPasswordInput.setErrorEnabled(true);
            mPasswordInput.setError(mErrPasswordStr);

        }

        if (StringUtil.isPasswordEquals(currentUSer.getPassword(), currentUSer.getConfirmPassword())) {
            mConfirmPasswordInput.setErrorEnabled(false);
        } else {
            mConfirmPasswordInput.setErrorEnabled(true);
            mConfirmPasswordInput.setError(mErrConfirmPasswordStr);
        }

        if (!TextUtils.isEmpty(currentUSer.getFirstName())) {
            mFirstnameInput.setErrorEnabled(false);
        } else {
            mFirstnameInput.setErrorEnabled(true);
            mFirstnameInput.setError(mErrFirstnameStr);
        }

        if (!TextUtils.isEmpty(currentUSer.getLastName())) {
            mLastnameInput.setErrorEnabled(false);
        } else {
            mLastnameInput.setErrorEnabled(true);
            mLastnameInput.setError(mErrLastnameStr);
        }
    }

    private void resetForm() {
        // The shared user is reset first. Each setText("") below then fires that field's watcher,
        // which writes an empty string into whatever user DataManager holds afterwards.
        DataManager.getInstance().resetUSer();

        mEmailEdt.setText("");
        mEmailInput.setErrorEnabled(false);

        mPasswordEdt.setText("");
        mPasswordInput.setErrorEnabled(false);

        mConfirmPasswordEdt.setText("");
        mConfirmPasswordInput.setErrorEnabled(false);

        mFirstnameEdt.setText("");
        mFirstnameInput.setErrorEnabled(false);

        mLastnameEdt.setText("");
        mLastnameInput.setErrorEnabled(false);
    }

    /* Override Base Methods
     * *********************************************** */

    @Override
    public void fold() {
        // allowClick drops taps that arrive while a fold is under way. It comes back 500 ms later,
        // which is after the 200 ms transition has ended.
        if(allowClick) {
            allowClick = false;
            lock = false;

            // The caption turns to 90 degrees while its bounds and text size animate together.
            // When the transition ends, the rotation is undone and vertical text is switched on,
            // so the resting state is upright vertical text rather than a rotated view.
            Rotate rotate = new Rotate();
            rotate.setEndAngle(90.0f);
            rotate.addTarget(caption);

            TransitionSet set = new TransitionSet();
            set.setDuration(200);
            set.addTransition(new ChangeBounds());
            set.addTransition(rotate);
            TextSizeTransition textSizeTransition = new TextSizeTransition();
            textSizeTransition.addTarget(caption);
            set.addTransition(textSizeTransition);
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            set.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    caption.setTranslationX(getTextPadding());
                    caption.setRotation(0);
                    caption.setVerticalText(true);
                    caption.requestLayout();
                }
            });
            // beginDelayedTransition has to come before the layout and size changes in foldStuff;
            // changes made earlier would jump rather than animate.
            TransitionManager.beginDelayedTransition(parent, set);
            foldStuff();

            // During the animation the caption is shifted left by an eighth of its width. For
            // example, a width of 400 px gives -50 px plus the padding. The end listener puts it
            // back to the padding alone.
            caption.setTranslationX(-caption.getWidth() / 8 + getTextPadding());
            resetForm();

            // The Handler is created on the calling UI thread, so allowClick is set back on that
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> allowClick = true, 500);
        }
    }

    private void foldStuff() {
        // The current size is halved each time, not a fixed value. A caption at 40 px becomes 20
        // px, and a second call would take it to 10 px.
        caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, caption.getTextSize()/2);
        caption.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams params = getParams();
        // Dropping the right constraint and setting the vertical bias to 0.5 keeps the caption
        // centred vertically against its left side only.
        params.rightToRight = ConstraintSet.UNSET;
        params.verticalBias = 0.5f;
        caption.setLayoutParams(params);
    }


    private float getTextPadding() {
        // For example, a folded_label_padding of 21 px gives an offset of 10 px.
        return getResources().getDimension(R.dimen.folded_label_padding) / 2.1f;
    }

    @Override
    public void clearFocus() {
        // Covers the five edit fields listed in views, not the input layouts.
        for(View c:views) {
            c.clearFocus();
        }
    }



    /* ***********************************************
     COMPONENT
    * *********************************************** */

    /* Animation
     * *********************************************** */

    @BindView(R.id.caption) VerticalTextView caption;
    @BindView(R.id.root) ViewGroup parent;
    /**
     * Defaults to false, so fold() does nothing until onViewCreated has finished.
     */
    private boolean allowClick;
    private Unregistrar mKeyboardUnregistrar;


    /* Form
     * *********************************************** */

    @BindView(R.id.id_profil_email_input_layout)    TextInputLayout    mEmailInput;
    @BindView(R.id.id_profil_email_input_edit)      TextInputEditText  mEmailEdt;
    @BindView(R.id.id_profil_password_input_layout) TextInputLayout    mPasswordInput;
    @BindView(R.id.id_profil_password_input_edit)   TextInputEditText  mPasswordEdt;
    @BindView(R.id.id_profil_confirm_password_input_layout) TextInputLayout    mConfirmPasswordInput;
    @BindView(R.id.id_profil_confirm_password_edit)         TextInputEditText  mConfirmPasswordEdt;
    @BindView(R.id.id_profil_firstname_input_layout) TextInputLayout mFirstnameInput;
    @BindView(R.id.id_profil_firstname_input_edit)   TextInputEditText  mFirstnameEdt;
    @BindView(R.id.id_profil_lastname_input_layout) TextInputLayout mLastnameInput;
    @BindView(R.id.id_profil_lastname_input_edit)   TextInputEditText  mLastnameEdt;

    /**
     * Holds the same five edit fields as the single bindings above, in form order, and is used for
     * clearing focus all at once.
     */
    @BindViews({
            R.id.id_profil_email_input_edit,
            R.id.id_profil_password_input_edit,
            R.id.id_profil_confirm_password_edit,
            R.id.id_profil_firstname_input_edit,
            R.id.id_profil_lastname_input_edit
    })
    List<View> views;
}
