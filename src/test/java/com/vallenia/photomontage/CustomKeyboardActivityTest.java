/*
 * Checks the text-editing screen. Its text arrives in the "shayari_path" extra and goes back in
 * the result under the same key. A clipboard paste is appended to the end of the text, and back
 * cancels.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lornenex.oldage.faceswap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardActivityTest {

    private ActivityController<CustomKeyboardActivity> open(String text) {
        Intent intent = new Intent().putExtra("shayari_path", text);
        // The returned controller has already run the screen through setup, so its views hold the
        // passed text.
        return Robolectric.buildActivity(CustomKeyboardActivity.class, intent).setup();
    }

    @Test
    public void pasteAppendsClipboardAndDoneReturnsText() {
        CustomKeyboardActivity activity = open("Dil se ").get();
        EditText editText = activity.findViewById(R.id.meditText);
        assertEquals("Dil se ", editText.getText().toString());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "dua"));
        activity.findViewById(R.id.img_paste_clip_board).performClick();
        // The paste adds to the existing text rather than replacing it: "Dil se " plus "dua".
        assertEquals("Dil se dua", editText.getText().toString());
        // The cursor must move to the end of the pasted text, where the selection end equals the
        // text length.
        assertEquals(editText.length(), editText.getSelectionEnd());

        activity.findViewById(R.id.img_text_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Dil se dua", shadowOf(activity).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void backCancels() {
        CustomKeyboardActivity activity = open("text").get();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
