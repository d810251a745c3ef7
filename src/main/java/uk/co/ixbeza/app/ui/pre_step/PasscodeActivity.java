/*
 * Shows a dialog-styled screen that asks for a task group's passcode, one character per field, and
 * returns RESULT_OK with the group's server id when the typed characters match it ignoring case.
 * onCreate looks up the group from the TASK_GROUP extra, hides the fields beyond the passcode's
 * length and gives each field two listeners. The key listeners catch the delete key and set
 * per-field deleted flags. The text watchers store each field's text, move focus forward and, on
 * the last visible field, call checkAnswer. A wrong entry shakes the fields and empties them,
 * while clearingEntry blocks the checks those clears would otherwise start.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.constants.TestingConsts;

public class PasscodeActivity extends AppCompatActivity {

    Button btnCancel;

    EditText passcodeEditText1, passcodeEditText2, passcodeEditText3, passcodeEditText4, passcodeEditText5, passcodeEditText6;

    TextView passcodeTitle, passcodeSubtitle;

    /**
     * Number of characters in the passcode, and so the number of visible fields. It stays 0 when
     * no task group is found, which leaves all six fields visible and keeps every watcher from
     * calling checkAnswer.
     */
    private int lengthOfPasscode;
    /**
     * Current text of each field, written by that field's onTextChanged and joined in order by
     * checkAnswer. Each is null until its field first changes.
     */
    private String passcodeEntry1, passcodeEntry2, passcodeEntry3, passcodeEntry4, passcodeEntry5, passcodeEntry6;
    /**
     * Expected value taken from the task group; checkAnswer compares against it ignoring case.
     */
    private String passcode;
    private TaskGroup mTaskGroup;
    GameManager mGameManager;

    LinearLayout editTextContainer;
    RelativeLayout backgroundContainer;

    /**
     * One flag per field, set just before a delete changes that field's text. The field's watcher
     * reads it in afterTextChanged, skips the focus move and the answer check, and resets it.
     */
    private boolean deletedET1 = false, deletedET2 = false, deletedET3 = false, deletedET4 = false, deletedET5 = false, deletedET6 = false;

    /**
     * True only while checkAnswer empties the fields after a wrong entry, so the watchers fired by
     * those setText calls cannot start another check.
     */
    private boolean clearingEntry = false;

    private static final String TAG = "PasscodeActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a tap outside the dialog-styled window from closing it.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_passcode);

        backgroundContainer = findViewById(R.id.passcode_background);
        editTextContainer = findViewById(R.id.edit_text_container);

        passcodeTitle = findViewById(R.id.passcodeTitle);
        passcodeSubtitle = findViewById(R.id.passcodeSubtitle);

        passcodeEditText1 = findViewById(R.id.passcode1);
        passcodeEditText2 = findViewById(R.id.passcode2);
        passcodeEditText3 = findViewById(R.id.passcode3);
        passcodeEditText4 = findViewById(R.id.passcode4);
        passcodeEditText5 = findViewById(R.id.passcode5);
        passcodeEditText6 = findViewById(R.id.passcode6);
        btnCancel = findViewById(R.id.btnCancel);

        mGameManager = GameManager.getInstance(this);
        mGameManager.isScreenLoading = false;

        // Phones get a panel as wide as the screen in pixels; other devices get a fixed 540dp
        // panel, converted to pixels by dpToPx. The cast requires the panel's parent to be a
        // FrameLayout.
        if(CommonUtils.isPhone(this)) {
            FrameLayout.LayoutParams detailContainerLayoutParams = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
            detailContainerLayoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
            backgroundContainer.setLayoutParams(detailContainerLayoutParams);
        } else {
            FrameLayout.LayoutParams detailContainerLayoutParams = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
            detailContainerLayoutParams.width = CommonUtils.dpToPx(this, 540);
            backgroundContainer.setLayoutParams(detailContainerLayoutParams);
        }

        // A transparent window background leaves only the panel visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A missing extra gives 0, which is looked up like any other id. mTaskGroup can be null
        // afterwards and is checked before the passcode is read.
        int taskGroupServerId = this.getIntent().getIntExtra("TASK_GROUP", 0);
        mTaskGroup = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);

        passcodeTitle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_passcode, "button_passcode", (Object []) null));

        // Uses the group's own supporting text when it is non-empty, otherwise the localized
        // default prompt.
        if(mTaskGroup != null && mTaskGroup.getVisibilityPasscodeSupportingText() != null && !TextUtils.isEmpty(mTaskGroup.getVisibilityPasscodeSupportingText())){
            passcodeSubtitle.setText(mTaskGroup.getVisibilityPasscodeSupportingText());
        } else {
            passcodeSubtitle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.passcode_prompt, "passcode_prompt", (Object []) null));
        }

        passcodeSubtitle.setTextColor(this.getResources().getColor(R.color.black));

        btnCancel.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_later, "button_later", (Object []) null));

        // The themed background is applied only when the current theme has a secondary background.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null)
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);


        // These fixed ids replace the layout's ids, so from here on the fields can be found only
        // by the TestingConsts values, not by R.id.passcode1 to passcode6.
        passcodeEditText1.setId(TestingConsts.PASSCODE_ENTRY1_ID);
        passcodeEditText2.setId(TestingConsts.PASSCODE_ENTRY2_ID);
        passcodeEditText3.setId(TestingConsts.PASSCODE_ENTRY3_ID);
        passcodeEditText4.setId(TestingConsts.PASSCODE_ENTRY4_ID);
        passcodeEditText5.setId(TestingConsts.PASSCODE_ENTRY5_ID);
        passcodeEditText6.setId(TestingConsts.PASSCODE_ENTRY6_ID);

        if (mTaskGroup != null) {
            passcode = mTaskGroup.getVisibilityPasscodeValue();
            // The stored passcode's length decides how many fields are shown and which field's
            // watcher triggers checkAnswer.
            lengthOfPasscode = passcode.length();
        }

        // Each block hides every field after the passcode's length; for example, length 3 hides
        // fields 4 to 6. A length of 0 or above 6 matches no block and leaves all six fields
        // shown.
        if (lengthOfPasscode == 1) {
            passcodeEditText2.setVisibility(View.GONE);
            passcodeEditText3.setVisibility(View.GONE);
            passcodeEditText4.setVisibility(View.GONE);
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }

        if (lengthOfPasscode == 2){
            passcodeEditText3.setVisibility(View.GONE);
            passcodeEditText4.setVisibility(View.GONE);
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }

        if (lengthOfPasscode == 3){
            passcodeEditText4.setVisibility(View.GONE);
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }

        if (lengthOfPasscode == 4){
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }

        if (lengthOfPasscode == 5){
            passcodeEditText6.setVisibility(View.GONE);
        }

        // Listen to deleted key on keyboard and switch to the responding editText
        passcodeEditText1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Unlike the other fields, the first reacts to both the down and the up event of
                // the delete key. It sets its flag only while the field still has text, and having
                // no earlier field, it never moves focus back.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!TextUtils.isEmpty(passcodeEditText1.getText())){
                        deletedET1 = true;
                    }
                }
                // Returning false lets the field still process the key, so the character is
                // deleted after the flag has been set.
                return false;
            }
        });

        passcodeEditText2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If this field has text, it is flagged so its watcher does not jump forward once
                // the character goes. If the field is already empty, focus steps back to field 1
                // and that field is cleared instead.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText2.getText())){
                        deletedET2 = true;
                    } else {
                        // The flag must be set before setText below, because setText runs field
                        // 1's watcher at once and that watcher reads the flag to avoid sending
                        // focus forward again.
                        deletedET1 = true;
                        passcodeEditText1.requestFocus();
                        passcodeEditText1.setText("");
                    }
                }
                return false;
            }
        });

        passcodeEditText3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fields 3 to 6 repeat field 2's delete handling, each stepping back to and
                // clearing the field just before it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText3.getText())){
                        deletedET3 = true;
                    } else {
                        deletedET2 = true;
                        passcodeEditText2.requestFocus();
                        passcodeEditText2.setText("");
                    }
                }
                return false;
            }
        });

        passcodeEditText4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText4.getText())){
                        deletedET4 = true;
                    } else {
                        deletedET3 = true;
                        passcodeEditText3.requestFocus();
                        passcodeEditText3.setText("");
                    }
                }
                return false;
            }
        });

        passcodeEditText5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText5.getText())){
                        deletedET5 = true;
                    } else {
                        deletedET4 = true;
                        passcodeEditText4.requestFocus();
                        passcodeEditText4.setText("");
                    }
                }
                return false;
            }
        });

        passcodeEditText6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText6.getText())) {
                        deletedET6 = true;
                    } else {
                        deletedET5 = true;
                        passcodeEditText5.requestFocus();
                        passcodeEditText5.setText("");
                    }
                }
                return false;
            }
        });

        passcodeEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the field's whole text, so checkAnswer sees the latest value, including
                // "" after a clear.
                passcodeEntry1 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed character moves focus to field 2 when the passcode is longer, or checks
                // the answer when this is the only field; a change caused by a delete only resets
                // the flag. For example, with a passcode of length 1, typing "7" calls
                // checkAnswer(1).
                if (!deletedET1){
                    if (lengthOfPasscode > 1)
                        passcodeEditText2.requestFocus();
                    if (lengthOfPasscode == 1)
                        checkAnswer(lengthOfPasscode);
                } else {
                    deletedET1 = false;
                }
            }
        });

        passcodeEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry2 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deletedET2) {
                    if (lengthOfPasscode > 2)
                        passcodeEditText3.requestFocus();
                    if (lengthOfPasscode == 2)
                        checkAnswer(lengthOfPasscode);
                } else {
                    deletedET2 = false;
                }
            }
        });

        passcodeEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry3 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deletedET3) {
                    if (lengthOfPasscode > 3)
                        passcodeEditText4.requestFocus();
                    if (lengthOfPasscode == 3)
                        checkAnswer(lengthOfPasscode);
                } else {
                    deletedET3 = false;
                }
            }
        });

        passcodeEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry4 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!deletedET4) {
                    if (lengthOfPasscode >4)
                        passcodeEditText5.requestFocus();
                    if (lengthOfPasscode == 4)
                        checkAnswer(lengthOfPasscode);
                } else {
                    deletedET4 = false;
                }
            }
        });

        passcodeEditText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry5 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deletedET5) {
                    if (lengthOfPasscode > 5)
                        passcodeEditText6.requestFocus();
                    if (lengthOfPasscode == 5)
                        checkAnswer(lengthOfPasscode);
                } else {
                    deletedET5 = false;
                }
            }
        });

        passcodeEditText6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry6 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deletedET6) {
                    // Field 6 is the last field, so it never moves focus and checks only when the
                    // passcode has six characters.
                    if (lengthOfPasscode == 6)
                        checkAnswer(lengthOfPasscode);
                } else {
                    deletedET6 = false;
                }
            }
        });
    }

    /**
     * Joins the first l stored entries in field order and compares the result with the passcode,
     * ignoring case; l is the passcode length passed by the last visible field's watcher. For
     * example, passcode "ab12" with fields holding a, B, 1, 2 gives "aB12", which matches, so the
     * screen returns RESULT_OK. Calls made while clearingEntry is true do nothing.
     */
    public void checkAnswer(int l) {
        if (!clearingEntry) {
            String entryToCheck;
            if (l == 1) {
                entryToCheck = passcodeEntry1;
            } else if (l == 2) {
                entryToCheck = passcodeEntry1 + passcodeEntry2;
            } else if (l == 3) {
                entryToCheck = passcodeEntry1 + passcodeEntry2 + passcodeEntry3;
            } else if (l == 4) {
                entryToCheck = passcodeEntry1 + passcodeEntry2 + passcodeEntry3 + passcodeEntry4;
            } else if (l == 5) {
                entryToCheck = passcodeEntry1 + passcodeEntry2 + passcodeEntry3 + passcodeEntry4 + passcodeEntry5;
            } else if (l == 6) {
                entryToCheck = passcodeEntry1 + passcodeEntry2 + passcodeEntry3 + passcodeEntry4 + passcodeEntry5 + passcodeEntry6;
            } else {
                // Any l outside 1 to 6 gives an empty entry, which is then compared like any
                // other.
                entryToCheck = "";
            }

            if (entryToCheck.equalsIgnoreCase(passcode)) {
                // The caller gets the group's server id back under the same TASK_GROUP key it
                // sent.
                Intent result = new Intent();
                result.putExtra("TASK_GROUP", mTaskGroup.getServerId());
                setResult(Activity.RESULT_OK, result);
                finish();
            } else {
                // shake and reset fields
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                editTextContainer.startAnimation(shake);
                // Set before the clears below, because each setText("") runs that field's watcher,
                // and the last visible field's watcher would otherwise call checkAnswer again on
                // the emptied fields.
                clearingEntry = true;

                // Fields 1 to 4 are cleared for any length, including hidden ones; fields 5 and 6
                // are cleared only when the passcode reaches them. For example, l = 5 clears
                // fields 1 to 5.
                if (l >= 1) {
                    passcodeEditText1.setText("");
                    passcodeEditText2.setText("");
                    passcodeEditText3.setText("");
                    passcodeEditText4.setText("");
                }
                if (l >= 5) {
                    passcodeEditText5.setText("");
                }
                if (l == 6) {
                    passcodeEditText6.setText("");
                }

                // Clearing fires the watchers, which move focus forward field by field, so focus
                // is put back on field 1 only after all the clears.
                passcodeEditText1.requestFocus();
                clearingEntry = false;
            }
        }
    }

    /**
     * Has the View parameter of a click handler; reports RESULT_CANCELED with no data and closes
     * the screen.
     */
    public void cancelPasscodeActivity(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
