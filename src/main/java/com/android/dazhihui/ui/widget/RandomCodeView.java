package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.security.SecureRandom;

/**
 * The picture code of the phone registration: four random letters/digits the user types back
 * before an SMS key is asked for; a tap draws a new code and tells the listener.
 */
public class RandomCodeView extends TextView {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private String randomCode = "";
    private RandomCodeChangedListener listener;

    public interface RandomCodeChangedListener {
        void onRandomCodeChanged();
    }

    public RandomCodeView(Context context) {
        this(context, null);
    }

    public RandomCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.rgb(0x33, 0x66, 0x99));
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        setLetterSpacing(0.3f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        newCode();
    }

    private void newCode() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        randomCode = b.toString();
        setText(randomCode);
    }

    /** Draws a new code and tells the listener. */
    public void refresh() {
        newCode();
        if (listener != null) {
            listener.onRandomCodeChanged();
        }
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCodeChanged(RandomCodeChangedListener l) {
        listener = l;
    }
}
