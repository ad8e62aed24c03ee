/*
 * Text-entry screen that opens with the text from the "shayari_path" extra, or an empty string
 * when it is absent, places the caret at the end and raises the soft keyboard shortly after start.
 * The paste button appends clipboard text. Done returns the current text in the same extra with
 * RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.ClipboardHelper;
import com.lornenex.oldage.faceswap.al.Logger;

public class CustomKeyboardActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();
    private EditText editText;
    /**
     * Starts as "" so the editor has text to show even when no extra arrives.
     */
    private String shayariPath = "";
    View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String value = editText.getText().toString();
                Logger.logDebug(logTag, "YouEditTextValue::" + editText.getText().toString());
                Intent resultIntent = new Intent();
                // The extra carries the edited text itself, read from the EditText.
                resultIntent.putExtra("shayari_path", value);
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);
        setContentView(R.layout.activity_custom_keyboard);

        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("shayari_path")) {
                shayariPath = getIntent().getExtras().getString("shayari_path");
            }
        }

        editText = findViewById(R.id.meditText);
        editText.setTypeface(AppUtils.getTypeface(getActivity()));

        try {
            editText.setText(shayariPath);
            // The caret collapses at the end: for "abc" the length is 3, the selection is 3..3,
            // and typing continues after the last character.
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.img_paste_clip_board).setOnClickListener(view -> pasteFromClipboard(view));

        // The language button is hidden on this screen.
        findViewById(R.id.img_language_setting).setVisibility(View.GONE);
        findViewById(R.id.img_text_done).setOnClickListener(doneListener);

        focusAndShowKeyboard(editText);

        loadNativeBannerAd();
        preloadInterstitialAd();
    }

    private void pasteFromClipboard(View view) {
        try {
            ClipboardHelper clipboardHelper = new ClipboardHelper();
            String pasteText = clipboardHelper.getClipboardText(getActivity());
            // A null or empty clipboard leaves the text unchanged. Otherwise the text is appended
            // at the end whatever the caret position, and the caret is moved to the new end.
            if (pasteText != null && pasteText.length() != 0) {
                editText.append(pasteText);
                int pos = editText.length();
                Selection.setSelection(editText.getText(), pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //request focus and show keyboard function on specific edit text
    public void focusAndShowKeyboard(final EditText editText) {
        editText.requestFocus();
        // Focus is taken at once, while the keyboard request is posted to the view's queue and
        // runs 200 ms later.
        editText.postDelayed(() -> showSoftKeyboard(editText), 200);
    }

    private void showSoftKeyboard(EditText editText) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (manager != null) {
                // Flag 0 passes neither SHOW_IMPLICIT nor SHOW_FORCED, so this is a plain explicit
                // request.
                manager.showSoftInput(editText, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set explicitly before the default back handling finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

}
