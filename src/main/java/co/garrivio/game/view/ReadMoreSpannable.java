/*
 * Shortens a TextView to three lines with a trailing clickable expand label that opens
 * CompleteBioActivity with the full text. makeTextViewResizable saves the text, waits for the
 * first layout to count lines, rebuilds the text and passes it to
 * addClickablePartTextViewResizable, which attaches a white ReadMoreSpannable over the label.
 */
package co.garrivio.game.view;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import co.garrivio.game.controller.CompleteBioActivity;

public class ReadMoreSpannable extends ClickableSpan {

    private boolean isUnderline = true;

    public static void makeTextViewResizable(final TextView tv, final String expandText) {

        // The tag keeps the text as first seen, so a repeat call does not overwrite it with
        // already shortened text; the click handler reads it back.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                if (tv.getLayout() != null) {

                    // The listener removes itself, so it runs for only one layout pass.
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (tv.getLayout().getLineCount() > 3) {
                        int lineEndIndex = tv.getLayout().getLineEnd(2);
                        // The cut ends at the third line's end, less the label length and nine
                        // more characters, leaving room for ".. " and the label. For example, with
                        // a line end of 120 and a nine-character label, 102 characters remain;
                        // Math.max keeps the end at zero or above.
                        String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10 + 1)) + ".. " + expandText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), expandText), TextView.BufferType.SPANNABLE);
                    } else {
                        String text = tv.getText().toString();
                        tv.setText(Html.fromHtml(text));
                    }
                }
            }
        });

    }

    /**
     * Spans only the first occurrence of the label; if the label is absent, it returns an
     * unspanned copy.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final String spanableText) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new ReadMoreSpannable(true){

                @Override
                public void onClick(View widget) {
                    String text = (String) widget.getTag();
                    CompleteBioActivity.startActivity(widget.getContext(), text);
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;
    }

    public ReadMoreSpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Underline follows the constructor flag; the text colour is always white.
        ds.setUnderlineText(isUnderline);
        ds.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(View widget) {

    }
}
