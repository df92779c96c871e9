/*
 * Underlines, in place, each case-insensitive occurrence of a search string in a TextView's
 * current text. A search string that StringHelper.isNotEmpty rejects leaves the view untouched.
 */
package com.zendavex.free.listutils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.zendavex.free.model.StringHelper;

public class HighlightPatternInTextViewHelper {
    public void highlightPattern(TextView textView, String textToHighlight) {
        if (StringHelper.isNotEmpty(textToHighlight)) {
            String lowerTextToHighlight = textToHighlight.toLowerCase();
            int length = textToHighlight.length();
            String tvt = textView.getText().toString();

            Spannable wordToSpan = new SpannableString(tvt);
            int ofe = 0;
            // Each pass searches from the end of the previous match, so matches never overlap. For
            // text "Ab ab" and search "AB", spans cover 0-2 and 3-5, then ofs reaches 5 and the
            // loop stops; a miss stops it through ofe.
            for (int ofs = 0; ofs < tvt.length() && ofe != -1; ) {
                ofe = tvt.toLowerCase().indexOf(lowerTextToHighlight, ofs);

                if (ofe != -1) {
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    wordToSpan.setSpan(underlineSpan, ofe, ofe + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ofs = ofe + length;
            }

            textView.setText(wordToSpan);
        }
    }
}
